package com.lanbevio.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Formats whole numbers as Roman numerals, e.g. 1994 as MCMXCIV, and parses them back. Numbers
 * below 1 give an empty string.
 * @see RomanNumeral
 */
public class RomanFormat extends NumberFormat {

    private static final long serialVersionUID = 23000L;

    public static RomanFormat getRomanInstance() {
        return new RomanFormat();
    }

    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        while (number > 0) {
            RomanNumeral numeral = RomanNumeral.get(number);
            toAppendTo.append(numeral.numeral);
            number -= numeral.value;
        }
        return toAppendTo;
    }

    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        return format((long) number, toAppendTo, pos);
    }

    /**
     * Parses the numerals from the position to the end of the text; an unknown numeral gives null.
     */
    public Number parse(String source, ParsePosition parsePosition) {
        RomanNumberTokenizer tokenizer = new RomanNumberTokenizer(source.substring(parsePosition.getIndex()));
        long value = 0;
        while (tokenizer.hasNext()) {
            RomanNumeral numeral = tokenizer.next();
            if (numeral.equals(RomanNumeral.UNKNOWN)) {
                parsePosition.setErrorIndex(parsePosition.getIndex());
                return null;
            }
            value += numeral.value;
        }
        parsePosition.setIndex(source.length());
        return Long.valueOf(value);
    }
}
