package com.lanbevio.util;

/**
 * Utility class to iterate through a string of Roman Numerals.
 * @see RomanNumeral
 */
class RomanNumberTokenizer {
    private String text;
    private int position;

    /**
     * Create a new tokenizer on the given string of Roman Numerals.
     * Lowercase numerals are converted to uppercase.
     * @param romanNumber Roman numeral number as a String.
     */
    public RomanNumberTokenizer(String romanNumber) {
        // A null string throws NullPointerException here. Case is folded once, so later lookups
        // see only uppercase.
        text = romanNumber.toUpperCase();
    }

    /** Tests if this instance has more {@link #next} calls remaining. */
    public boolean hasNext() {
        return position     <     text.length();
    }

    /**
     * Returns the next numeral from the input string.
     * Unrecognised characters are returned as {@link RomanNumeral#UNKNOWN}.
     */
    public RomanNumeral next() {
        if(! hasNext())
            return RomanNumeral.UNKNOWN;

        RomanNumeral result;

        if(position < text.length() - 1) {
            String current = text.substring(position, position + 2);
            result = RomanNumeral.get(current);
            position += 2;
            if(result.equals(RomanNumeral.UNKNOWN)) {
                // this is a fairly unspecific catch all.
                // Just return 1st char as the numeral.
                current = current.substring(0, 1);
                result = RomanNumeral.get(current);
                // Only the first character was used, so step back one. For example, "VI" fails as
                // a pair, returns V and leaves position at 1.
                position--;
            }
        } else {
            String current = text.substring(position, position + 1);
            result = RomanNumeral.get(current);
            position ++;
        }
        return result;
    }

}
