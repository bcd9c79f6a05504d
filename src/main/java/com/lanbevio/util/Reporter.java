/*
 * Declares five calls: four report overloads over event, subject, message and format strings, and
 * close.
 */
package com.lanbevio.util;

/**
 * Receives reports of events.
 */
public interface Reporter {

    public void report(String subject);

    public void report(String subject, String message);

    public void report(String event, String subject, String format);

    public void report(String event, String subject, String message, String format);

    public void close();
}
