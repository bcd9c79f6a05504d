/*
 * Topic version of the helper. It opens a topic connection and session from a factory looked up by
 * a fixed name, builds publishers and subscribers for topics looked up by name, and sends through
 * TopicPublisher.publish.
 */
package com.lanbevio.util.jms;

import com.lanbevio.util.ejb.DelegateException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class TopicHelper extends JMSHelper
   {
   private final static String LOCAL_CONNECTION = "jms/TopicConnectionFactory";
   
   /**
    * Same setup as the queue helper: the factories differ only in the transacted flag, and a JMS
    * failure while opening the connection or session becomes a DelegateException.
    */
   protected TopicHelper (boolean transactional, int acknowledge)
      {
      try
         {
         TopicConnectionFactory factory = (TopicConnectionFactory)lookup(LOCAL_CONNECTION);
         TopicConnection con = factory.createTopicConnection();
         setConnection(con);
         setSession(con.createTopicSession(transactional, acknowledge));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create Topic Connection/Session", jmsE));
         }
      }
      
   public static TopicHelper createHelper ()
      throws DelegateException
      {
      return (new TopicHelper(true, Session.AUTO_ACKNOWLEDGE));
      }

   public static TopicHelper createNonTransactionalHelper ()
      throws DelegateException
      {
      return (new TopicHelper(false, Session.AUTO_ACKNOWLEDGE));
      }
      
   /**
    * Casts the stored producer to TopicPublisher, so createProducer must have run on this
    * TopicHelper; otherwise getProducer throws DelegateException.
    */
   public void transmitMessage (Message msg)
      {
      try
         {
         ((TopicPublisher)getProducer()).publish(msg);
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to publish message", jmsE));
         }
      }

   public void createProducer (String destinationName)
      throws DelegateException
      {
      try
         {
         Topic topic = (Topic)lookup(destinationName);
         setProducer(((TopicSession)getSession()).createPublisher(topic));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create TopicPublisher", jmsE));
         }
      }
      
   /**
    * noLocal is false, so the subscriber also receives messages published on this same connection.
    * The subscriber is non-durable and only sees messages published while it exists.
    */
   public void createConsumer (String destinationName, String selector)
      throws DelegateException
      {
      try
         {
         Topic topic = (Topic)lookup(destinationName);
         setConsumer(((TopicSession)getSession()).createSubscriber(topic, selector, false));
         }
      catch (JMSException jmsE)
         {
         throw (new DelegateException(this, "Unable to create TopicSubscriber", jmsE));
         }
      }
   }
