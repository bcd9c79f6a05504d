package com.lanbevio.util.tagext;

import com.lanbevio.util.ObjectUtils;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.servlet.jsp.tagext.TagData;

/** Implements an <simplename>if</simplename> statement.
 *
 *  <p>
 *  If an <simplename>equals</simplename> or <simplename>not</simplename>
 *  attribute is given, the string value of the target object is compared,
 *  ignoring case, with each of the listed values.  The body is evaluated if
 *  any value matches (<simplename>equals</simplename>) or if none matches
 *  (<simplename>not</simplename>).
 *
 *  <p>
 *  Otherwise the body is evaluated if the target object is a true
 *  <code>Boolean</code> or a non-<code>null</code>, non-empty value.
 *
 *  <p>
 *  The <simplename>has</simplename> attribute names the property used to
 *  select the target object in place of <simplename>property</simplename>.
 */
public class ConditionalTagHandler extends AbstractTagHandler {
    /** Class identifier.
     */
    private static final Class CLASS = ConditionalTagHandler.class;
    /** Condition delimiters.<br>
     *  Permits conditions separated by spaces, vertical bars and commas.
     */
    protected static final String DELIMITERS = "|, ";
    /** Evaluate if a match;
     *  null if non-parmeterised condition.
     */
    String equalsValue;
    /** Evaluate if no match.
     *  null if non-parmeterised condition.
     */
    String notEqualsValue;
    /** Property reference name.
     */
    String hasProperty;

    //*************************************************************************
    //* Info class
    //*************************************************************************

    /** Tag information class.
     */
    public static class Info extends AbstractTagHandler.Info {
        /**
         * True by default, so an if without property must name its object by id; subclasses may
         * set it to false in their constructor.
         */
        boolean requireObject;

        public Info() {
            requireObject = true;
        }

        /*  Validates tag attributes.
         *
         *  @param  data    the tag data
         *  @param  errors  collection of validation errors
         */
        protected void validate(TagData data, Collection errors) {
            // Without property, the condition has to come from equals, not or has, and has also
            // names the property to read.
            if (!hasAttribute(data, "property")) {
                if (requireObject) {
                    validate(data, errors, hasAttribute(data, "id"),
                             "'id' or 'property' attribute required");
                }

                validate(data, errors, (hasAttribute(data, "equals") ||
                                        hasAttribute(data, "not") ||
                                        hasAttribute(data, "has")),
                         "'equals', 'not' or 'has' attribute required");
            }
            else {
                // With property, has is refused because getProperty would let it replace property.
                // Giving neither equals nor not means the boolean test.
                validate(data, errors, !hasAttribute(data, "has"),
                         "'property' and 'has' attributes cannot be used together");
            }
            // With or without property, equals and not cannot be combined.
            validate(data, errors, !(hasAttribute(data,"equals") && hasAttribute(data,"not")),
                                              "'equals' and 'not' attributes cannot be used together");
            // Identifier attributes are checked without the lower-case rule.
            super.validate(data, errors);
            validateOptionalIdentifier(data, errors, "id", false);
            validateOptionalIdentifier(data, errors, "has", false);
            validateOptionalIdentifier(data, errors, "property", false);
        }
   }

    //*************************************************************************
    //* Constructor methods
    //*************************************************************************

    /** Creates empty handler.
     */
    public ConditionalTagHandler() {
        /* empty for subclasses */
    }

    /** Protected constructor for subclasses.
     *
     *  @param  parentTagClass  the class of the enclosing tag that supplies the object
     *  @param  defaultId       the object id used when none is set
     *  @param  defaultScope    the scope used when none is set
     */
    protected ConditionalTagHandler(Class parentTagClass, String defaultId, Scope defaultScope) {
        super(parentTagClass, defaultId, defaultScope);
    }

    //*************************************************************************
    //* Instance methods
    //*************************************************************************

    /** Returns the tag name.
     *
     *  @return  the tag name
     */
    protected String getTagName() {
        return "util:if";
    }

    /** Sets the tag <code>equals</code> property.
     *
     *  @param  value       the property value
     */
    public final void setEquals(String value) {
        equalsValue = value;
    }

    /** Returns the tag <code>equals</code> property.
     *
     *  @return  the property value
     */
    public final String getEquals() {
        return equalsValue;
    }

    /** Returns the tag <code>not</code> property.
     *
     *  @return  the property value
     */
    public final String getNot() {
        return notEqualsValue;
    }

    /** Sets the tag <code>not</code> property.
     *
     *  @param  value       the property value
     */
    public final void setNot(String value) {
        notEqualsValue = value;
    }

    /** Sets the tag <code>has</code> property.
     *
     *  @param  value       the property value
     */
    public final void setHas(String value) {
        hasProperty = value;
    }

    /** Returns the tag <code>has</code> property.
     *
     *  @return  the property value
     */
    public final String getHas() {
        return hasProperty;
    }

    /** Returns the tag <code>property</code> property.<br>
     *  The <code>has</code> property takes precedence if set.
     *
     *  @return  the property value
     */
    public String getProperty() {
        return hasProperty != null ? hasProperty : objectProperty;
    }

    /** Splits a parameterised condition into individual strings to match.<br>
     *  Strings can be separated by spaces, commas and vertical bars.  Examples are:<ul>
     *    <li><code>condition</code></li>
     *    <li><code>condition1 condition2 condition3</code></li>
     *    <li><code>condition1,condition2,condition3</code></li>
     *    <li><code>condition1|condition2|condition3</code></li>
     *    <li><code>condition1, condition2 | condition3</code></li>
     *  </ul>
     *  @param  value           the condition
     *  @return  a tokenizer for the condition
     *  @see    StringTokenizer
     */
    public static StringTokenizer getTokenizer(String value) {
        // StringTokenizer treats each delimiter character separately and collapses runs, so "a, b
        // | c" yields a, b and c with no empty tokens. A value made only of delimiters yields no
        // tokens at all.
        return new StringTokenizer(value, DELIMITERS);
    }

   /** Evaluates a tag's parameterised condition.
     *
     *  <p>
     *  This method compares the string value of the target object, ignoring
     *  case, with each of the tokens specified in the attribute value.
     *
     *  <p>
     *  Multiple space and/or comma and/or vertical bar separated tokens are
     *  alternatives; a match with any token counts as a match.
     *
     *  @param   object      the object that possible matches the attribute value
     *  @param   value         the attribute match value
     *  @param   condition      <code>true</code> if <code>equals</code>;
     *                          <code>false</code> if <code>not</code>
     *  @return  <code>condition</code> if a token matches the object;
     *           otherwise the opposite of <code>condition</code>
     *  @see     #getTokenizer(String)
     */
    public static boolean evaluate(Object object, String value, boolean condition) {
        // Whole tokens are compared, ignoring case. Object "Yes" with value "no,yes" gives true
        // for equals and false for not.
        String expression = ObjectUtils.toNonNullString(object);
        // Starts from the no-match result, so a value with no tokens gives false for equals and
        // true for not.
        boolean result = !condition;
        StringTokenizer t = getTokenizer(value);
        while (t.hasMoreTokens()) {
            if (expression.equalsIgnoreCase(t.nextToken())) {
                result = condition;
                break;
            }
        }
        getLogger().logp(Level.FINEST, CLASS.getName(), "evaluateCondition", "\"{0}\" {1} \"{2}\" evaluated as {3}",
                         new Object[] {expression, condition ? "==" : "!=", value, result ? "true" : "false"});
        return result;
    }

    /** Evaluates a tag's boolean condition.
     *
     *  <p>
     *  This method evaluate an Object's state expecting a boolean value.
     *  A <code>null</code> Object, a Boolean object <code>false</code>
     *  or an object with an empty string value return false.
     *
     *  @param   object      the object to evaluate
     *  @return  the evaluated condition
     */
    public static boolean evaluate(Object object) {
        boolean result = false;
        if (object != null) {
            // Only Boolean objects are unwrapped. Any other object counts as true when its string
            // form is non-empty, so the string "false" and the number 0 both evaluate true.
            result = object instanceof Boolean ? ((Boolean)object).booleanValue() : !object.toString().equals("");
        }
        getLogger().logp(Level.FINEST, CLASS.getName(), "evaluateBooleanCondition", "\"{0}\" condition evaluated {1}",
                         new Object[] {object, result ? "true" : "false"});
        return result;
    }

    /** Evaluates the condition.
     *
     *  @return <code>true</code> to evaluate body; <code>false</code> to skip
     *  @throws TagHandlerException on error condition
     */
    protected boolean evaluateBody() throws TagHandlerException {
        // Equals is tested before not, so if both are set only equals applies.
        if (equalsValue != null) {
            return evaluate(getObject(), equalsValue, true);
        }
        else if (notEqualsValue != null) {
            return evaluate(getObject(), notEqualsValue, false);
        }
        // Without equals or not, this is the boolean test, which also covers the has form.
        return evaluate(getObject());
    }

    /**
     * Returns a string representation of the tag.
     *
     * @return  string representation of the tag
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        Tags.append(buffer, " equals=", equalsValue);
        Tags.append(buffer, " not=", notEqualsValue);
        Tags.append(buffer, " has=", hasProperty);
        return buffer.toString();
    }
}
