package com.lanbevio.util.cache;

/**
 * Static helpers that describe caches.
 */
public final class CacheStatistics {

    private CacheStatistics() {
    }

    /**
     * Appends the count with its singular or plural noun, e.g. "1 property" or "3 properties".
     */
    public static void appendCount(StringBuffer buffer, int count, String singular, String plural) {
        buffer.append(count).append((count == 1) ? singular : plural);
    }
}
