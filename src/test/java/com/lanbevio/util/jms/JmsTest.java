/*
 * Starts one non-persistent ActiveMQ broker inside the JVM for the whole class. Setup binds one
 * connection factory under both the queue and the topic factory names, and binds named queues and
 * topics through J2ee.bind. The tests then drive QueueHelper and TopicHelper by those names. Each
 * test uses its own destination, so a message left on one queue can't reach another test's
 * receive. A consumer is created, then startConnection is called before any receive or listener
 * delivery, and helpers are closed at the end.
 */
package com.lanbevio.util.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.util.J2ee;
import com.lanbevio.util.ejb.DelegateException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queue and topic helpers (J38) on an ActiveMQ broker in the test JVM, with its factory and
 * destinations bound in embedded Tomcat's naming.
 */
public class JmsTest {

    static BrokerService broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("localhost");
        // Messages are held only in memory and are gone once the broker stops.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
        // Lifts ActiveMQ's package restriction on deserializing ObjectMessage payloads; body()
        // depends on this for the Integer payload.
        factory.setTrustAllPackages(true);
        // One factory serves both names, so queue helpers and topic helpers share the same broker.
        J2ee.bind("jms/QueueConnectionFactory", factory);
        J2ee.bind("jms/TopicConnectionFactory", factory);
        // Each name is bound as jms/<name> to a queue of the same name.
        for (String queue : new String[] {"Orders", "Held", "Picked", "Listened", "Requests", "Single"}) {
            J2ee.bind("jms/" + queue, new ActiveMQQueue(queue));
        }
        J2ee.bind("jms/News", new ActiveMQTopic("News"));
        J2ee.bind("jms/Replies", new ActiveMQTopic("Replies"));
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * Any message that is not a TextMessage is cast to ObjectMessage. When receive times out and
     * returns null, the cast passes and getObject throws NullPointerException, so a missing
     * message fails the test with that exception and not with a null value.
     */
    static Object body(Message message) throws Exception {
        return (message instanceof TextMessage) ? ((TextMessage) message).getText()
                : ((ObjectMessage) message).getObject();
    }

    /** Sends "red" then "blue", each with its colour as the property "colour". */
    static void sendRedThenBlue(JMSHelper producer) throws Exception {
        // Red is sent before blue, so a selector that returns blue has skipped a message that came
        // earlier.
        for (String colour : new String[] {"red", "blue"}) {
            Message message = producer.createMessage(colour);
            message.setStringProperty("colour", colour);
            producer.transmitMessage(message);
        }
    }

    @Test
    public void queueHelperSendsAndReceives() throws Exception {
        QueueHelper sender = QueueHelper.createNonTransactionalHelper();
        sender.createProducer("jms/Orders");
        // A String payload is expected to arrive as text and the Integer as an object, and body
        // reads each type back.
        sender.transmitMessage("first");
        sender.transmitMessage(Integer.valueOf(2));
        Message third = sender.createMessage("third");
        third.setStringProperty("kind", "raw");
        sender.transmitMessage(third);
        sender.close();

        QueueHelper receiver = QueueHelper.createNonTransactionalHelper();
        // A null selector takes every message on the queue.
        receiver.createConsumer("jms/Orders", null);
        // A JMS connection delivers nothing to its consumers until it is started.
        receiver.startConnection();
        assertEquals("first", body(receiver.getConsumer().receive(5000)));
        assertEquals(2, body(receiver.getConsumer().receive(5000)));
        // The third message was built through createMessage so it could carry a property before
        // sending.
        assertEquals("raw", receiver.getConsumer().receive(5000).getStringProperty("kind"));
        receiver.close();

        // The one-call forms create and use their own producer or consumer, so this test needs no
        // createProducer, createConsumer or startConnection of its own.
        QueueHelper.createNonTransactionalHelper().transmitSingleMessage("jms/Single", "alone");
        assertEquals("alone", body(QueueHelper.createNonTransactionalHelper()
                .receiveSingleMessage("jms/Single", null, 5000)));
        try {
            // A helper with no consumer created refuses getConsumer and throws DelegateException
            // rather than returning null.
            QueueHelper.createNonTransactionalHelper().getConsumer();
            fail();
        } catch (DelegateException e) {
            assertEquals("MessageConsumer not created", e.getMessage());
        }
    }

    @Test
    public void transactionalSendsWaitForTheCommit() throws Exception {
        // createHelper gives a transacted session, so the message stays hidden until commit.
        QueueHelper sender = QueueHelper.createHelper();
        sender.createProducer("jms/Held");
        sender.transmitMessage("held");
        // A 300 ms wait returns null because the send is not yet committed.
        assertNull(QueueHelper.createNonTransactionalHelper().receiveSingleMessage("jms/Held", null, 300));
        sender.getSession().commit();
        sender.close();
        assertEquals("held", body(QueueHelper.createNonTransactionalHelper()
                .receiveSingleMessage("jms/Held", null, 5000)));
    }

    @Test
    public void queueConsumerHonoursItsSelector() throws Exception {
        QueueHelper sender = QueueHelper.createNonTransactionalHelper();
        sender.createProducer("jms/Picked");
        sendRedThenBlue(sender);
        sender.close();
        // Red stays on the Picked queue and only blue matches the selector.
        assertEquals("blue", body(QueueHelper.createNonTransactionalHelper()
                .receiveSingleMessage("jms/Picked", "colour = 'blue'", 5000)));
    }

    @Test
    public void listenerReceivesMessages() throws Exception {
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        QueueHelper listening = QueueHelper.createNonTransactionalHelper();
        listening.createConsumer("jms/Listened", null);
        // The listener runs on a JMS delivery thread, so an exception is placed on the queue; the
        // poll below then returns it and the assertion fails quickly instead of waiting out the
        // timeout.
        listening.setMessageListener(message -> {
            try {
                received.add(body(message));
            } catch (Exception e) {
                received.add(e);
            }
        });
        // Starting after the listener is set makes sure delivery goes to the listener.
        listening.startConnection();
        QueueHelper.createNonTransactionalHelper().transmitSingleMessage("jms/Listened", "heard");
        // poll returns null after 5 seconds if nothing has arrived.
        assertEquals("heard", received.poll(5, TimeUnit.SECONDS));
        listening.close();
    }

    @Test
    public void requestIsAnsweredThroughSendReply() throws Exception {
        QueueHelper responder = QueueHelper.createNonTransactionalHelper();
        responder.createConsumer("jms/Requests", null);
        responder.setMessageListener(message -> {
            try {
                // The reply goes back through the incoming message, and transmitMessageAwaitReply
                // below receives it.
                JMSHelper.sendReply(message, "pong for " + body(message));
            } catch (Exception e) {
                // The lambda can't throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
        responder.startConnection();

        QueueHelper requester = QueueHelper.createNonTransactionalHelper();
        requester.createProducer("jms/Requests");
        Message reply = requester.transmitMessageAwaitReply(requester.createMessage("ping"), 5000);
        assertEquals("pong for ping", body(reply));
        try {
            // A message with no reply-to destination set is refused with IllegalArgumentException.
            JMSHelper.sendReply(requester.createMessage("no reply"), "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        requester.close();
        responder.close();
    }

    @Test
    public void topicConsumerHonoursItsSelector() throws Exception {
        TopicHelper subscriber = TopicHelper.createNonTransactionalHelper();
        // A non-durable subscriber only receives messages published while it exists, so it is
        // created and started before anything is published.
        subscriber.createConsumer("jms/News", "colour = 'blue'");
        subscriber.startConnection();
        TopicHelper publisher = TopicHelper.createHelper();
        publisher.createProducer("jms/News");
        sendRedThenBlue(publisher);
        // The publisher is transacted, so nothing reaches the subscriber until this commit.
        publisher.getSession().commit();
        publisher.close();
        assertEquals("blue", body(subscriber.getConsumer().receive(5000)));
        // The short wait confirms that the selector filtered out red.
        assertNull(subscriber.getConsumer().receive(200));
        subscriber.close();
    }

    @Test
    public void replyToATopicGoesThroughATopicHelper() throws Exception {
        TopicHelper subscriber = TopicHelper.createNonTransactionalHelper();
        subscriber.createConsumer("jms/Replies", null);
        subscriber.startConnection();
        QueueHelper helper = QueueHelper.createNonTransactionalHelper();
        Message request = helper.createMessage("question");
        // The reply-to is a topic even though the message comes from a QueueHelper; the test
        // expects sendReply to publish to that topic.
        request.setJMSReplyTo(new ActiveMQTopic("Replies"));
        JMSHelper.sendReply(request, "answer");
        helper.close();
        assertEquals("answer", body(subscriber.getConsumer().receive(5000)));
        subscriber.close();
    }
}
