package com.lanbevio.util.tagext;

import java.util.logging.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/** Implements a <simplename>choose</simplename> switch statement.<br>
 *  The first descendant <simplename>when</simplename> that matches is evaluated
 *  and subsequent are ignored, or the <simplename>otherwise</simplename> branch
 *  is evaluated.
 */
public class ChooseTagHandler extends AbstractTagHandler {
    /** True if a when or otherwise was accepted.
     */
    private boolean evaluated;

    /** Creates empty handler.
     */
    public ChooseTagHandler() {
        /* empty for subclassing */
    }

    /** Protected constructor for subclasses.
     *
     *  @param  parentTagClass  the class of the enclosing tag that supplies the object
     *  @param  defaultId       the object id used when none is set
     *  @param  defaultScope    the scope used when none is set
     */
    protected ChooseTagHandler(Class parentTagClass, String defaultId, Scope defaultScope) {
        super(parentTagClass, defaultId, defaultScope);
    }

    /** Returns the tag name.
     *
     *  @return the tag name
     */
    protected String getTagName() {
        return "util:choose";
    }

    /** Returns the parent tag handler.
     *
     *  @param  tag             the child tag handler
     *  @return The parent tag handler
     *  @throws NullPointerException if <code>tag</code> is <code>null</code>
     *  @throws TagHandlerException if the parent is not a <simplename>choose</simplename> tag handler.
     */
    public static final ChooseTagHandler getParent(Tag tag) throws TagHandlerException {
        // Only the immediate parent is checked, so a when or otherwise wrapped in any other tag
        // inside a choose fails here.
        Tag parentTag = tag.getParent();
        if (!(parentTag instanceof ChooseTagHandler)) {
            // Doubled quotes are the MessageFormat escape for a literal quote in the log pattern;
            // the exception text uses single quotes.
            getLogger().logp(Level.WARNING, tag.getClass().getName(), "ChooseTagHandler.getParent", "Missing ''choose'' tag for ''{0}'' condition", tag);
            throw new TagHandlerException("Missing 'choose' tag for '"+tag+"' condition");
        }
        return (ChooseTagHandler)parentTag;
    }

    /** Marks the parent chooser as evaluated, if the parent is a chooser.
     *
     *  @param tag         the tag
     *  @throws  NullPointerException if <code>tag</code> is <code>null</code>
     */
    public static final void setEvaluated(Tag tag) {
        Tag parentTag = tag.getParent();
        // A tag outside a choose is ignored rather than rejected, so conditional tags can mark
        // themselves evaluated wherever they sit.
        if (parentTag instanceof ChooseTagHandler) {
            ((ChooseTagHandler)parentTag).evaluated = true;
            getLogger().logp(Level.FINER, tag.getClass().getName(), "ChooseTagHandler.setEvaluated", "Conditional ''{0}'' block evaluated", tag);
        }
    }

    /** Returns whether the parent chooser has been evaluated or not.
     *
     *  @param  tag         the tag
     *  @return  <code>true</code> if a condition was accepted
     *  @throws  NullPointerException if <code>tag</code> is <code>null</code>
     *  @throws  TagHandlerException if the parent tag handler is not
     *           a {@link ChooseTagHandler}
     */
    public static final boolean isEvaluated(Tag tag) throws TagHandlerException {
        return getParent(tag).evaluated;
    }

    //*************************************************************************
    //* Tag methods
    //*************************************************************************

    /**
     * Method called when the tag is encountered.
     *
     * @throws JspException if there's a problem
     */
    public int doStartTag() throws JspException {
        // Containers may reuse a handler instance for later tags, so the flag is cleared on every
        // start. A stale true would make every branch of the next choose look already taken.
        evaluated = false;
        return super.doStartTag();
    }
}
