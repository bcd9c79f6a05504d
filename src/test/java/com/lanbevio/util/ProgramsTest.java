/*
 * Runs two programs through their main methods and checks what they produce. The driver test
 * writes an XML file that names two worker classes, one of them inside a group, and then waits up
 * to 10 seconds per entry on a shared queue that each worker's run method fills. The truth-table
 * test swaps System.out for a buffer, restores it in finally, and checks sample lines and the
 * count of results printed.
 */
package com.lanbevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DefaultDriver and TriStateBoolean, through their main methods.
 */
public class ProgramsTest {
    /**
     * Static, so that worker instances created by the driver can report to the test; each run adds
     * one line.
     */
    static final BlockingQueue<String> ran = new LinkedBlockingQueue<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Given its properties by its constructor. */
    public static class ConstructedWorker implements Worker {
        /**
         * Set only by the constructor that takes Properties.
         */
        private final Properties properties;

        public ConstructedWorker(Properties properties) {
            this.properties = properties;
        }

        public void setProperties(Properties props) {
            // Any call here is an error for this class, whose properties come only from its
            // constructor.
            throw new IllegalStateException("set through the constructor");
        }

        public Properties getProperties() {
            return properties;
        }

        public void run() {
            // The test expects the thread name to contain this class's name, so the line contains
            // that name followed by red.
            ran.add(Thread.currentThread().getName() + " " + properties.getProperty("colour"));
        }
    }

    /** Given its properties by setProperties. */
    public static class SetWorker extends ConstructedWorker {
        private Properties set;

        public SetWorker() {
            // null, because this subclass keeps its properties in set instead.
            super(null);
        }

        public void setProperties(Properties props) {
            set = props;
        }

        public void run() {
            // Reads set, so setProperties must have been called before run.
            ran.add("set " + set.getProperty("colour"));
        }
    }

    @Test
    public void defaultDriverStartsEachWorkerOfTheFile() throws Exception {
        File file = folder.newFile("workers.xml");
        // Two workers: red at the top level and blue inside a group, with single-quoted
        // attributes.
        Files.write(file.toPath(), ("<workers><worker><classname>" + ConstructedWorker.class.getName()
                + "</classname><properties><property name='colour' value='red'/></properties></worker>"
                + "<group><worker><classname>" + SetWorker.class.getName() + "</classname>"
                + "<properties><property name='colour' value='blue'/></properties></worker></group>"
                + "</workers>").getBytes("UTF-8"));

        // The file is passed as a file: URI.
        DefaultDriver.main(new String[] {file.toURI().toString()});

        // The order of the two lines is not asserted, so both are searched in the joined text.
        String first = ran.poll(10, TimeUnit.SECONDS);
        String second = ran.poll(10, TimeUnit.SECONDS);
        assertNotNull(second);
        assertTrue(first + second, (first + second).contains(ConstructedWorker.class.getName() + " red"));
        assertTrue(first + second, (first + second).contains("set blue"));
    }

    @Test
    public void triStateBooleanPrintsBothTruthTables() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            TriStateBoolean.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String tables = printed.toString();
        assertTrue(tables.contains("Truth table for: 3AND:"));
        assertTrue(tables.contains("FALSE 3AND UNKNOWN = FALSE"));
        assertTrue(tables.contains("TRUE 3AND UNKNOWN = UNKNOWN"));
        assertTrue(tables.contains("Truth table for: 3OR:"));
        assertTrue(tables.contains("TRUE 3OR UNKNOWN = TRUE"));
        assertTrue(tables.contains("FALSE 3OR UNKNOWN = UNKNOWN"));
        assertFalse(tables.contains("Oops"));
        // Two tables of 3 by 3 operand pairs give 18 results; splitting yields one more piece than
        // there are separators.
        assertEquals(18, tables.split(" = ").length - 1);
    }
}
