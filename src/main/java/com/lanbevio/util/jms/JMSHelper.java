/*
 * Wraps one JMS connection, session, producer and consumer behind a delegate object, with queue
 * and topic subclasses deciding how producers and consumers are built and how a message is sent. A
 * subclass opens the connection and session. The caller then runs createProducer or createConsumer
 * for a named destination, transmits, receives or attaches a listener, and calls close, which
 * releases everything and clears all four fields. The single-shot methods run that whole sequence
 * and close in a finally block, so the helper is spent afterwards. JMS failures surface as
 * DelegateException, except in close, where they are only logged.
 */
package com.lanbevio.util.jms;

import com.lanbevio.logging.Level;
import com.lanbevio.util.ejb.BusinessDelegate;
import com.lanbevio.util.ejb.DelegateException;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSession;

public abstract class JMSHelper extends BusinessDelegate
   {
   /**
    * Subclasses fill these through the protected setters, and close nulls all four together, so an
    * instance has no usable connection or session after close.
    */
   private Connection con;
   private Session session;
   private MessageConsumer consumer;
   private MessageProducer producer;
   
   protected JMSHelper () {}
   
   protected void setConnection (Connection con)
      {
      this.con = con;
      }
      
   protected void setSession (Session session)
      {
      this.session = session;
      }
      
   protected void setConsumer (MessageConsumer consumer)
      {
      this.consumer = consumer;
      }
      
   protected void setProducer (MessageProducer producer)
      {
      this.producer = producer;
      }
   
   /**
    * Sends through the producer stored by createProducer; subclasses cast it to their own producer
    * type, so the producer must come from the same subclass.
    */
   public abstract void transmitMessage 
         (Message msg);
   public abstract void createConsumer 
         (String destinationName, String selector);
   public abstract void createProducer 
         (String destinationName);
   
   public Session getSession ()
      {
      return session;
      }
   
   /**
    * Throws rather than returning null, so receiveSingleMessage and setMessageListener fail with a
    * clear message when createConsumer has not run.
    */
   public MessageConsumer getConsumer ()
      throws DelegateException
      {
      if (consumer == null)
         {
         throw (new DelegateException(this, "MessageConsumer not created"));
         }
      return consumer;
      }   
      
   public MessageProducer getProducer ()
      throws DelegateException
      {
      if (producer == null)
         {
         throw (new DelegateException(this, "MessageProducer not created"));
         }
      return producer;
      }

   // convenience methods
   public TextMessage createMessage (String message)
      throws DelegateException
      {
      try
         {
         return (getSession().createTextMessage(message));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create message", jmsE));
         }
      }
      
   public ObjectMessage createMessage (Serializable payload)
      throws DelegateException
      {
      try
         {
         return (getSession().createObjectMessage(payload));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create message", jmsE));
         }
      }
      
   /**
    * A String argument resolves to this text-message overload because it is more specific than
    * Serializable; other Serializable values go to the ObjectMessage overload.
    */
   public void transmitMessage (String message) 
      throws DelegateException
      {
      transmitMessage(createMessage(message));
      }

   public void transmitMessage (Serializable payload) 
      throws DelegateException
      {
      transmitMessage(createMessage(payload));
      }

   /**
    * Builds a producer for destinationName, sends a TextMessage and closes the connection even
    * when the lookup or send throws, so the helper cannot be reused.
    */
   public void transmitSingleMessage (String destinationName, String message)
      throws DelegateException
      {
      try
         {
         createProducer(destinationName);
         transmitMessage(message);
         }
      finally
         {
         close();
         }
      }
      
   public void transmitSingleMessage (String destinationName, Serializable payload)
      throws DelegateException
      {
      try
         {
         createProducer(destinationName);
         transmitMessage(payload);
         }
      finally
         {
         close();
         }
      }

   /**
    * A JMS connection delivers nothing to consumers until it is started, which is why the receive
    * paths call this after creating the consumer; sending works without it.
    */
   public void startConnection ()
      {
      try
         {
         con.start();
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to start connection", jmsE));
         }
      }
      
   public void stopConnection ()
      {
      try
         {
         con.stop();
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to stop connection", jmsE));
         }
      }
      
   /**
    * The name goes to the subclass's createConsumer, so on a TopicHelper it names a topic. Blocks
    * up to timeout milliseconds (0 waits indefinitely) for one message matching selector and
    * returns it, or null if none arrives; the connection is closed in the finally block before the
    * caller gets the message.
    */
   public Message receiveSingleMessage
         (String queueName, String selector, long timeout)
      throws DelegateException
      {
      try
         {
         createConsumer(queueName, selector);
         startConnection();
         return (getConsumer().receive(timeout));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to receive message", jmsE));
         }
      finally
         {
         close();
         }
      }
      
   /**
    * Requires createConsumer first; asynchronous delivery to the listener also needs
    * startConnection, and close ends it.
    */
   public void setMessageListener (MessageListener listener)
      throws DelegateException
      {
      try
         {
         getConsumer().setMessageListener(listener);
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to set MessageListener", jmsE));
         }
      }

   /**
    * Closes producer, consumer, session and connection in that order, skipping nulls. If one close
    * throws, the later ones in the sequence are not attempted, the failure is logged as a warning
    * instead of thrown, and the finally block still clears all four references.
    */
   public void close ()
      {
      try
         {
         if (producer != null)
            {
            producer.close();
            }
         if (consumer != null)
            {
            consumer.close();
            }
         if (session != null)
            {
            session.close();
            }
         if (con != null)
            {
            con.close();
            }
         }
      catch (JMSException jmsE)
         {
         getLogger("close").log(Level.WARNING, "Unable to clean up Connection/Session", jmsE);
         }
      finally
         {
         con = null;
         session = null;
         producer = null;
         consumer = null;
         }
      }
      
   /**
    * Answers a request by sending reply as an ObjectMessage to the request's JMSReplyTo, using a
    * new non-transactional helper. A missing reply-to raises IllegalArgumentException rather than
    * DelegateException.
    */
   public static void sendReply (Message originalMessage, Serializable reply)
      throws DelegateException
      {
      try
         {
         Destination replyTo = originalMessage.getJMSReplyTo();
         if (replyTo == null)
            {
            throw (new IllegalArgumentException("Message does not have ReplyTo destination"));
            }
         // The same instanceof test picks both the helper and the producer: a Queue gets a
         // QueueHelper and a sender, anything else is treated as a Topic, so the session casts
         // always match the helper type.
         JMSHelper helper =  (replyTo instanceof Queue) ?
               QueueHelper.createNonTransactionalHelper() :
               TopicHelper.createNonTransactionalHelper();
         MessageProducer producer =  (replyTo instanceof Queue) ?
               ((QueueSession)helper.getSession()).createSender((Queue)replyTo) :
               ((TopicSession)helper.getSession()).createPublisher((Topic)replyTo);
         helper.setProducer(producer);
         helper.transmitMessage(reply);
         helper.close();
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(QueueHelper.createNonTransactionalHelper(), "Unable to send reply", jmsE));
         }
      }
   }
