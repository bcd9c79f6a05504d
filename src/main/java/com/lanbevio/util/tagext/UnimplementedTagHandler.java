package com.lanbevio.util.tagext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * Placeholder handler for tags that have no implementation; its dynamic
 * attributes are shown in the debugging output.
 */

public final class UnimplementedTagHandler extends SimpleTagHandler
    implements DynamicAttributes
{
    /**
     * Static, so one map is shared by every instance of this handler.
     */
    private static Map _attributes = new HashMap();

    /**
     * The namespace uri is ignored; a repeated name overwrites the earlier value.
     */
    public void setDynamicAttribute(String uri, String name, Object value)
        throws JspException
    {
        _attributes.put(name, value);
    }

    protected String getTagName()
    {
        return "--unimplemented tag--";
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        Tags.append(buffer, _attributes);
        return buffer.toString();
    }
}
