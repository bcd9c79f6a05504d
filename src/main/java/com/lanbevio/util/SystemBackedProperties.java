/*
 * Exposes a slice of the JVM system properties as a Properties object, keyed relative to a fixed
 * "lanbevio." prefix plus a caller prefix. The overridden getters and setter read and write System
 * properties directly under the full prefixed key. propertyNames strips the prefix again, so its
 * names feed straight back into getProperty, and toString and both list methods are built on that
 * pairing. Loading from or storing to streams is refused.
 */
package com.lanbevio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class SystemBackedProperties extends Properties{

    private static final String LANBEVIO_PREFIX = "lanbevio.";
    private String prefix;

    public SystemBackedProperties(String prefix) {
        // Keys are stored as lanbevio.<prefix>.<key>. For example, prefix "db" and key "url" read
        // "lanbevio.db.url".
        this.prefix = LANBEVIO_PREFIX + prefix + ".";
    }

    /**
     * Returns null when no system property exists under the prefixed key.
     */
    public String getProperty( String key) {
        return System.getProperty(prefix + key );
    }

    public String getProperty(String key, String def) {
        return System.getProperty(prefix + key, def);
    }

    /**
     * Returns the previous value of the prefixed system property, or null if it was unset.
     */
    public Object setProperty(String key, String value) {
        return System.setProperty(prefix + key, value);
    }

    /**
     * Only names beginning with the full prefix, trailing dot included, match; with prefix "db",
     * "lanbevio.db.url" yields "url" but "lanbevio.dbx" is skipped.
     */
    public Enumeration propertyNames() {
        Vector values = new Vector();
        Properties props = System.getProperties();
        Enumeration systemEnum = props.propertyNames();
        while (systemEnum.hasMoreElements()) {
            String key = (String) systemEnum.nextElement();
            if(key.startsWith(prefix)) {
                values.add(key.substring(prefix.length()));
            }
        }

        return values.elements();
    }


    public void list(PrintStream stream) {
        stream.println(this.toString());
    }

    public void list(PrintWriter writer) {
        writer.println(this.toString());
    }

    /**
     * Pairs are separated by newlines with none after the last; yields an empty string when no key
     * matches.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Enumeration keys = propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            buffer.append(key + ": " + getProperty(key));
            if (keys.hasMoreElements()) {
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * The stream is never read; the call always throws.
     */
    public synchronized void load(InputStream inStream) throws IOException {
        throw new UnsupportedOperationException("SystemBackedProperties " +
                "doesn't support loading from file");
    }

    public synchronized void save(OutputStream outStream, String comments) {
        throw new UnsupportedOperationException("SystemBackedProperties " +
                "doesn't support storing to file");
    }

    public synchronized void store(OutputStream outStream, String comments) throws IOException {
        throw new UnsupportedOperationException("SystemBackedProperties " +
                "doesn't support storing to file");
    }
}
