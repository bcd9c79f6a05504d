package com.lanbevio.util.tagext;

import com.lanbevio.util.Loggers;
import com.lanbevio.util.ReflectionUtils;
import com.lanbevio.util.StringUtils;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.ValidationMessage;

/** Abstract superclass for custom tag validators.
 *
 *  <p>
 *  This class provides utility methods for use by tag validators.
 *
 *  <p>
 *  Attributes may specify fixed or expression values.  Request time values
 *  and <code>${...}</code> values are treated as expressions and are not
 *  checked against allowed values.
 *
 *  @see  TagExtraInfo
 *  @see  TagData
 */
public abstract class AbstractTagInfo extends TagExtraInfo {
    /** Identifier chars.
     */
    protected static final String IDENTIFIER_CHARS = ".";
    /** URL chars.
     */
    protected static final String URL_CHARS = "/.;?&-=#";
    /** Path chars.
     */
    protected static final String PATH_CHARS = "/.-";
    /** Object properties known to the tag.
     */
    private Set objectProperties;

    /**
     * Validates tag data and returns any error messages.
     *
     * @param  data the tag data
     * @return <code>null</code> or array of validation messages
     * @see    ValidationMessage
     */
    public ValidationMessage[] validate(TagData data) {
        // Collects messages from the subclass hook and turns them into the array form the
        // container expects.
        Collection errors = new ArrayList();
        validate(data, errors);
        // No messages means valid. JSP containers accept null for that, so an empty array is never
        // returned.
        if (errors.isEmpty()) {
            return null;
        }
        return (ValidationMessage[]) errors.toArray(new ValidationMessage[errors.size()]);
    }

    /** Validates tag data and errors collection.
     *
     *  @param data the tag data
     *  @param   errors  the collection of validation messages
     */
    protected abstract void validate(TagData data, Collection errors);

    /** Adds an entry to the errors collection for the tag.
     *  @param  data     the tag data
     *  @param  errors   the collection of validation messages
     *  @param  message  the detailed error message
     */
    protected void invalid(TagData data, Collection errors, String message) {
        // The tag is described as prefix:name plus every non-null attribute, for example util:if
        // property="x" equals="a".
        String tag = toString(data);
        // The message returned to the container carries entity-escaped angle brackets, while the
        // log line below uses the literal ones.
        // A request-time id has no value yet, so the message then carries none.
        Object id = data.getAttribute("id");
        errors.add(new ValidationMessage((id instanceof String) ? (String) id : null,
                                         message+" in &lt;"+tag+"&gt;"));
        Loggers.getLogger(this).logp(Level.WARNING, getClass().getName(), "invalid", message+" in <"+tag+">");
    }

    /** Adds an error message if a condition does not hold.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  value       the boolean expression to evaluate
     *  @param  message     the detailed error message
     *  @return The evaluated condition
     */
    protected boolean validate(TagData data, Collection errors, boolean value, String message) {
        // Returns the condition itself so callers can branch on the check; only a false condition
        // adds a message.
        if (value) {
            return value;
        }
        invalid(data, errors, message);
        return false;
    }

    //*************************************************************************
    //* Single value validation methods
    //*************************************************************************

    /** Validates an attribute is non-<code>null</code> and has a value.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated attribute value
     */
    protected Object validateAttribute(TagData data, Collection errors, String attribute) {
        // Rejects a missing (null) value and a non-expression value that is blank after trimming.
        // "  " fails, while "${x}" passes without inspection.
        Object value = data.getAttribute(attribute);
        if (value == null || !isExpression(value) &&
                             value.toString().trim().equals("")) {
            // Null is returned on failure so callers can tell a rejected value from an accepted
            // one.
            invalid(data, errors, attribute+" attribute cannot be empty");
            return null;
        }
        return value;
    }

    /** Validates an attribute is one of a collection of allowed values.
     *
     *  @param  data            the tag data
     *  @param  errors          the collection of validation messages
     *  @param  attribute       the attribute name
     *  @param  allowed         the allowed values
     *  @return The validated attribute value
     */
    protected Object validateAttribute(TagData data, Collection errors, String attribute, Collection allowed) {
        Object value = data.getAttribute(attribute);
        // Expressions skip the check, since their value is only known at request time.
        if (!isExpression(value) && !allowed.contains(value)) {
            invalid(data, errors, attribute+" attribute does not support value of '"+value+"'");
            return null;
        }
        return value;
    }

    /** Validates an attribute is one of an array of allowed values.
     *
     *  @param  data            the tag data
     *  @param  errors          the collection of validation messages
     *  @param  attribute       the attribute name
     *  @param  allowed         the allowed values
     *  @return The validated attribute option index
     */
    protected int validateAttribute(TagData data, Collection errors, String attribute, Object[] allowed) {
        // -1 is returned both for an expression and for a value that matches nothing; only the
        // second adds a message. -1 is also the third argument of match, and that result is
        // treated as no match.
        Object value = data.getAttribute(attribute);
        if (isExpression(value)) {
            return -1;
        }
        int option = StringUtils.match((String)value, allowed, -1);
        if (option == -1) {
            invalid(data, errors, attribute+" attribute does not support value of '"+value+"'");
        }
        return option;
    }

    /** Validates an attribute is one of the allowed values: 'true' or 'false'.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated optional boolean attribute value
     */
    protected boolean validateBooleanAttribute(TagData data, Collection errors, String attribute) {
        Object value = validateAttribute(data, errors, attribute);
        // Only the exact lower-case strings "true" and "false" are accepted, so "TRUE" or "yes"
        // add a message and give false.
        // A missing or blank value already has its message, and gives false.
        if (value != null && !isExpression(value) &&
            !"true".equals(value) &&
            !"false".equals(value)) {
            invalid(data, errors, attribute+" attribute must be 'true' or 'false'");
            return false;
        }
        return StringUtils.booleanFromString((String)value);
    }

    /** Validates an attribute is a valid integer.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated integer value
     */
    protected int validateIntegerAttribute(TagData data, Collection errors, String attribute) {
        // Returns 0 when the attribute is missing, blank or unparsable (a message is already
        // recorded), -1 for an expression, and otherwise the parsed number. A literal "0" or "-1"
        // gives the same results, so callers must look at the errors collection to tell the cases
        // apart.
        Object value = validateAttribute(data, errors, attribute);
        if (value == null) {
            return 0;
        }
        if (isExpression(value)) {
            return -1;
        }
        try {
            // Surrounding spaces are not accepted here, so " 5" raises NumberFormatException and
            // is reported.
            return Integer.valueOf((String)value);
        }
        catch (NumberFormatException nfe) {
            invalid(data, errors, "'"+value+"' is not a valid number for "+attribute+" attribute");
            return 0;
        }
    }

    /** Validates an attribute is a valid 'conditional' condition value.<br>
     *  The attribute value is split into individual conditions at 'space',
     *  'comma' (,) and 'vertical bar' (|) characters.<br>
     *  Each condition must be one of the allowed values for the attribute.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed values
     *  @return The validated conditional attribute value
     */
    protected Object validateConditionalAttribute(TagData data, Collection errors, String attribute, Collection allowed) {
        Object value = validateAttribute(data, errors, attribute);
        if (!isExpression(value)) {
            // The value is split with the same delimiters the tag uses at run time, so "a, b|c" is
            // checked as the three tokens a, b and c. The first unknown token rejects the whole
            // value.
            StringTokenizer t = ConditionalTagHandler.getTokenizer((String)value);
            while (t.hasMoreTokens()) {
                if (!allowed.contains(t.nextToken())) {
                    invalid(data, errors, "'"+value+"' is not a valid condition for "+attribute+" attribute");
                    return null;
                }
            }
        }
        return value;
    }

    /** Validates an attribute is a valid 'conditional' condition value.<br>
     *  The attribute value is split into individual conditions at 'space',
     *  'comma' (,) and 'vertical bar' (|) characters.<br>
     *  Each condition must be one of the allowed values for the attribute.
     *
     *  @param  data                the tag data
     *  @param  errors              the collection of validation messages
     *  @param  attribute           the attribute name
     *  @param  allowed             the allowed values
     *  @return The validated conditional attribute value
     */
    protected Object validateConditionalAttribute(TagData data, Collection errors, String attribute, Object[] allowed) {
        Object value = validateAttribute(data, errors, attribute);
        if (!isExpression(value)) {
            StringTokenizer t = ConditionalTagHandler.getTokenizer((String)value);
            while (t.hasMoreTokens()) {
                // Same rule as the collection form, but each token is looked up in the array
                // through StringUtils.match.
                if (StringUtils.match(t.nextToken(), allowed, -1) == -1) {
                    invalid(data, errors, "'"+value+"' is not a valid condition for "+attribute+" attribute");
                    return null;
                }
            }
        }
        return value;
    }

    /** Validates an attribute is a valid identifier, ie tag id attribute.<br>
     *  Optionally, lower case valued id elements can be enforced.
     *  Valid characters are determined by Java rules and the allowed characters.
     *
     *  @param  data            the tag data
     *  @param  errors          the collection of validation messages
     *  @param  attribute       the attribute name
     *  @param  allowedChars    the allowed identifier characters
     *  @param  enforceCase     <code>true</code> to enforce lower case valued ids
     *  @return The validated ID value
     */
    protected Object validateIdentifier(TagData data, Collection errors, String attribute,
                                        String allowedChars, boolean enforceCase) {
        Object value = validateAttribute(data, errors, attribute);
        // Unlike the other checks, the value is returned even when it fails as an identifier; the
        // failure shows only in the errors collection. A null value already has a message from
        // validateAttribute and is not checked again.
        if (value != null && !isExpression(value) && !isIdentifier((String)value, allowedChars, enforceCase)) {
            invalid(data, errors, "'"+value+"' is not a valid identifier for "+attribute+" attribute");
        }
        return value;
    }

    /** Validates an attribute is a valid identifier, ie tag id attribute.<br>
     *  Optionally, lower case valued id elements can be enforced.
     *  Valid characters are determined by Java rules and <code>"."</code>.
     *
     *  @param  data            the tag data
     *  @param  errors          the collection of validation messages
     *  @param  attribute       the attribute name
     *  @param  enforceCase     <code>true</code> to enforce lower case valued ids
     *  @return The validated ID value
     */
    protected Object validateIdentifier(TagData data, Collection errors, String attribute, boolean enforceCase) {
        return validateIdentifier(data, errors, attribute, IDENTIFIER_CHARS, enforceCase);
    }

    //*************************************************************************
    //* Optional single value validation methods
    //*************************************************************************

    /** Validates an optional value has a value.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated attribute value
     */
    protected Object validateOptionalAttribute(TagData data, Collection errors, String attribute) {
        // The optional forms validate only when the attribute is present. An absent attribute adds
        // no message and gives the neutral result: null, -1, false or 0.
        return hasAttribute(data, attribute) ? validateAttribute(data, errors, attribute) : null;
    }

    /** Validates an optional attribute is one of a collection of allowed values.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed values
     *  @return The validated attribute value or <code>null</code> is undeclared or
     *          set to <code>null</code>.
     */
    protected Object validateOptionalAttribute(TagData data, Collection errors, String attribute, Collection allowed) {
        return hasAttribute(data, attribute) ? validateAttribute(data, errors, attribute, allowed) : null;
    }

    /** Validates an optional attribute is one of an array of allowed values.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed values
     *  @return The validated attribute option index
     */
    protected int validateOptionalAttribute(TagData data, Collection errors, String attribute, Object[] allowed) {
        return hasAttribute(data, attribute) ? validateAttribute(data, errors, attribute, allowed) : -1;
    }

    /** Validates an optional value is one of the valid boolean values.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated optional boolean attribute value
     */
    protected boolean validateOptionalBooleanAttribute(TagData data, Collection errors, String attribute) {
        return hasAttribute(data, attribute) ? validateBooleanAttribute(data, errors, attribute) : false;
    }

    /** Validates an optional value is a valid integer.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @return The validated optional integer value
     */
    protected int validateOptionalIntegerAttribute(TagData data, Collection errors, String attribute) {
        return hasAttribute(data, attribute) ? validateIntegerAttribute(data, errors, attribute) : 0;
    }

    /** Validates an optional value is a valid 'conditional' condition value.
     *  The value is split into individual conditions at 'space', 'comma' (,)
     *  and 'vertical bar' (|) characters.  Each condition must be one of the
     *  allowed values for the attribute.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed values
     *  @return The validated optional conditional attribute value
     */
    protected Object validateOptionalConditionalAttribute(TagData data, Collection errors, String attribute, Collection allowed) {
        return hasAttribute(data, attribute) ? validateConditionalAttribute(data, errors, attribute, allowed) : null;
    }

    /** Validates an optional value is a valid 'conditional' condition value.
     *  The value is split into individual conditions at 'space', 'comma' (,)
     *  and 'vertical bar' (|) characters.  Each condition must be one of the
     *  allowed values for the attribute.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed values
     *  @return The validated optional conditional attribute value
     */
    protected Object validateOptionalConditionalAttribute(TagData data, Collection errors, String attribute, Object[] allowed) {
        return hasAttribute(data, attribute) ? validateConditionalAttribute(data, errors, attribute, allowed) : null;
    }

    /** Validates an optional value is a valid identifier, ie tag id attribute.
     *  Optionally, lower case valued id elements can be enforced.
     *  Valid characters are determined by Java rules and <code>"."</code>.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  enforceCase true to enforce lower case valued ids
     *  @return The validated optional ID value
     */
    protected Object validateOptionalIdentifier(TagData data, Collection errors, String attribute, boolean enforceCase) {
        return hasAttribute(data, attribute) ? validateIdentifier(data, errors, attribute, IDENTIFIER_CHARS, enforceCase) : null;
    }

    /** Validates an optional value is a valid identifier, ie tag id attribute.
     *  Optionally, lower case valued id elements can be enforced.
     *  Valid characters are determined by Java rules and the allowed characters.
     *
     *  @param  data        the tag data
     *  @param  errors      the collection of validation messages
     *  @param  attribute   the attribute name
     *  @param  allowed     the allowed identifier characters
     *  @param  enforceCase true to enforce lower case valued ids
     *  @return The validated optional ID value
     */
    protected Object validateOptionalIdentifier(TagData data, Collection errors, String attribute,
                                                String allowed, boolean enforceCase) {
        return hasAttribute(data, attribute) ? validateIdentifier(data, errors, attribute, allowed, enforceCase) : null;
    }

    /**
     * Checks the attribute is non-null.
     *
     * @param  data        the tag data
     * @param  errors      the collection of validation messages
     * @param  attribute   the attribute name
     * @return The attribute value, or <code>null</code> if missing
     */
    protected Object requireAttribute(TagData data, Collection errors, String attribute) {
        // Unlike validateAttribute, an empty string passes here; only an absent attribute is
        // reported.
        Object value = data.getAttribute(attribute);
        if (value == null) {
            invalid(data, errors, attribute+" attribute required");
            return null;
        }
        return value;
    }

    //*************************************************************************
    //* Utility methods
    //*************************************************************************

    /** Tests if a tag specifies an attribute.
     *
     *  @param  data  the tag data
     *  @param  attribute  the attribute name
     *  @return  <code>true</code> if specified
     *  @throws  InvalidTagException if invalid
     */
    protected boolean hasAttribute(TagData data, String attribute)
            throws InvalidTagException {
        // TagData gives null for an attribute not written in the tag, so presence is a null check.
        return data.getAttribute(attribute) != null;
    }

    /** Tests if an attribute is an expression.
     *
     *  @param  data            the tag data
     *  @param  attribute       the attribute name
     *  @return  the expression status of the attribute
     */
    protected boolean isExpression(TagData data, String attribute) {
        return isExpression(data.getAttribute(attribute));
    }

    /** Tests if an attribute is an expression.
     *
     *  @param  value           the value to test
     *  @return  the expression status of the attribute value
     */
    protected boolean isExpression(Object value) {
        // REQUEST_TIME_VALUE marks attributes written as <%= ... %>. Other strings count as
        // expressions only when they both start with "${" and end with "}", so "${a}" and "${a}
        // ${b}" qualify while "x${a}" does not.
        return TagData.REQUEST_TIME_VALUE.equals(value) ||
               (value instanceof String &&
                (((String)value).startsWith("${") &&
                 ((String)value).endsWith("}")));
    }

    /** Tests if an attribute is a valid identifier.
     *
     *  @param  data            the tag data
     *  @param  attribute       the attribute name
     *  @param  allowedChars    the valid characters
     *  @param  enforceCase     whether to enforce case in the identifier
     *  @return  <code>true</code> if valid
     *  @see    #isIdentifier(String,String,boolean)
     */
    protected boolean isIdentifier(TagData data, String attribute, String allowedChars,
                                                 boolean enforceCase) {
        // Expressions are accepted without checking their characters.
        return isExpression(data, attribute) ||
               isIdentifier((String)data.getAttribute(attribute), allowedChars, enforceCase);
    }

    /** Tests if a string is a valid identifier.
     *
     *  @param  value           the value to test
     *  @param  allowedChars    the valid characters
     *  @param  enforceCase     whether to enforce case in the identifier
     *  @return  <code>true</code> if valid
     */
    protected boolean isIdentifier(String value, String allowedChars, boolean enforceCase) {
        // With enforceCase, the first character, and the first character after each allowed
        // separator, must not be upper case. With "." allowed, "foo.bar" passes while "Foo" and
        // "foo.Bar" fail.
        boolean expectLowerCase = enforceCase;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (expectLowerCase) {
                if (Character.isUpperCase(c)) {
                    return false;
                }
                expectLowerCase = false;
            }
            // Characters Java accepts in identifiers, $ and _ included, pass directly. Any other
            // character must appear in allowedChars, and it restarts the lower-case rule for the
            // next character. A leading digit therefore passes only if listed in allowedChars.
            if (i == 0 ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c)) {
                expectLowerCase = enforceCase;
                if (allowedChars.indexOf(c) == -1) {
                    return false;
                }
            }
        }
        // An empty string has nothing to reject and counts as an identifier.
        return true;
    }

    /** Adds class introspection properties to the full collection.
     *
     *  @param  definingClass   the defining class
     *  @throws InvalidTagException if unable to introspect
     */
    protected void addProperties(Class definingClass) throws InvalidTagException {
        try {
            // Property names are the keys of the accessor map. Calling this for several classes
            // accumulates their names, and the set drops duplicates.
            getProperties(true).addAll(ReflectionUtils.getAccessorMethods(definingClass, false).keySet());
        }
        catch (IntrospectionException ie) {
            throw new InvalidTagException(this, "unable to determine object properties", ie);
        }
    }

    /** Returns the full collection of properties.<br>
     *  Creates the collection if not allocated.
     *
     *  @param  doCreate        whether to create the collection if not allocated
     *  @return  the collection of properties
     */
    protected Set getProperties(boolean doCreate) {
        // The set is created lazily. With doCreate false the result is null until a property has
        // been added.
        if (objectProperties == null && doCreate) {
            objectProperties = new HashSet();
        }
        return objectProperties;
    }

    /** Returns the tag data information as a string.
     *
     *  @param  data    the tag data
     *  @return  the tag data information as a string
     */
    private String toString(TagData data) {
        StringBuffer buffer = new StringBuffer();
        // Uses the prefix written in the page, whereas InvalidTagException uses the library's
        // short name.
        buffer.append(getTagInfo().getTagLibrary().getPrefixString()).append(':');
        buffer.append(getTagInfo().getTagName());
        Enumeration attributeNames = data.getAttributes();
        while (attributeNames.hasMoreElements()) {
            String attribute = (String)attributeNames.nextElement();
            Object value = data.getAttribute(attribute);
            if (value != null) {
                buffer.append(' ').append(attribute);
                buffer.append("=\"").append(value).append('"');
            }
        }
        return buffer.toString();
    }
}
