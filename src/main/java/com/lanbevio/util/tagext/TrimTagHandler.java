/*
 * Trims the evaluated tag body and, when a maximum length is set, shortens it to that many
 * characters plus an ellipsis, cutting at the left, centre or right. Info rejects a literal
 * negative length, and it rejects truncate or ellipsis when length is not given. doStartTag sets
 * the flag that evaluateBody reports, so the body is processed. doEndTag clears that flag before
 * it runs the inherited start processing.
 */
package com.lanbevio.util.tagext;

import com.lanbevio.util.StringUtils;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagData;

/**
 * &lt;trim&gt; - trims the tag body<br>
 * length:int=-1<br>
 * truncate:left|centre|right=right<br>
 * ellipsis:string=...<br>
 */

public class TrimTagHandler extends ObjectTagHandler
    implements BodyTag
{
    /**
     * Order matters: a mode's position in this array is the stored truncate value, matching the
     * TRIM_ constants below.
     */
    static String[] TRIM_OPTIONS = new String[] {"left", "centre", "right"};

    private static final int TRIM_LEFT = 0;
    private static final int TRIM_CENTRE = TRIM_LEFT + 1;
    private static final int TRIM_RIGHT = TRIM_LEFT + 2;

    private boolean _evaluate;

    /**
     * Defaults to right truncation; a length of -1 means no limit, and a null ellipsis means "..."
     * is used.
     */
    private int _truncate = TRIM_RIGHT;
    private int _length = -1;
    private String _ellipsis;

    public static class Info extends AbstractTagHandler.Info
    {
        protected void validate(TagData data, Collection errors)
        {
            super.validate(data, errors);

            validateOptionalAttribute(data,
                                      errors,
                                      "truncate",
                                      TRIM_OPTIONS);

            boolean hasLength = hasAttribute(data, "length");

            if (hasLength) {
                int length = validateOptionalIntegerAttribute(data,
                                                              errors,
                                                              "length");
                // Expression values are known only at request time, so the sign check applies to
                // literal lengths only.
                if (hasAttribute(data, "length") &&
                    !isExpression(data, "length")) {
                    // Zero length strings are allowed though pretty useless

                    validate(data,
                             errors,
                             (length >= 0),
                             "'length' attribute cannot be negative");
                }
            } else {
                // Without a length nothing is truncated, so truncate or ellipsis would have no
                // effect and each is reported as an error.
                validate(data,
                         errors,
                         !hasAttribute(data, "truncate"),
                         "'length' attribute " +
                         "required to use 'truncate' option");

                validate(data,
                         errors,
                         !hasAttribute(data, "ellipsis"),
                         "'length' attribute " +
                         "required to use 'ellipsis' option");
            }
        }
    }

    public TrimTagHandler()
    {
        super(null, null, Scope.PAGE);
    }

    public final int getLength()
    {
        return _length;
    }

    public final void setLength(int maxLength)
    {
        _length = maxLength;
    }

    public final String getEllipsis()
    {
        return (_ellipsis != null) ? _ellipsis : "...";
    }

    public final void setEllipsis(String ellipsis)
    {
        _ellipsis = ellipsis;
    }

    public final String getTruncate()
    {
        return TRIM_OPTIONS[_truncate];
    }

    public final void setTruncate(String value)
    {
        // getTruncate and toString use the result as an index into TRIM_OPTIONS, so it must stay
        // in the range 0 to 2.
        _truncate = StringUtils.match(value, TRIM_OPTIONS, _truncate);
    }

    public String getVar()
    {
        return super.getVar();
    }

    public String getScope()
    {
        return super.getScope();
    }

    public Object getObject()
        throws TagHandlerException
    {
        String string = getTagBody().getString();

        // Trim white space.

        // TODO: strip multiple white space anyway...
        string = string.trim();

        // Only strings longer than the limit change; the ellipsis is added on top of the length,
        // so the output can be the length plus the ellipsis length.
        if (_length != -1 && string.length() > _length) {
            switch (_truncate) {
                case TRIM_LEFT:
                    // Keeps the last length characters: length 5 on "abcdefghij" gives "...fghij".
                    string = (
                              getEllipsis() +
                              string.substring(string.length() - _length)
                              );
                    break;

                case TRIM_CENTRE:
                    // The front keeps the larger half: length 5 on "abcdefghij" keeps 3 leading
                    // and 2 trailing characters, giving "abc...ij".
                    string = (
                              string.substring(0, (_length + 1) / 2) +
                              getEllipsis() +
                              string.substring(string.length() - (_length / 2))
                              );
                    break;

                default:
                    // Right truncation, also used for any other mode: length 5 on "abcdefghij"
                    // gives "abcde...".
                    string = (
                              string.substring(0, _length) +
                              getEllipsis()
                              );
                    break;
            }
        }

        return string;
    }

    public int doStartTag()
        throws JspException
    {
        // Marks the body for evaluation before the inherited doTag runs, since evaluateBody reads
        // this flag.
        _evaluate = true;
        return doTag();
    }

    public int doEndTag()
        throws JspException
    {
        // Clearing the flag first makes evaluateBody return false during the inherited start
        // processing; EVAL_PAGE lets the rest of the page continue.
        _evaluate = false;
        super.doStartTag();
        return EVAL_PAGE;
    }

    protected boolean evaluateBody()
    {
        return _evaluate;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        // Length is left out at -1 and ellipsis when unset; truncate is always written.
        Tags.append(buffer, " length=", _length, -1);
        Tags.append(buffer, " truncate=", TRIM_OPTIONS[_truncate]);
        Tags.append(buffer, " ellipsis=", _ellipsis);
        return buffer.toString();
    }

    // P r o t e c t e d

    protected String getTagName()
    {
        return "util:trim";
    }

}
