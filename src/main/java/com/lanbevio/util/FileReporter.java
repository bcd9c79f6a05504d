/*
 * Writes report records to a file through a buffered writer that is opened at construction. Each
 * report overload fills in defaults and delegates to the four-argument form, which writes
 * event:subject:message and flushes at once. close releases the writers.
 */
package com.lanbevio.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileReporter implements Reporter {

    private final File file;

    private final Writer fileWriter;

    private final BufferedWriter writer;

    public FileReporter(final File f) throws IOException {
        if (f == null) {
            throw new IllegalArgumentException("File is null");
        }
        file = f;
        // File.canWrite is false for a path that does not exist, so the file must already exist;
        // FileWriter then truncates it.
        if (!file.canWrite()) {
            throw new IllegalArgumentException("File is not writable: " + file);
        }
        fileWriter = new FileWriter(file);
        writer = new BufferedWriter(fileWriter);
    }

    public FileReporter(final String fileName) throws IOException {
        this(new File(fileName));
    }

    @Override
    public String toString() {
        return "[file=" + file + "]";
    }

    public final void report(String subject) {
        report("", subject, "NO MESSAGE", "");
    }

    public final void report(String subject, String message) {
        report("", subject, message, "");
    }

    public final void report(String event, String subject, String format) {
        report(event, subject, "NO MESSAGE", format);
    }

    /**
     * All four arguments must be non-null, but format is only checked, not written; records have
     * no separator between them, and write failures are ignored.
     */
    public final void report(String event, String subject, String message, String format) {
        if (null == event
                || null == subject
                || null == format
                || null == message) {
            throw new IllegalArgumentException("Event:" + event + " Subject:"
                    + subject + " Format:" + format + " Message:" + message);
        }
        try {
            writer.write(event + ":" + subject + ":" + message);
            writer.flush();
        }
        catch (IOException ex) {
        }
    }

    public void close() {
        try {
            fileWriter.close();
            writer.close();
        } catch (IOException ioEx) {
        }
    }

}
