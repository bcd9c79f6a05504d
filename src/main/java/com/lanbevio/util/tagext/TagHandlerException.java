/*
 * Defines a JspTagException that carries a LanbevioException.Helper, which holds descriptive
 * properties and formats the printed and string forms. All constructors funnel into the
 * three-argument one; the ones that take a JspTag record that tag as the only property. The
 * property methods all delegate to the helper, and convert passes JspExceptions through unchanged
 * while wrapping anything else.
 */
package com.lanbevio.util.tagext;

import com.lanbevio.util.ExceptionWrapper;
import com.lanbevio.util.LanbevioException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.JspTag;

public class TagHandlerException extends JspTagException implements ExceptionWrapper {
  /**
   * Built once per instance in the constructor; all property state lives here rather than in the
   * exception.
   */
  private final LanbevioException.Helper helper;

  /** @see com.lanbevio.util.LanbevioException#LanbevioException(String) */
  public TagHandlerException(String message) {this(message, null, null);}

  /** @see com.lanbevio.util.LanbevioException#LanbevioException(Throwable) */
  public TagHandlerException(Throwable nestedException) {this(nestedException.getMessage(), nestedException, null);}

  /** @see com.lanbevio.util.LanbevioException#LanbevioException(String, Throwable)  */
  public TagHandlerException(String message, Throwable nestedException) {this(message, nestedException, null);}

  public TagHandlerException(JspTag source, String message) {
    this(message, null, new Object[]{source});
  }

  /**
   * nestedException must be non-null, because its message is read before delegating.
   */
  public TagHandlerException(JspTag source, Throwable nestedException) {
    this(nestedException.getMessage(), nestedException, new Object[]{source});
  }

  public TagHandlerException(JspTag source, String message, Throwable nestedException) {
    this(message, nestedException, new Object[]{source});
  }

  /**
   * A null properties array leaves the helper with no properties set.
   */
  public TagHandlerException(final String message, final Throwable nestedException, final Object[] properties) {
    // The nested exception is the cause of JspTagException and is handed to the helper too.
    super(message, nestedException);
    helper = LanbevioException.getHelper(this, nestedException);
    if(properties != null) helper.setProperties(properties);
  }

  /**
   * A JspTagException passed in comes back as the same object, and message and properties are then
   * ignored; an IOException, say, is wrapped with them.
   */
  public static JspException convert(Throwable nestedException, String message, Object[] properties) {
    if(nestedException instanceof JspException)
      return (JspException) nestedException;
    else
      return new TagHandlerException(message, nestedException, properties);
  }

  public LanbevioException.Helper getHelper() {return helper;}

  /** @see com.lanbevio.util.LanbevioException.Helper#setProperty(String, Object) */
  public void setProperty(String key, Object value) {helper.setProperty(key, value);}

  /** @see com.lanbevio.util.LanbevioException.Helper#setProperty(Object) */
  public void setProperty(Object property) {helper.setProperty(property);}

  /** @see com.lanbevio.util.LanbevioException.Helper#setProperties(Object[]) */
  public void setProperties(Object[] properties) {helper.setProperties(properties);}

  /** @see com.lanbevio.util.LanbevioException.Helper#hasProperties() */
  public boolean hasProperties() {return helper.hasProperties();}

  /** @see com.lanbevio.util.LanbevioException.Helper#getProperty(String) */
  public Object getProperty(String key) {return helper.getProperty(key);}

  /** @see com.lanbevio.util.LanbevioException.Helper#getProperty(Class) */
  public Object getProperty(Class clazz) {return helper.getProperty(clazz);}

  /** @see com.lanbevio.util.LanbevioException.Helper#getProperties() */
  public Map getProperties() {return helper.getProperties();}

  /**
   * @see com.lanbevio.util.LanbevioException.Helper#printStackTrace(ExceptionWrapper, java.io.PrintStream)
   */
  public final void printStackTrace() {LanbevioException.Helper.printStackTrace(this, System.err);}

  /**
   * @see com.lanbevio.util.LanbevioException.Helper#printStackTrace(ExceptionWrapper, java.io.PrintStream)
   */
  public final void printStackTrace(PrintStream printStream) {LanbevioException.Helper.printStackTrace(this, printStream);}

  /** Prints the stack trace followed by any descriptive properties. */
  public void printStackTrace(PrintWriter printWriter) {
    // Prints the trace first and the helper's properties after it.
    super.printStackTrace(printWriter);
    helper.printProperties(printWriter);
  }

  /**
   * Returns a String consisting of the exception name together with its message,
   * along with any descriptive properties or nested exception.
   *
   * @return {@inheritDoc}
   */
  public String toString() {return helper.toString(this);}
}
