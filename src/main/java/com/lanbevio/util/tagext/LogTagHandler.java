/*
 * Implements the util:log tag, which logs the tag's trimmed body text when the tag closes. Info
 * checks attribute combinations at translation time, and setLevel and setException hold the
 * options. doEndTag logs at the chosen level, giving the request URI (or the servlet name outside
 * HTTP) as the source class and "service" as the method, with either the exception or the object
 * named by id attached.
 */
package com.lanbevio.util.tagext;

import com.lanbevio.util.StringUtils;

import java.util.Collection;
import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.TagData;

/**
 * Implementation of the <tt>util:log</tt> tag.
 */
public class LogTagHandler extends AbstractTagHandler implements BodyTag {
  public static class Info extends AbstractTagHandler.Info {
    /**
     * Allowed values for the optional 'level' attribute.
     */
    private final static Object[] LOG_LEVELS = new Object[]{Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST};

    protected void validate(TagData tagData, Collection messages) {
      // An 'exception' attribute must be an expression and excludes 'id' and 'property', because
      // doEndTag attaches either the exception or the id object, never both.
      if(hasAttribute(tagData, "exception")) {
        validate(tagData, messages, isExpression(tagData, "exception"), "'exception' attribute must be an expression of type Throwable");

        String msg = "'exception' attribute cannot be used with 'id' or 'property'";
        validate(tagData, messages, !hasAttribute(tagData, "id") && !hasAttribute(tagData, "property"), msg);
      }
      else if(hasAttribute(tagData, "property")) {
        validate(tagData, messages, hasAttribute(tagData, "id"), "'property' attribute requires 'id' to be specified");
      }
      validateOptionalAttribute(tagData, messages, "level", LOG_LEVELS);
      super.validate(tagData, messages);
    }
  } // end of Info

  /** The default Java Logging API level at which to log content. */
  private final static Level DEFAULT_LEVEL = Level.FINER;
  /** The Java Logging API level at which to log content. */
  private Level level = DEFAULT_LEVEL;
  private Throwable exception;


  protected String getTagName() {return "util:log";}

  public String getId() {return super.getId();}

  public String getProperty() {return super.getProperty();}

  public String getScope() {return super.getScope();}

  public final void setLevel(String level) throws JspTagException {
    try {
      // A null level restores the FINER default instead of failing; names such as "WARNING" go
      // through Level.parse.
      this.level = level != null ? Level.parse(level) : DEFAULT_LEVEL;
    }
    catch(IllegalArgumentException e) {
      final String message = "Unrecognised logging level";
      getLogger().logp(Level.WARNING, className(), "setLevel", message, e);
      // An unknown name is logged and rethrown as a TagHandlerException, a JspTagException, which
      // matches the declared throws clause.
      throw new TagHandlerException(message, e);
    }
  }

  public final String getLevel() {return level.toString();}

  public final void setException(Throwable e) {exception = e;}

  public final Throwable getException() {return exception;}

  /** Executes the log statement. */
  public int doEndTag() throws JspException {
    final String message = getTagBody() != null ? getTagBody().getString().trim() : null;

    // With an exception, an empty body is logged as "EXCEPTION". Otherwise a missing body becomes
    // the pattern "{0}", so only the id object is logged, and a given body may refer to that
    // object as {0}.
    if(exception != null)
      getLogger().logp(level, getJspName(), "service", StringUtils.isNonEmpty(message) ? message : "EXCEPTION", exception);
    else
      getLogger().logp(level, getJspName(), "service", message != null ? message : "{0}", objectId != null ? getObject() : null);

    return EVAL_PAGE;
  }

  private String getJspName() {
    ServletRequest servletRequest = getTagContext().getRequest();
    return servletRequest instanceof HttpServletRequest ? ((HttpServletRequest) servletRequest).getRequestURI() : getTagContext().getServletConfig().getServletName();
  }

  /**
   * Always evaluates the body so its text is there for doEndTag to read.
   */
  protected boolean evaluateBody() throws JspException {return true;}

  public String toString() {
    StringBuffer buffer = new StringBuffer(super.toString());
    Tags.append(buffer, " level=", level);
    Tags.append(buffer, " exception=", exception);
    return buffer.toString();
  }
}
