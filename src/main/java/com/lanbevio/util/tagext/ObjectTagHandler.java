package com.lanbevio.util.tagext;

import com.lanbevio.util.text.Formattable;

import java.util.Collection;
import java.util.logging.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;

/**
 * Implementation of the <tt>util:object</tt> tag, for outputting named objects in a particular format.
 */
public class ObjectTagHandler extends AbstractTagHandler implements TagObject {
  public static class Info extends AbstractTagHandler.Info {
    /**
     * 'id' and 'with' exclude each other. Without a fixed property list, one of 'id', 'with' or
     * 'property' is required. With such a list, 'property' must be one of its entries.
     */
    protected void validate(TagData tagData, Collection messages) {
      validate(
              tagData, messages,
              !hasAttribute(tagData, "id") || !hasAttribute(tagData, "with"),
              "'id' and 'with' attributes cannot be used together");
      if(getProperties(false) == null)
        validate(tagData, messages,
                hasAttribute(tagData, "id") || hasAttribute(tagData, "with") || hasAttribute(tagData, "property"),
                "'id', 'with' or 'property' attribute required");
      else if(hasAttribute(tagData, "property"))
        validateAttribute(tagData, messages, "property", getProperties(false));
      super.validate(tagData, messages);
    }
  } // end of Info

  String defaultValue;
  String withVariable;
  String setVariable;
  String format;

  /*---------------- Constructors ----------------*/

  public ObjectTagHandler() {}

  protected ObjectTagHandler(Class tagClass, String id, Scope defaultScope) {
    super(tagClass, id, defaultScope);
  }

  /*---------------- Properties: XML attributes ----------------*/

  protected String getTagName() {return "util:object";}

  public final void setFormat(String format) {this.format = format;}
  public String getFormat() {return format;}

  public final void setDefault(String defaultValue) {this.defaultValue = defaultValue;}
  public String getDefault() {return defaultValue;}

  public final void setVar(String setVariable) {this.setVariable = setVariable;}
  public String getVar() {return setVariable;}

  /** Sets the attribute in which the next item of a container is stored. */
  public final void setWith(String withVariable) {this.withVariable = withVariable;}
  public final String getWith() {return withVariable;}

  /** {@inheritDoc} */
  public String getId() {return withVariable != null ? withVariable : super.getId();}

  /**
   * Overrides the default value of <code>getObject</code> to substitute the default value specified
   * by the tag's <code>defaultValue</code> property (specified with <tt>default="..."</tt>) if null.
   *
   * @return Returns the named attribute; or <code>null</code> if the attribute was not found; or
   * returns the default value if the attribute on which it is defined is not specified.
   */
  public Object getObject() throws TagHandlerException {
    // The default applies only when the lookup returns null, and it is returned as the String
    // given.
    final Object object = super.getObject();
    if(object == null && defaultValue != null) {
      getLogger().logp(Level.FINEST, className(), "getObject", "Substituting default value of {0}", defaultValue);
      return defaultValue;
    }
    else return object;
  }

  /*---------------- Methods: overrides AbstractTagHandler ----------------*/

  /** Returns the scope at which the variable will insert the named object. */
  protected Scope getVarScope() {
    // Without a 'scope' attribute the variable goes into page scope.
    return objectScope != null ? objectScope : Scope.PAGE;
  }

  public int doStartTag() throws JspException {
    getLogger().logp(Level.FINEST, className(), "doStartTag", "ENTER [{0}]", this);
    final Object value = getObject();
    boolean evaluate = evaluateBody();

    // A null value suppresses the body. Otherwise the value is written directly only when the body
    // is not evaluated and no 'var' is set; with 'var', the value goes into the variable instead
    // of the output.
    if(value == null) evaluate = false;
    else if(!evaluate && getVar() == null)
      write(format(value, format));
    // Runs for null values too. Under the JSP PageContext contract, setting a null value removes
    // the attribute.
    setVariable(value);
    return evaluate ? doTag() : SKIP_BODY;
  }

  /** Sets the value of the variable if defined. */
  protected void setVariable(Object value) {
    final String varName = getVar();
    if(varName != null) setAttribute(getVarScope(), varName, value);
  }

  /** Removes the value of the variable if defined. */
  protected void resetVariable() {
    final String varName = getVar();
    if(varName != null) removeAttribute(getVarScope(), varName);
  }

  /*---------------- Static methods ----------------*/

  /** Uses <tt>format</tt> if the specified object implements <code>Formattable</code>. */
  protected static final String format(Object object, String format) {
    // The object must be non-null. A format is only honoured by Formattable objects; anything else
    // uses toString.
    return object instanceof Formattable ? ((Formattable) object).format(object, format) : object.toString();
  }

  /*---------------- Methods: overrides AbstractTagHandler ----------------*/

  /** Returns true if the <tt>with</tt> attribute is used or no items are specified. */
  protected boolean evaluateBody() throws JspException {
    // The body runs for 'with', or when neither id nor property is given.
    return withVariable != null || (objectId == null && objectProperty == null);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(super.toString());
    Tags.append(buffer, " var=", setVariable);
    Tags.append(buffer, " with=", withVariable);
    Tags.append(buffer, " format=", format);
    Tags.append(buffer, " default=", defaultValue);
    return buffer.toString();
  }
}
