package com.lanbevio.util.tagext;

import com.lanbevio.util.LanbevioRuntimeException;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagInfo;

/** Invalid tag exception.
 *
 *  <p>
 *  This object wraps invalid tag elements.
 *  <ul>
 *    <li>Built-in property <code>java.lang.String</code> identifies the tag.</li>
 *    <li>The property <code>java.lang.Class</code> refers to the tag handler class.</li>
 *    <li>If present, the property <code>info</code> contains detailed tag information.</li>
 *    <li>Absent properties means they are undefined.</li>
 *  </ul>
 */
public class InvalidTagException extends LanbevioRuntimeException {
    //*************************************************************************
    //* Constructors
    //*************************************************************************

    /**
     * Constructs an exception with a message based on an error condition.
     *
     *  @param  info            the tag information object
     *  @param  message         the detailed error message
     *  @param  cause           the optional root cause
     *  @see    TagInfo
     */
    public InvalidTagException(TagExtraInfo info, String message, Throwable cause) {
        // In the pattern, {0} becomes library-short-name:tag-name and {1} the message; doubled
        // quotes stand for one literal quote.
        super("Error in ''{0}'' tag: {1}", cause, new Object[] {formatTagName(info),
                                                                message});
        // The message, also a String, overwrote the tag under java.lang.String: put the tag back.
        setProperty("java.lang.String", formatTagName(info));
    }

    /**
     * Constructs an exception with a message based on an error condition.
     *
     *  @param  info            the tag information object
     *  @param  message         the detailed error message
     *  @param  data            the tag data
     *  @see    TagInfo
     */
    public InvalidTagException(TagExtraInfo info, String message, TagData data) {
        // Adds lookup properties: the formatted tag with its attribute values, the handler class
        // name, and the tag description when the descriptor has one.
        this(info, message, (Throwable)null);
        setProperty("java.lang.String", format(info, data));
        setProperty("java.lang.Class", info.getTagInfo().getTagClassName());
        String description = info.getTagInfo().getInfoString();
        if (description != null) {
            setProperty("info", description);
        }
    }

    //*************************************************************************
    //* Utility methods
    //*************************************************************************

    /* Returns a descriptive string representation of the tag.
     *
     *  @param  info    the tag
     *  @return a string representing the tag
     */
    private static String formatTagName(TagExtraInfo info) {
        TagInfo tag = info.getTagInfo();
        // Uses the library's short name rather than the page prefix, so the text is the same
        // whatever prefix a page chooses.
        return tag.getTagLibrary().getShortName() + ':' + tag.getTagName();
    }

    /* Returns a descriptive string representation of the tag.
     *
     *  @param  info    the tag
     *  @param  data    the tag data
     *  @return a string representing the tag decriptor
     */
    private static String format(TagExtraInfo info, TagData data) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatTagName(info));
        TagAttributeInfo[] attributes = info.getTagInfo().getAttributes();
        // With no declared attributes only the tag name is written, even if an id was given.
        if (attributes != null) {
            // Id goes first, then the declared attributes in descriptor order. Id is skipped in
            // the loop so it is not written twice.
            if (data.getAttribute("id") != null) {
                addAttribute(data, buffer, "id");
            }
            for (int i = 0; i < attributes.length; i++) {
                String attributeName = attributes[i].getName();
                if (!attributeName.equals("id")) {
                    addAttribute(data, buffer, attributeName);
                }
            }
        }
        return buffer.toString();
    }

    /* Utility method for concatenating an attribute name and value.
     *
     *  Appends ' name="value"' to the string buffer.
     *
     *  @param  data     the tag data
     *  @param  buffer   the string buffer
     *  @param  attributeName  the attribute name
     */
    private static void addAttribute(TagData data, StringBuffer buffer, String attributeName) {
        Object value = data.getAttribute(attributeName);
        // Attributes not written in the tag are omitted.
        if (value != null) {
            // REQUEST_TIME_VALUE is a single shared constant, so an identity test finds
            // request-time attributes. Their value is unknown at translation time and is shown as
            // placeholder text.
            if (value == TagData.REQUEST_TIME_VALUE) {
                value = "&lt;%= expression %&gt;";
            }
            buffer.append(' ');
            buffer.append(attributeName);
            buffer.append("=\"");
            buffer.append(value);
            buffer.append('"');
        }
    }
}
