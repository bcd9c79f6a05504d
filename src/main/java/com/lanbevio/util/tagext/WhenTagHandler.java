package com.lanbevio.util.tagext;

import java.util.logging.Level;

import javax.servlet.jsp.JspException;

/**
 * Conditional tag used inside a ChooseTagHandler.
 *
 * <pre>
 * Attributes
 * ----------
 * object         An object
 * </pre>
 */

public class WhenTagHandler extends ConditionalTagHandler
{
    public static class Info extends ConditionalTagHandler.Info
    {
        public Info()
        {
            // The object is optional in the JSP source; when it is absent
            // the ChooseTagHandler's object is used.

            requireObject = false;
        }
    }

    /**
     * By default the object is looked up through the enclosing ChooseTagHandler in any scope.
     */
    public WhenTagHandler()
    {
        super(ChooseTagHandler.class, null, Scope.ANY);
    }

    protected WhenTagHandler(Class parentClass, String defaultId, Scope defaultScope)
    {
        super(parentClass, defaultId, defaultScope);
    }

    protected String getTagName()
    {
        return "util:when";
    }

    /**
     * Object lookup always goes through the enclosing ChooseTagHandler rather than through this
     * tag's own ancestors.
     */
    protected Object findObject(Class parentClass, String property)
        throws TagHandlerException
    {
        ChooseTagHandler parent = ChooseTagHandler.getParent(this);
        return parent.getObject(parentClass, property);
    }

    public int doStartTag()
        throws JspException
    {
        // Skip the body once the enclosing choose tag has already
        // evaluated a condition.

        if (ChooseTagHandler.isEvaluated(this)) {
            // The doubled single quotes are MessageFormat escapes, so the tag is logged inside
            // single quotes.
            getLogger().logp(Level.FINER,
                             className(),
                             "evaluateBody",
                             "Condition already evaluated, ignoring " +
                             "''{0}'' tag",
                             this);
            return SKIP_BODY;
        }

        return super.doStartTag();
    }
}
