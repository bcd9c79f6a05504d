/*
 * Registers a JMX Timer MBean on the platform MBeanServer and starts it, then has
 * StandardMBeanSupport schedule a one-shot and a periodic notification on it. A RecordingHandler
 * attached to StandardMBeanSupport's logger captures log records. count() tallies the records that
 * mention each notification type, so the number of firings can be checked. The finally block
 * unregisters the timer so that its ObjectName can be registered again in the same JVM.
 */
package com.lanbevio.util.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanbevio.util.RecordingHandler;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.logging.LogRecord;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.timer.Timer;

import org.junit.Test;

/**
 * StandardMBeanSupport on the platform MBeanServer with a started JMX timer (J39).
 */
public class JmxTest {

    /**
     * The match includes the brackets, [type=tick], so records for once are never counted as tick
     * and the reverse.
     */
    static int count(RecordingHandler log, String type) {
        int count = 0;
        for (LogRecord record : log.records) {
            if (RecordingHandler.message(record).contains("[type=" + type + "]")) count++;
        }
        return count;
    }

    @Test
    public void timerNotificationsReachTheSupportOncePerFiring() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName timer = new ObjectName("com.lanbevio.test:type=Timer");
        server.registerMBean(new Timer(), timer);
        // A Timer sends no notifications until start is invoked; null params and signature select
        // the no-argument operation.
        server.invoke(timer, "start", null, null);
        RecordingHandler log = new RecordingHandler(StandardMBeanSupport.class.getName());
        try {
            assertSame(server, StandardMBeanSupport.getServer());
            StandardMBeanSupport support = new StandardMBeanSupport();
            support.setTimer(timer);
            // The test expects exactly one once record for this call.
            support.addNotification("once", "single", null, new Date(System.currentTimeMillis() + 100), 0);
            support.addNotification("tick", "periodic", "data", 150);
            long deadline = System.currentTimeMillis() + 5000;
            // Polls every 20 ms until two ticks are logged or 5 seconds have passed; the assertion
            // below reports a timeout.
            while (count(log, "tick") < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            support.stopNotifications("tick");
            int ticks = count(log, "tick");
            assertTrue(ticks >= 2);
            // 500 ms covers more than three 150 ms periods, so a tick still scheduled would raise
            // the count.
            Thread.sleep(500);
            assertEquals(ticks, count(log, "tick"));
            assertEquals(1, count(log, "once"));
            // The first record captured must have been logged from handleNotification.
            assertEquals("handleNotification", log.records.get(0).getSourceMethodName());
        } finally {
            log.close();
            server.unregisterMBean(timer);
        }
    }
}
