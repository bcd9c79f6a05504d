package com.lanbevio.util.tagext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.JspTag;

/**
 * Base class for simple tags with optional body.
 */
public abstract class SimpleTagHandler implements javax.servlet.jsp.tagext.SimpleTag {
  /**
   * The container supplies the context, body and parent before calling doTag.
   */
  private javax.servlet.jsp.JspContext _context;
  private JspFragment _body;
  private JspTag _parent;

  /*---------------- Implementation: javax.servlet.jsp.tagext.SimpleTag ----------------*/

  public void setJspContext(javax.servlet.jsp.JspContext context) {
    this._context = context;
  }

  protected final javax.servlet.jsp.JspContext getTagContext() {
    return _context;
  }

  public void setJspBody(JspFragment body) {
    this._body = body;
  }

  protected final JspFragment getTagBody() {
    return _body;
  }

  public void setParent(JspTag parent) {
    this._parent = parent;
  }

  public final JspTag getParent() {
    return _parent;
  }

  protected boolean evaluateBody() throws javax.servlet.jsp.JspException {
    // By default the body runs only when a fragment was supplied.
    return _body != null;
  }

  public void doTag() throws javax.servlet.jsp.JspException, IOException {
    getLogger().entering(className(), "doTag", this);
    // Subclasses control output by overriding evaluateBody rather than doTag.
    if(evaluateBody()) writeTagBody();
  }

  protected abstract String getTagName();

  /**
   * Writes the specified String to the page output.
   * @param string The String to write.
   * @throws javax.servlet.jsp.JspException
   */
  protected final void write(String string) throws javax.servlet.jsp.JspException {
    try {
      // An IOException is wrapped as a TagHandlerException naming this tag, and the message
      // includes the text that failed.
      _context.getOut().print(string);
      getLogger().logp(Level.FINEST, className(), "write", "Output \"{0}\"", string);
    }
    catch(IOException e) {
      final String message = "Error writing page content: " + string;
      getLogger().logp(Level.WARNING, className(), "write", message, e);
      throw new TagHandlerException(this, message, e);
    }
  }

  /** Invokes the tag body fragment, writing it to the page output. */
  protected final boolean writeTagBody() throws javax.servlet.jsp.JspException, IOException {
    // Returns false when there is no fragment, without writing anything.
    if(_body == null) {
      getLogger().logp(Level.FINEST, className(), "writeTagBody", "No body fragment");
      return false;
    }
    else {
      getLogger().logp(Level.FINEST, className(), "writeTagBody", "Invoking body fragment");
      _body.invoke(_context.getOut());
      return true;
    }
  }

  /**
   * Attempts to retrieve the named attribute from the specified scope, or any scope if Scope.ANY.
   * This will return a null reference if the attribute is not found in any scope.
   *
   * @param scope See the Scope constants.
   * Specify Scope.ANY if you don't know or care in which scope the attribute is stored.
   * @param name The name of the attribute being sought (e.g. the value of the <tt>var</tt>
   * of a <tt>set</tt> tag.
   * @return Returns the named attribute; or null if the attribute was not found.
   */
  protected final Object getAttribute(Scope scope, String name) {
    // ANY searches page, request, session and application in turn. Other scopes read only their
    // own PageContext scope.
    return scope.equals(Scope.ANY) ? _context.findAttribute(name) : _context.getAttribute(name, scope.intValue());
  }

  /**
   * Sets the named attribute in the specified scope.
   *
   * @param scope See the Scope constants.
   * @param name The name of the attribute being set (e.g. the value of the <tt>var</tt>
   * of a <tt>set</tt> tag.
   * @param attribute The attribute value to store.
   */
  protected final void setAttribute(Scope scope, String name, Object attribute) {
    // Needs a concrete scope, since ANY (0) is not a JSP scope constant.
    _context.setAttribute(name, attribute, scope.intValue());
  }

  /**
   * Removes the named attribute from the specified scope.
   * @param scope The Scope from which to remove the attribute.
   * @param name The name of the attribute to remove.
   */
  protected final void removeAttribute(Scope scope, String name) {_context.removeAttribute(name, scope.intValue());}

  /*---------------- Methods: Logging ----------------*/

  protected static Logger getLogger() {return Tags.logger;}

  /**
   * Uses the runtime class, so log records name the concrete subclass.
   */
  protected final String className() {return getClass().getName();}

  /*---------------- Methods: overrides java.lang.Object ----------------*/

  public String toString() {return getTagName();}
}
