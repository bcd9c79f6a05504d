package com.lanbevio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines a Roman Numeral and absolute value.
 * Instances of this class are mapped (static final data) to each of the 13
 * supported Roman Numerals.
 * These final instances can be found through case insensitive static access methods.
 * A special, null like, {@link #UNKNOWN} is defined to represent
 * unrecognised numerals.
 * @see RomanNumberTokenizer
 */
class RomanNumeral implements Comparable {
    /** Static mapping of numerals to RomanNumeral instances */
    private static final Map NUMERAL_MAP = new HashMap();
    /** Static listing of numerals, diminishing order of value */
    private static final List ORDERED_NUMERALS ;
    static {
        NUMERAL_MAP.put("M",  new RomanNumeral("M", 1000));
        NUMERAL_MAP.put("CM", new RomanNumeral("CM", 900));
        NUMERAL_MAP.put("D",  new RomanNumeral("D", 500));
        NUMERAL_MAP.put("CD", new RomanNumeral("CD", 400));
        NUMERAL_MAP.put("C",  new RomanNumeral("C", 100));
        NUMERAL_MAP.put("XC", new RomanNumeral("XC",    90));
        NUMERAL_MAP.put("L",  new RomanNumeral("L",     50));
        NUMERAL_MAP.put("XL", new RomanNumeral("XL",    40));
        NUMERAL_MAP.put("X",  new RomanNumeral("X",     10));
        NUMERAL_MAP.put("IX", new RomanNumeral("IX",    9));
        NUMERAL_MAP.put("V",  new RomanNumeral("V",     5));
        NUMERAL_MAP.put("IV", new RomanNumeral("IV",    4));
        NUMERAL_MAP.put("I",  new RomanNumeral("I",     1));

        // Sorting ascending and then reversing gives M(1000) down to I(1). get(long) relies on
        // this order to return the largest numeral that fits.
        ORDERED_NUMERALS = new ArrayList(NUMERAL_MAP.values());
        Collections.sort(ORDERED_NUMERALS);
        Collections.reverse(ORDERED_NUMERALS);
    }

    /** RomanNumeral instance used to represent unrecognised numerals */
    public static final RomanNumeral UNKNOWN = new RomanNumeral("", 0);

    public final String numeral;
    public final int value;

    /** Private constructor */
    private RomanNumeral(String numeral, int value) {
        this.value = value;
        this.numeral = numeral;
    }

    /**
     * Returns a RomanNumeral based on its case insensitive String representation.
     * An unrecognised representation will return {@link #UNKNOWN}.
     */
    public static RomanNumeral get(String numeral) {
            // Lookup is case insensitive, as keys are stored uppercase. A null argument throws
            // NullPointerException.
            RomanNumeral rn = (RomanNumeral)NUMERAL_MAP.get(numeral.toUpperCase());
            return rn != null ? rn : UNKNOWN;
    }

    /**
     * Returns the largest numeral whose value does not exceed the given value.
     * Any value below 1 will return {@link #UNKNOWN}.
     */
    public static RomanNumeral get(long value) {
        Iterator i = ORDERED_NUMERALS.iterator();
        while(i.hasNext()) {
            RomanNumeral rn = (RomanNumeral)i.next();
            // The first match in descending order wins. For example, get(45) skips M through L and
            // returns XL(40), and get(0) matches nothing.
            if(rn.value <= value)
                return rn;
        }
        return UNKNOWN;
    }

    /**
     * Tests numeral values for equality.
     * Note that the value alone defines equality.
     */
    public boolean equals(Object o) {
        // The numeral text plays no part, so two instances with equal values are equal whatever
        // their strings.
        return o != null && getClass().equals(o.getClass())
                     &&     ((RomanNumeral)o).value == value;
    }

    /** String describing the numeral eg. "(M:1000)" */
    public String toString() {
        return "(" + numeral + ":" + value + ")";
    }

    /** Compares two numerals value, for ordering purposes only. */
    public int compareTo(Object o) {
        RomanNumeral other = (RomanNumeral)o;
        // Returns -1, 0 or 1 by value. A non-RomanNumeral argument throws ClassCastException.
        return value < other.value ? -1 : value > other.value ? 1 : 0 ;
    }

}
