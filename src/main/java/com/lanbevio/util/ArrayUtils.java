package com.lanbevio.util;

/**
 * Static operations on arrays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Returns the values as "[1, 2, 3]".
     */
    public static String toString(int[] values) {
        return java.util.Arrays.toString(values);
    }
}
