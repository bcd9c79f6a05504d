package com.lanbevio.util.cache;

/**
 * Something that holds cached items and describes them.
 */
public interface CacheInfo {

    /**
     * Appends a readable description, such as "3 properties".
     */
    public void appendInfo(StringBuffer buffer);

    /**
     * Appends the description as comma-separated values.
     */
    public void appendCSV(StringBuffer buffer);

    public int getItemCount();
}
