/*
 * Captures the records that reach one named java.util.logging logger so tests can check message
 * text, level and source. The constructor attaches the handler and forces FINEST, and close must
 * be called afterwards to detach it and restore the inherited level.
 */
package com.lanbevio.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Keeps the records that a java.util.logging.Logger publishes, with FINEST switched on.
 */
public class RecordingHandler extends Handler {
    /**
     * Copy-on-write, so iteration in find stays consistent if another thread adds records
     * meanwhile.
     */
    public final List<LogRecord> records = new CopyOnWriteArrayList<>();
    private final Logger logger;

    public RecordingHandler(String loggerName) {
        logger = Logger.getLogger(loggerName);
        // FINEST lets records of every level, FINER included, through to this handler.
        logger.setLevel(Level.FINEST);
        logger.addHandler(this);
    }

    public void publish(LogRecord record) {
        records.add(record);
    }

    /** Returns the first record whose formatted message contains the text, or null. */
    public LogRecord find(String text) {
        for (LogRecord record : records) {
            if (message(record).contains(text)) return record;
        }
        return null;
    }

    public static String message(LogRecord record) {
        // Fills in any parameters of the record, so the text can be searched like the final
        // message.
        return new java.util.logging.SimpleFormatter().formatMessage(record);
    }

    public void flush() {
    }

    public void close() {
        logger.removeHandler(this);
        // Null makes the logger inherit its parent's level again.
        logger.setLevel(null);
    }
}
