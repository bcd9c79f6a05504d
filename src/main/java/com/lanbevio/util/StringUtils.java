package com.lanbevio.util;

/**
 * Static operations on Strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns the characters of s that are in keep, in their order.
     */
    public static String filter(String s, String keep) {
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (keep.indexOf(s.charAt(i)) != -1) {
                result.append(s.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Returns the first length characters of s, or s when it is no longer.
     */
    public static String truncate(String s, int length) {
        return (s.length() > length) ? s.substring(0, length) : s;
    }

    /**
     * Returns true if every character of s is in allowed.
     */
    public static boolean containsOnly(String s, String allowed, boolean ignoreCase) {
        if (ignoreCase) {
            s = s.toUpperCase();
            allowed = allowed.toUpperCase();
        }
        return filter(s, allowed).length() == s.length();
    }

    /**
     * Counts the places where part stands in s, without overlaps.
     */
    public static int countOccurences(String s, String part) {
        int count = 0;
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }

    /**
     * Returns a MessageFormat pattern of count placeholders: "{0}, {1}, {2}" for 3.
     */
    public static String argumentFormat(int count) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < count; i++) {
            result.append((i == 0) ? "{" : ", {").append(i).append('}');
        }
        return result.toString();
    }

    /**
     * Returns the SQL with each '?' replaced by its value, Strings in single quotes.
     */
    public static String formatStatement(String sql, Object[] values) {
        StringBuffer result = new StringBuffer(sql.length());
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && next < values.length) {
                Object value = values[next++];
                result.append((value instanceof String) ? "'" + value + "'" : String.valueOf(value));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Returns the index of the option whose String.valueOf equals value, else fallback.
     */
    public static int match(String value, Object[] options, int fallback) {
        for (int i = 0; i < options.length; i++) {
            if (String.valueOf(options[i]).equals(value)) {
                return i;
            }
        }
        return fallback;
    }

    /**
     * Returns true for "true" in any case, else false.
     */
    public static boolean booleanFromString(String s) {
        return Boolean.valueOf(s).booleanValue();
    }

    /**
     * Returns the text without its HTML comments.
     */
    public static String removeComments(String html) {
        return html.replaceAll("(?s)<!--.*?-->", "");
    }

    /**
     * Returns the text without its HTML tags.
     */
    public static String removeTags(String html) {
        return html.replaceAll("<[^>]*>", "");
    }
}
