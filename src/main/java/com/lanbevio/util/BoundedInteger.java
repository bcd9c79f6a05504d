package com.lanbevio.util;

import java.io.Serializable;

/**
 * An immutable int checked at construction against inclusive bounds.
 */
public abstract class BoundedInteger implements Serializable, Mappable {

  private final static long serialVersionUID = 23000L;

  private final int value;
  private final int minValue;
  private final int maxValue;

  public BoundedInteger(int value, int minValue, int maxValue) throws NumberOutOfRangeException {
    this.maxValue = maxValue;
    this.minValue = minValue;
    this.value = value;

    // Runs after all three fields are assigned, because the check reads them.
    validate();
  }

  public BoundedInteger(String value, int minValue, int maxValue) throws NumberOutOfRangeException {
    this.maxValue = maxValue;
    this.minValue = minValue;

    try {
      this.value = Integer.parseInt(value);
    } catch(NumberFormatException nfe) {
      // A parse failure is reported as out of range. A null string also ends up here.
      throw new NumberOutOfRangeException("Not a valid value (" + value + ")");
    }

    validate();
  }

  /**
   * @return true if <code>object</code> is equivalant to this instance
   *   (if obj's value is the same as this's)
   * @param object
   */
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    } else if (null != object && getClass() == object.getClass()) {
      BoundedInteger theOtherObject = (BoundedInteger) object;
      return getValue() == theOtherObject.getValue();
    } else {
      return false;
    }
  }

  /**
   * @return the maximum value allowed for the value of this object.
   */
  public final int getMaxValue() {
    return maxValue;
  }

  /**
   * retrieve the minimum value this object may have
   */
  public final int getMinValue() {
    return minValue;
  }

  public final int getValue() {
    return value;
  }

  public String toString() {
    return String.valueOf(value);
  }

  public int hashCode() {
    // The value itself, consistent with equals.
    return value;
  }

  /**
   * @throws NumberOutOfRangeException if the value isn't in the allowed range.
   */
  private void validate() throws NumberOutOfRangeException{
    // If minValue is above maxValue, every value fails.
    if (value < minValue) {
      throw new NumberOutOfRangeException("Value too small (" + value + " < " + minValue + ")");
    }
    if (value > maxValue) {
      throw new NumberOutOfRangeException("Value too large (" + value + " > " + maxValue + ")");
    }
  }

  public final Object getKey() {
    return new Integer(value);
  }
}
