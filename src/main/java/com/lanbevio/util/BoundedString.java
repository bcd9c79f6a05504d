package com.lanbevio.util;

import java.io.Serializable;

/**
 * The intention here is to create a base class for Strings that need to be length
 * bound, and want to have a single place for that logic to reside. It has its uses.
 *
 */
public abstract class BoundedString implements Serializable, Mappable {

  private final static long serialVersionUID = 23000L;

  private final String theString;
  private final int minLength;
  private final int maxLength;

  /**
   * Constructor which allows the subclass to specify a maximum length for
   * the String and to leave the minimum length unspecified.
   *
   * @param maxLength
   */
  protected BoundedString(int maxLength) {
    // Zero means no lower bound; validate skips non-positive bounds.
    this(0, maxLength);
  }

  /**
   * Constructor allowing minimum and maximum length expectations for the String to be
   * configured by the subclass.
   *
   * @param minLength the minumum length this object can be
   * @param maxLength the maximum length this object can be
   */
  protected BoundedString(int minLength, int maxLength) {
    this.maxLength = maxLength;
    this.minLength = minLength;
    // These constructors do not validate, so the string is null whatever allowNulls returns.
    theString = null;
  }

  /**
   * Constructor which allows both the string and its maximum length to be
   * configured by the subclass. See also the other constructor for a
   * version which allows both the minimum and maximum lengths to be configured.
   *
   * @param theString
   * @param maxLength
   */
  protected BoundedString(String theString, int maxLength) throws IncorrectFieldLengthException{
    this(theString, 0, maxLength);
  }

  /**
   * Constructor with minimum and maximum length expectations configured
   * by the subclass and the string specified at construction.
   * @param theString the text this object is to have
   * @param minLength minimum length allowed for this object
   * @param maxLength maximum length allowed for this object
   */
  protected BoundedString(String theString, int minLength, int maxLength) throws IncorrectFieldLengthException{
    this.maxLength = maxLength;
    this.minLength = minLength;
    this.theString = theString;
    // Runs in the constructor and calls allowNulls, which can be overridden. An override must not
    // rely on subclass fields, which are not yet assigned at this point.
    validate();
  }

  /**
   * @return true if <code>object</code> is equivalant to this instance
   *   (if <code>object</code>'s value is the same as this's)
   * @param object
   */
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    } else if (null != object && getClass() == object.getClass()) {
      BoundedString theOtherObject = (BoundedString) object;
      // Compares the strings only; the bounds are ignored, and the class must match exactly.
      return ObjectUtils.equals(getString(), theOtherObject.getString());
    } else {
      return false;
    }
  }

  /**
   * @return the maximum length allowed for any string value of this object.
   */
  public final int getMaxLength() {
    return maxLength;
  }

  /**
   * retrieve the minimum length allowed for objects of this type.
   */
  public final int getMinLength() {
    return minLength;
  }

  /**
   * @return the length of the string referenced by this object
   */
  public final int length() {
    // A missing string counts as length 0, following any isNull override.
    return isNull() ? 0 : getString().length();
  }

  public final String getString() {
    return theString;
  }

  public String toString() {
    // Gives "null" when no string is set.
    return String.valueOf(theString);
  }

  public int hashCode() {
    return ObjectUtils.getHashCode(theString);
  }

  /**
   * @throws IncorrectFieldLengthException if <code>theString</code> is outside
   * the allowed length bounds, or is null where nulls are not allowed.
   */
  private void validate() throws IncorrectFieldLengthException{
    if (null != theString) {
      final int sLen = theString.length();
      // A bound of 0 or less switches that check off. Example: maxLength 10 rejects an
      // 11-character string.
      if (0 < maxLength && sLen > maxLength) {
        throw new IncorrectFieldLengthException("Field is too long in class " + getClass().getName() +
                                                " Value: " + theString + ", MaxLength: " + maxLength);
      }
      // Lengths are counted in UTF-16 chars, as String.length counts them.
      if (0 < minLength && sLen < minLength) {
        throw new IncorrectFieldLengthException("Field is too short in class " + getClass().getName() +
                                                " Value: " + theString + ", MinLength: " + minLength);
      }
    } else if (!allowNulls()) {
      throw new IncorrectFieldLengthException("Field is null where it is not permitted in class " +
                                              getClass().getName());
    }
  }

  /**
   * @return the String of this object, or null if this object has not
   * been set
   * @param boundedString
   */
  public static String getStringOrNull(BoundedString boundedString) {
    return null != boundedString ? boundedString.getString() : null;
  }

  /**
   * @return the String of this object, or the empty string ("") if this
   *      object has not been set
   */
  public static String getStringOrEmpty(BoundedString boundedString) {
    // Uses the static isNull, so an isNull override in a subclass also yields "".
    return isNull(boundedString) ? "" : boundedString.getString();
  }

  /**
   * Is the BoundedString null, or without a string value?
   */
  public static boolean isNull(final BoundedString boundedString) {
    return null == boundedString || boundedString.isNull();
  }

  // implement Mappable
  public final Object getKey() {
    // May be null for instances made by the length-only constructors.
    return getString();
  }

  /**
   * Subclasses may widen what counts as unset. length, the static isNull and getStringOrEmpty all
   * follow it.
   */
  protected boolean isNull() {
    return null == getString();
  }

  /**
   * With false, constructing with a null string throws IncorrectFieldLengthException unless a
   * subclass overrides this.
   */
  protected boolean allowNulls() {
    return false;
  }

}
