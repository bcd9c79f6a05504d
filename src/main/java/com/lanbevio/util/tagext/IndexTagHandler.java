package com.lanbevio.util.tagext;

import java.util.Arrays;
import java.util.Collection;

import javax.servlet.jsp.tagext.TagData;

/** Implements <simplename>index</simplename> tag.
 *
 *  <p>
 *  This tag accesses the parent iterator's page-scoped "index" 
 *  variable.
 */
public class IndexTagHandler extends ObjectTagHandler {
    //*************************************************************************
    //* Info class
    //*************************************************************************

    /** Custom tag information class and validator.
     */
    public static class Info extends AbstractTagInfo {
        /**
         * Fixed list of accepted format values; subclasses can change it through getFormats.
         */
        private static final Collection formats = Arrays.asList(new String[] {"decimal",
                                                                              "roman"});
        /*  Validates tag attributes.
         *
         *  @param  data     the tag data
         *  @param  errors   collection of validation errors
         */
        protected void validate(TagData data, Collection errors) {
            // Extends AbstractTagInfo directly, so only id, var and format are checked here. Var
            // must start lower case.
            validateOptionalIdentifier(data, errors, "id", false);
            validateOptionalIdentifier(data, errors, "var", true);
            validateOptionalAttribute(data, errors, "format", getFormats());
        }

        /*
         *  @return the valid formats
         */
        protected Collection getFormats() {
            return formats;
        }
   }

    //*************************************************************************
    //* Constructors
    //*************************************************************************

    /** Creates new handler.
     */
    public IndexTagHandler() {
        // Passes the iterator class with "index" and page scope, matching the enclosing iterator's
        // page-scoped index variable.
        super(IteratorTagHandler.class, "index", Scope.PAGE);
    }

    //*************************************************************************
    //* Instance methods
    //*************************************************************************

    /** Returns the tag name.
     *
     *  @return the tag name
     */
    protected String getTagName() {
        return "util:index";
    }

    /*  Method called when the tag body is evaluated.
     *
     *  @return <code>false</code> to skip the body
     */
    protected boolean evaluateBody() {
        // The tag has no body to evaluate; it only exposes the value.
        return false;
    }
}
