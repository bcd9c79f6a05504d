/*
 * Base JSP tag handler that finds an object for a tag and runs the tag's lifecycle. The container
 * calls the setters for page context, parent and attributes, then calls doStartTag, which goes
 * through doTag; evaluateBody decides whether the body is skipped, and a BodyTag subclass gets
 * buffered evaluation. getObject looks up the id in the chosen scope, falls back to the nearest
 * ancestor of parentTagClass, and then applies an optional property path. doEndTag writes any
 * buffered body to the enclosing writer, and release clears the page context and body content but
 * keeps id, property and scope.
 */
package com.lanbevio.util.tagext;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagData;

/**
 * Provides implementations of several methods that are useful to most custom
 * tag handler implementations.
 */
public abstract class AbstractTagHandler implements Tag {

  static public class Info extends AbstractTagInfo {
    protected void validate(TagData data, Collection errors) {
      validateOptionalIdentifier(data, errors, "id", false);
      validateOptionalIdentifier(data, errors, "property", false);
      // The scope attribute, when present, is checked against the names that Scope itself reports.
      validateOptionalAttribute(data, errors, "scope", Scope.names());
      validateOptionalIdentifier(data, errors, "var", true);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  public AbstractTagHandler() {
    // Restricts parent lookup to TagObject ancestors, gives no default id, and uses ANY scope,
    // which getAttribute resolves by searching every scope.
    this(TagObject.class, null, Scope.ANY);
  }

  protected AbstractTagHandler(Class parentTagClass, String defaultId,
				 Scope defaultScope) {
    getLogger().logp(Level.FINEST, className(), "<init>", "parent {0}, {1} scope",
      new Object[] { parentTagClass, defaultScope });
    this.parentTagClass = parentTagClass;
    this.defaultScope = defaultScope;
    this.defaultId = defaultId;
  }

  ///////////////////////////////////////////////////////////////////////////
  // OPERATIONS
  public void release() {
    pageContext = null;
    bodyContent = null;
  }

  public final void setId(String id) {
    objectId = id;
  }

  public String getId() {
    // An explicit id wins; defaultId is used when setId was never called or was given null.
    return (objectId != null) ? objectId : defaultId;
  }

  public final void setProperty(String property) {
    objectProperty = property;
  }

  public String getProperty() {
    return objectProperty;
  }

  public final void setScope(String scope) {
    try {
      // A parse failure is logged and rethrown to the container, and objectScope keeps its
      // previous value.
      objectScope = Scope.parse(scope);
    } catch (RuntimeException e) {
      getLogger().throwing(className(), "setScope", e);
      throw e;
    }
  }

  public String getScope() {
    return (objectScope != null) ? objectScope.toString() : null; 
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  protected final PageContext getTagContext() {
    return pageContext;
  }

  public void setBodyContent(BodyContent bodyContent) {
    this.bodyContent = bodyContent;
  }

  protected final BodyContent getTagBody() {
    return bodyContent;
  }

  public void setParent(Tag parent) {
    this.parentTag = parent;
  }

  public final Tag getParent() {
    return parentTag;
  }

  protected final static Tag findParent(Tag sibling, Class parentClass) {
    // The search starts at the sibling's parent, so the sibling itself is never returned even if
    // it matches. It returns the nearest matching ancestor, or null once the chain runs out.
    for (Tag parent = sibling.getParent(); parent != null; parent = parent.getParent()) {
      if (parentClass.isInstance(parent)) {
        return parent;
      }
    }
    return null;
  }

  protected final Tag findParent(boolean required) throws TagHandlerException {
    // With a null parentTagClass no search happens, so a required lookup then always throws.
    Tag parent = (parentTagClass == null) ? null 
    : AbstractTagHandler.findParent(this, parentTagClass);
    if (parent == null && required) {
      getLogger().logp(Level.WARNING, className(), "findParent",
        "Failed to find parent tag of {0}", parentTagClass);
      throw new TagHandlerException(this, "Parent tag required for " + className());
    }
    return parent;
  }

  protected Object getObject() throws TagHandlerException {
    return getObject(parentTagClass, getProperty());
  }

  public Object getObject(Class scopeObjectClass, String objectProperty) 
  throws TagHandlerException {
    Object object = null;
    String objectId = getId();
    // An explicit scope beats the default. If no id or no scope is available, the attribute lookup
    // is skipped and the object comes from the parent chain.
    Scope scope = (objectScope != null) ? objectScope : defaultScope;
    if (objectId != null && scope != null) {
      object = getAttribute(scope, objectId);
    }
    // Fallback covers a missing id, a missing scope, or an attribute absent from that scope.
    if (object == null) object = findObject(scopeObjectClass, objectProperty);
    // The property step uses this tag's own getProperty, not the objectProperty argument, which is
    // only forwarded to findObject. So a tag with property "name" applies "name" to whatever
    // object was found.
    if (object != null && getProperty() != null) {
      object = Tags.getProperty(object, getProperty());
    }
    getLogger().logp(Level.FINEST, className(), "getObject", "RETURN {0}", object);
    return object;
  }

  protected Object findObject(Class parentClass, String objectProperty) 
  throws TagHandlerException {
    // The ancestor found must implement TagObject, or the cast throws ClassCastException. The
    // ancestor's getObject may itself recurse further up the chain.
    TagObject parent = (TagObject) findParent(false);
    if (parent != null) return parent.getObject(parentClass, objectProperty);
    else getLogger().logp(Level.FINE, className(), "findObject",
      "No parent tag with {0} for [{1}]", new Object[] { parentClass, this });
    return null;
  }

  protected final void write(String msg) throws JspException {
    try {
      pageContext.getOut().print(msg);
      getLogger().logp(Level.FINEST, className(), "write", "Output \"{0}\"", msg);
    } catch (IOException e) {
      String message = "Error writing page content: "+msg;
      getLogger().logp(Level.WARNING, className(), "write", message, e);
      throw new TagHandlerException(this, message, e);
    }
  }

  protected final boolean writeTagBody() throws JspException {
    if (bodyContent != null) {
      try {
        // Copies the buffered body to the enclosing writer. Returning true lets doEndTag drop the
        // reference, so the body is not written a second time.
        bodyContent.writeOut(bodyContent.getEnclosingWriter());
        getLogger().logp(Level.FINEST, className(), "writeTagBody", "Output tag body");
        return true;
      } catch (IOException e) {
        String message = "Error writing body content: " + bodyContent.getString();
        getLogger().logp(Level.WARNING, className(), "writeTagBody", message, e);
        throw new TagHandlerException(this, message, e);
      }
    }
    return false;
  }

  protected final Object getAttribute(Scope scope, String name) {
    // ANY uses findAttribute across all scopes; any other scope passes its int code to the
    // single-scope lookup.
    return (scope.equals(Scope.ANY)) ? pageContext.findAttribute(name) 
      : pageContext.getAttribute(name, scope.intValue());
  }

  protected  final void setAttribute(Scope scope, String name, Object value) {
    pageContext.setAttribute(name, value, scope.intValue());
    // Logging happens only for page-scope attributes, and only when FINER is enabled.
    if (Tags.logger.isLoggable(Level.FINER) && scope.equals(Scope.PAGE)) {
      getLogger().logp(Level.FINER, this.getClass().getName(), "setAttribute", 
        "SET {0} = {1}", new Object[] {name,value});
    }
  }

  protected final void removeAttribute(Scope scope, String name) { 
    pageContext.removeAttribute(name, scope.intValue());
    if (scope.equals(Scope.PAGE)) {
      getLogger().logp(Level.FINER, this.getClass().getName(), "setAttribute", 
        "REMOVE {0}", name);
    }
  }

  protected boolean evaluateBody() throws JspException {
    return true;
  }
  
  protected int doTag() throws JspException {
    // A false result from evaluateBody skips the body without recording the tag with
    // ChooseTagHandler.
    if (!evaluateBody()) {
      getLogger().logp(Level.FINEST, className(), "doTag", "RETURN SKIP_BODY [{0}]", 
        this);
      return Tag.SKIP_BODY;
    }
    // Reached only after evaluateBody returned true, so a skipped tag is never recorded here.
    ChooseTagHandler.setEvaluated(this);
    getLogger().logp(Level.FINEST, className(), "doTag", "RETURN EVAL_BODY [{0}]", 
      this);
    // BodyTag subclasses ask for buffering, so the container supplies bodyContent for doEndTag to
    // write; plain tags have their body included directly.
    if (this instanceof BodyTag) {
      return BodyTag.EVAL_BODY_BUFFERED;
    }
    return Tag.EVAL_BODY_INCLUDE;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Tag SUPPORT
  public int doStartTag() throws JspException {
    return doTag();
  }

  ///////////////////////////////////////////////////////////////////////////
  // BodyTag SUPPORT
  public void doInitBody() throws JspException {
    getLogger().logp(Level.FINEST, className(), "doInitBody", "ENTER");
  }

  public int doAfterBody() throws JspException {
    getLogger().logp(Level.FINEST, className(), "doAfterBody", "RETURN SKIP_BODY");
    // The body is evaluated only once; subclasses override this to repeat it.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    if (writeTagBody()) {
      // After a successful write, clearing the body stops a reused handler from writing stale
      // content.
      bodyContent = null;
    }
    getLogger().logp(Level.FINEST, className(), "doEndTag", "EVAL_PAGE");
    return EVAL_PAGE;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Object IMPLEMENTATION
  public String toString() {
    // Reads the raw fields, so defaultId and defaultScope never appear in the text.
    StringBuffer buf = new StringBuffer(getTagName());
    Tags.append(buf, " id=", objectId);
    Tags.append(buf, " property=", objectProperty);
    Tags.append(buf, " scope=", objectScope);
    return buf.toString();
  }

  /////////////////////////////////////////////////////////////////////////
  // Object IMPLEMENTATION SUPPORT
  protected abstract String getTagName();

  final protected String className() {
    return this.getClass().getName();
  }

  protected static Logger getLogger() {
    return Tags.logger;
  }

  ////////////////////////////////////////////////////////////////////////
  // PROPERTIES
  final Class parentTagClass;
  final String defaultId;
  final Scope defaultScope;
  /**
   * Cleared by release; setPageContext must run before write, getAttribute, setAttribute or
   * removeAttribute.
   */
  PageContext pageContext;
  BodyContent bodyContent;
  Tag parentTag;
  /**
   * Set by the tag attribute setters; release does not reset these three.
   */
  String objectId;
  String objectProperty;
  Scope objectScope;
}
