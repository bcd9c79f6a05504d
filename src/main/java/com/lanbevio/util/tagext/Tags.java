/*
 * Static helpers shared by the tag handlers: finding an enclosing tag, reading a bean property,
 * setting or removing a group of page-context attributes in one scope, resolving an EL variable,
 * and building toString text. Failures from the JSP and reflection calls become
 * TagHandlerException. The append overloads write the name and then the quoted value, so callers
 * pass a name with its own leading space and equals sign, as in " length=".
 */
package com.lanbevio.util.tagext;

import com.lanbevio.util.Loggers;
import com.lanbevio.util.ReflectionUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public final class Tags
{
    static final Logger logger = Loggers.getLogger(Tags.class);

    /**
     * Only static methods, so no instances are made.
     */
    private Tags()
    {
    }

    public static JspTag findParent(JspTag tag,
                                    Class parentClass,
                                    boolean required)
        throws TagHandlerException
    {
        // Walks up the ancestor chain through the JSP library and yields null when no enclosing
        // tag is an instance of parentClass.
        JspTag parent = SimpleTagSupport.findAncestorWithClass(tag, parentClass);

        // A missing parent is an error only when required; otherwise null is returned and the
        // caller must handle it.
        if (parent == null && required) {
            String className = tag.getClass().getName();
            Loggers.getLogger(tag).logp(Level.WARNING,
                                        className,
                                        "findParent",
                                        "Failed to find parent tag of {0}",
                                        parentClass);
            throw new TagHandlerException(tag,
                                          ("Parent tag required for " +
                                           className));
        }

        return parent;
    }

    /**
     * @return property value (may be null)
     */

    public static final Object getProperty(Object object, String property)
        throws TagHandlerException
    {
        // A null object is returned as it is, so a lookup on a null bean gives null instead of
        // throwing.
        if (object != null) {
            try {
                object = ReflectionUtils.getBeanProperty(object, property);
            } catch (Exception e) {
                // When the lookup throws, object still holds the original bean, so the message
                // names that bean's class.
                String message = ("Cannot get \"" + property + "\" " +
                                  "property from " + object.getClass() +
                                  " object");
                AbstractTagHandler.getLogger().logp(Level.WARNING,
                                                    Tags.class.getName(),
                                                    "getProperty",
                                                    message,
                                                    e);
                throw new TagHandlerException(message, e);
            }
        }

        return object;
    }

    public static void setAttributes(JspContext context,
                                     Scope scope,
                                     Map attributes)
    {
        // A null or empty map does nothing; otherwise each key must be a String or the cast throws
        // ClassCastException, and scope must be non-null.
        if (attributes != null && !attributes.isEmpty()) {
            Iterator i = attributes.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                context.setAttribute((String) entry.getKey(),
                                     entry.getValue(),
                                     scope.intValue());
            }
        }
    }

    public static void removeAttributes(JspContext context,
                                        Scope scope,
                                        Collection names)
    {
        // Same contract as setAttributes: null or empty input does nothing, and each name must be
        // a String.
        if (names != null && !names.isEmpty()) {
            Iterator i = names.iterator();

            while (i.hasNext()) {
                context.removeAttribute((String) i.next(), scope.intValue());
            }
        }
    }

    public static Object resolveVariable(JspContext context, String name)
        throws TagHandlerException
    {
        try {
            // Looks the name up through the context's EL variable resolver; an ELException becomes
            // a TagHandlerException that names the variable.
            return context.getVariableResolver().resolveVariable(name);
        } catch (ELException e) {
            throw new TagHandlerException("Failed to resolve '" + name + "' " +
                                          "variable");
        }
    }

    public static void append(StringBuffer buffer,
                              String name,
                              Object value)
    {
        // Nothing is written for null; for example, name " ellipsis=" with value "--" appends
        // ellipsis="--".
        if (value != null) {
            buffer.append(name).append('"');
            buffer.append(value.toString()).append('"');
        }
    }

    public static void append(StringBuffer buffer,
                              String name,
                              long value,
                              long defaultValue)
    {
        // Written only when it differs from the default: name " length=" with 20 and default -1
        // gives  length="20", while -1 adds nothing.
        if (value != defaultValue) {
            buffer.append(name).append('"');
            buffer.append(value).append('"');
        }
    }

    public static void append(StringBuffer buffer,
                              String name,
                              double value,
                              double defaultValue)
    {
        // Compared with !=, so a NaN value is always written, even when the default is NaN.
        if (value != defaultValue) {
            buffer.append(name).append('"');
            buffer.append(value).append('"');
        }
    }

    public static void append(StringBuffer buffer,
                              String name,
                              boolean value,
                              boolean defaultValue)
    {
        if (value != defaultValue) {
            buffer.append(name).append('"');
            buffer.append(value).append('"');
        }
    }

    public static void append(StringBuffer buffer, Map map)
    {
        // Writes each entry as a space, the key, =" and the value; a null value is written as the
        // text null.
        if (map != null && !map.isEmpty()) {
            Iterator i = map.entrySet().iterator();

            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                buffer.append(' ').append(entry.getKey()).append("=\"");
                buffer.append(String.valueOf(entry.getValue())).append('"');
            }
        }
    }
}
