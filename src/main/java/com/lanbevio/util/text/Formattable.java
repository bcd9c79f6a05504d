package com.lanbevio.util.text;

/**
 * Used to provide custom formatting for an Object's tag body.
 */

public interface Formattable
{
    /**
     * @param object
     * @param format
     * @return non-null string
     */

    String format(Object object, String format);
}
