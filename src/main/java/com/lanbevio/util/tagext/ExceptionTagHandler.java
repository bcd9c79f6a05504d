package com.lanbevio.util.tagext;

import com.lanbevio.util.ExceptionWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagData;

/** Implements <simplename>exception</simplename> tag handling.
 *
 *  <p>
 *  Use this tag to set an exception chain and its exception properties
 *  using variables.
 *  The default variable name is "exception".
 *
 *  <p>
 *  The exception variable is a list of the exception causes in descending order
 *  with the parent exception first.
 *
 *  <p>
 *  If <simplename>propertyVar</simplename> is specified properties associated
 *  with {@link ExceptionWrapper} exceptions also are returned, or
 *  <code>null</code> for other exceptions.
 *
 *  <p>
 *  This object is a page scoped variable.
 */
public class ExceptionTagHandler extends ObjectTagHandler implements BodyTag {
    /** Property variable.<br>
     *  Used if specified.
     */
    private String _propertyVar;

    //*************************************************************************
    //* Info class
    //*************************************************************************

    /** Custom tag information class and validator.
     */
    public static class Info extends AbstractTagHandler.Info {
        /*  Validates tag attributes.
         *
         *  @param  data    the tag data
         *  @param  errors  collection of validation errors
         */
        protected void validate(TagData data, Collection errors) {
            // PropertyVar must start lower case, as must each part after a ".".
            super.validate(data, errors);
            validateOptionalIdentifier(data, errors, "propertyVar", true);
        }
   }

    //*************************************************************************
    //* Constructor methods
    //*************************************************************************

    /** Creates empty handler.
     */
    public ExceptionTagHandler() {
        // The servlet container stores an error page's exception under
        // "javax.servlet.error.exception"; that name is the default object to read, looked up in
        // any scope.
        super(null, "javax.servlet.error.exception", Scope.ANY);
    }

    //*************************************************************************
    //* Instance methods
    //*************************************************************************

    /** Returns the tag <code>id</code> attribute.
     *
     *  @return  the tag id attribute.
     */
    public String getId() {
        return super.getId();
    }

    /** Returns the tag <code>var</code> attribute.<br>
     *  This implementation returns "exception" if the tag has not been initialised.
     *
     *  @return  the tag variable name
     */
    public String getVar() {
        // SetVariable is the inherited var value; when it is unset, the list is stored as
        // "exception".
        return setVariable != null ? setVariable : "exception";
    }

    /** Returns the tag <code>propertyVar</code> attribute.<br>
     *
     *  @return  the tag property variable name
     */
    public final String getPropertyVar() {
        return _propertyVar;
    }

    /** Sets the tag <code>propertyVar</code> attribute.
     *
     *  @param  value           the tag exception propert variable name
     */
    public final void setPropertyVar(String value) {
        _propertyVar = value;
    }

    /* Returns the tag <code>scope</code> attribute.
     *
     * @return  the variable scope attribute
     */
    public String getScope() {
        return super.getScope();
    }

    /** Returns the variable scope.
     *
     *  @return  the variable scope
     */
    protected Scope getVarScope() {
        // The variable is always page scoped, whatever scope attribute is given.
        return Scope.PAGE;
    }

    /** Method called when the tag is encountered.
     *
     * @throws JspException if there's a problem
     */
    public int doStartTag() throws JspException {
        // The object is cast to Throwable. A missing exception leaves the variable set to null
        // rather than to an empty list.
        Throwable exception = (Throwable)getObject();
        List causes = null;
        if (exception != null) {
            // The list starts with the exception itself and follows getCause until null, so A
            // caused by B caused by C gives [A, B, C].
            causes = new ArrayList();
            /* add chain in descending order*/
            for (Throwable t = exception;
                 t != null;
                 t = t.getCause()) {
                causes.add(t);
            }
        }
        setVariable(causes);
        /* build properties set */
        if (_propertyVar != null) {
            // Only ExceptionWrapper carries properties. Any other exception, or none at all,
            // stores null under propertyVar in page scope.
            setAttribute(Scope.PAGE, _propertyVar, exception instanceof ExceptionWrapper ? ((ExceptionWrapper)exception).getHelper().getProperties() : null);
        }
        return doTag();
    }

    /** Method called when the tag body is evaluated.
     *
     * @return <code>false</code> to skip the body
     * @throws JspException if there's a problem
     */
    protected boolean evaluateBody() throws JspException {
        // The body is never evaluated; the tag only sets variables.
        return false;
    }

    /**
     * Returns a string representation of the tag.
     *
     * @return  string representation of the tag
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        Tags.append(buffer, " propertyVar=", _propertyVar);
        return buffer.toString();
    }

    /** Returns the tag name.
     *
     *  @return  the tag name
     */
    protected String getTagName() {
        return "util:exception";
    }
}
