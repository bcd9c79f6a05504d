package com.lanbevio.util;

import java.util.Comparator;

/**
 * A comparator for comparing Strings that should be interpreted as
 * integers.
 */

public class NumericStringComparator implements Comparator {

    /**
     * Compares two numbers specified as Strings.
     * 
     * @param stringOne  A number, as a String
     * @param stringTwo  A number, as a String
     */
    public int compare( Object stringOne, Object stringTwo) {
        Integer valueOne;
        Integer valueTwo;
        
        try {
            valueOne = Integer.valueOf( stringOne.toString());
        }
        catch ( NumberFormatException e) {
            // Unparsable strings, including values beyond int range, sort as Integer.MAX_VALUE:
            // after every number, and equal to each other and to "2147483647". A null argument
            // throws NullPointerException from toString.
            valueOne = new Integer( Integer.MAX_VALUE);
        }
        try {
            valueTwo = Integer.valueOf( stringTwo.toString());
        }
        catch ( NumberFormatException e) {
            valueTwo = new Integer( Integer.MAX_VALUE);
        }

        return ( valueOne.compareTo( valueTwo));
    }
}
