/*
 * Tests that exceptions carry an id, message arguments, properties and a cause, and that
 * exceptions and loggers write records that a test can catch. Each test attaches RecordingHandler
 * instances to named loggers, runs the code, finds records by their message text, and closes the
 * handlers in a finally block whether or not an assertion fails.
 */
package com.lanbevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * Lanbevio exceptions (J4) and the logging they go through (J5).
 */
public class ExceptionsTest {

    @Test
    public void exceptionCarriesIdPropertiesAndCauseAndIsLogged() {
        // Attached before the exceptions are created, so that the records they write on creation
        // are caught.
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.exception");
        try {
            IOException cause = new IOException("disk full");
            // An anonymous subclass with an empty body; {0} in the pattern is filled from the
            // arguments array, which gives Cannot write a.txt.
            LanbevioException e = new LanbevioException("Cannot write {0}", cause, new Object[] {"a.txt"}) {
            };
            LanbevioRuntimeException wrapper = new LanbevioRuntimeException(e);

            assertEquals("Cannot write a.txt", e.getMessage());
            assertSame(cause, e.getCause());
            // The argument is also stored as a property keyed by its class.
            assertEquals("a.txt", e.getProperty(String.class));
            // The static lookup finds the property through the wrapper, so wrapping keeps it
            // reachable.
            assertEquals("a.txt", LanbevioException.getProperty(wrapper, String.class, null));
            String id = e.getHelper().toString();
            // The helper's text is a number, and it serves as the exception's id in toString and
            // in the log.
            assertTrue(id.matches("\\d+"));
            // The wrapper shares the helper of the exception it wraps, so both show the same id.
            assertSame(e.getHelper(), wrapper.getHelper());
            assertTrue(e.toString().endsWith(" #" + id + ": Cannot write a.txt"));
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // Printed traces list each property as type = value.
            assertTrue(trace.toString().contains("java.lang.String = a.txt"));

            // The creation record ends with *** after the message.
            LogRecord record = log.find("EXCEPTION #" + id + ": Cannot write a.txt ***");
            assertNotNull(record);
            assertEquals(Level.FINE, record.getLevel());
            // Wrapping writes a record of its own with the same id.
            assertNotNull(log.find("WRAPPED EXCEPTION #" + id + ": Cannot write a.txt"));
        } finally {
            log.close();
        }
    }

    @Test
    public void loggersRecordTheirSourceClassAndMethod() {
        // These handlers sit on the test class's logger, on com.lanbevio and on com.lanbevio.util,
        // and each assertion below names the logger its record must reach.
        RecordingHandler log = new RecordingHandler(ExceptionsTest.class.getName());
        RecordingHandler global = new RecordingHandler("com.lanbevio");
        RecordingHandler pack = new RecordingHandler("com.lanbevio.util");
        try {
            ISISLogger.getLogger(ExceptionsTest.class, "run").warning("method logger");
            ISISLogger.getLogger(this).logp(Level.INFO, "Source", "call", "plain {0}", "logger");
            // Goes through the default logger, and the record must come out at WARNING with
            // DAOUtils as its source class.
            ISISLogger.getLogger().logIt(DAOUtils.class, "close", 7, 900, "numbered");
            // The first argument becomes the source method name.
            Loggers.getInstanceLogger(this).fine("check", "instance logger");
            // The static helper given an instance logs on com.lanbevio.util, where pack sees it.
            ISISLogger.finer(this, "helper", "static helper");

            LogRecord method = log.find("method logger");
            assertEquals("run", method.getSourceMethodName());
            assertEquals(ExceptionsTest.class.getName(), method.getSourceClassName());
            assertEquals("Source", log.find("plain logger").getSourceClassName());
            LogRecord numbered = global.find("numbered");
            assertEquals(Level.WARNING, numbered.getLevel());
            assertEquals(DAOUtils.class.getName(), numbered.getSourceClassName());
            assertEquals("check", pack.find("instance logger").getSourceMethodName());
            assertEquals("helper", pack.find("static helper").getSourceMethodName());
        } finally {
            log.close();
            global.close();
            pack.close();
        }
    }

    @Test
    public void helpersGivenAClassLogOnItsPackageLogger() {
        RecordingHandler net = new RecordingHandler("com.lanbevio.util.net");
        try {
            // Given a class, the helper logs on that class's package logger.
            ISISLogger.fine(com.lanbevio.util.net.NetTest.class, "run", "static code");
            assertEquals("run", net.find("static code").getSourceMethodName());
        } finally {
            net.close();
        }
    }
}
