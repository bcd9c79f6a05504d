/*
 * Queue version of the helper. The constructor looks up a queue connection factory by a fixed
 * name, opens a connection and a queue session, and the overriding methods build senders and
 * receivers and send through a QueueSender. It adds a request/reply call that sends on the
 * helper's sender and waits on a temporary queue for the answer.
 */
package com.lanbevio.util.jms;

import com.lanbevio.util.ejb.DelegateException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

public class QueueHelper extends JMSHelper
   {
   private final static String LOCAL_CONNECTION = "jms/QueueConnectionFactory";
   
   /**
    * Both factory methods pass AUTO_ACKNOWLEDGE and differ only in the transacted flag; JMS
    * ignores the acknowledge mode for a transacted session. A JMS failure here becomes a
    * DelegateException.
    */
   protected QueueHelper (boolean transactional, int acknowledge)
      throws DelegateException
      {
      try
         {
         QueueConnectionFactory factory = (QueueConnectionFactory)lookup(LOCAL_CONNECTION);
         QueueConnection con = factory.createQueueConnection();
         setConnection(con);
         setSession(con.createQueueSession(transactional, acknowledge));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create Queue Connection/Session", jmsE));
         }
      }
      
   public static QueueHelper createHelper ()
      throws DelegateException
      {
      return (new QueueHelper(true, Session.AUTO_ACKNOWLEDGE));
      }

   public static QueueHelper createNonTransactionalHelper ()
      throws DelegateException
      {
      return (new QueueHelper(false, Session.AUTO_ACKNOWLEDGE));
      }
      
   /**
    * The looked-up object is cast to Queue, so a name bound to another type fails with
    * ClassCastException rather than DelegateException.
    */
   public void createProducer (String queueName)
      throws DelegateException
      {
      try
         {
         Queue queue = (Queue)lookup(queueName);
         setProducer(((QueueSession)getSession()).createSender(queue));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create QueueSender", jmsE));
         }
      }
   
   /**
    * A null selector means the receiver takes every message on the queue.
    */
   public void createConsumer (String queueName, String selector)
      throws DelegateException
      {
      try
         {
         Queue queue = (Queue)lookup(queueName);
         setConsumer(((QueueSession)getSession()).createReceiver(queue, selector));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create QueueReceiver", jmsE));
         }
      }
      
   public void transmitMessage (Message msg)
      throws DelegateException
      {
      try
         {
         ((QueueSender)getProducer()).send(msg);
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to send message", jmsE));
         }
      }

   /**
    * Needs createProducer first, because transmitMessage uses the stored sender. The temporary
    * queue is set as JMSReplyTo before sending, so a responder calling sendReply can answer to it.
    * The receiver is then created on that queue and the connection started, and the reply is
    * returned, or null after timeout milliseconds. The connection stays open for the caller to
    * close.
    */
   public Message transmitMessageAwaitReply
         (Message msg, long timeout)
      throws DelegateException
      {
      try
         {
         TemporaryQueue replyTo = ((QueueSession)getSession()).createTemporaryQueue();
         msg.setJMSReplyTo(replyTo);
         transmitMessage(msg);
         setConsumer(((QueueSession)getSession()).createReceiver(replyTo));
         startConnection();
         return (getConsumer().receive(timeout));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to send message", jmsE));
         }
      }

   }
