package com.lanbevio.util.tagext;

import com.lanbevio.util.Assert;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagData;

/**
 * Produces a URL value from getURL(), making any relative links absolute
 * with respect to the 'context' attribute/the current page.
 * The URL may be stored or output using JSP instructions.
 *
 * Attributes
 * ----------
 * context           -- set context
 *
 * @attribute.name  context
 * @attribute.type  string
 * @attribute.description
 *   When a relative link is evaluated, the output value should be absolute.
 *   The value of this attribute is used as the "base"; when it is not set,
 *   the request's context path is used.
 */

public abstract class URLTagHandler extends ObjectTagHandler
{
    private String _context;

    /**
     * Tag information class.
     */

    public static class Info extends AbstractTagInfo
    {
        protected void validate(TagData data, Collection errors)
        {
            validateOptionalIdentifier(data, errors, "var", true);
            validateOptionalAttribute(data, errors, "scope", Scope.names());
            validateOptionalIdentifier(data, errors, "context", "/.;?&-=#",
                                       false);
        }
    }

    public URLTagHandler()
    {
    }

    public URLTagHandler(Class parentClass, String defaultId, Scope defaultScope)
    {
        super(parentClass, defaultId, defaultScope);
    }

    public String getContext()
    {
        return _context;
    }

    public final void setContext(String context)
    {
        _context = context;
    }

    /**
     * A value with ":/" before any "?" is treated as absolute and returned unchanged, without
     * encodeURL. Anything else is rebuilt from the context, the servlet directory for relative
     * values, and the value, then passed through encodeURL.
     */
    public final Object getObject()
        throws TagHandlerException
    {
        String value = getURL();
        Assert.assertNotNull(value, "URL value must be provided");

        // Has the URL string ":/" before any "?"..

        int scheme = value.indexOf(":/");
        int query = value.indexOf('?');

        if (scheme != -1 && (query == -1 || scheme < query)) {
            return value;
        }

        HttpServletRequest request;
        request = (HttpServletRequest) getTagContext().getRequest();

        // TODO: This is a nasty cast!

        HttpServletResponse response;
        response = (HttpServletResponse) getTagContext().getResponse();

        StringBuffer url = new StringBuffer();

        // The "context" attribute takes precedence over the request's
        // context path.

        String context = getContext();
        url.append((context != null) ? context : request.getContextPath());

        // An empty value counts as relative. With context path "/app" and servlet path
        // "/docs/view.jsp", "page.jsp" gives "/app/docs/page.jsp", while "/x.jsp" gives
        // "/app/x.jsp".
        if (value.length() == 0 || value.charAt(0) != '/') {
            // Relative value: prefix it with the directory of the current
            // servlet path, keeping the trailing slash.

            String path = request.getServletPath();
            int index = path.lastIndexOf('/');

            if (index != -1) {
                url.append(path.substring(0, index + 1));
            }
        }

        url.append(value);

        return response.encodeURL(url.toString());
    }

    protected abstract String getURL()
        throws TagHandlerException;

    /**
     * The body is never evaluated; the URL comes only from getURL.
     */
    protected final boolean evaluateBody()
    {
        return false;
    }

    protected abstract String getTagName();

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        Tags.append(buffer, " context=", getContext());
        return buffer.toString();
    }
}
