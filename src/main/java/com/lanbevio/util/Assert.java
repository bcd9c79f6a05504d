package com.lanbevio.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class provides utility methods to simplify checking assertions. The
 * API is loosely based on the Junit and Eclipse Assert classes.
 *
 */
public final class Assert {

  /**
   * Only static methods; no instances.
   */
  private Assert(){
    super();
  }

  /**
   * Assert that <code>expression</code> is <code>true</code>.
   *
   * @param expression          boolean expression
   * @param expressionString    expression as string
   * @throws AssertionFailedException if <code>expression</code>
   *                                                                                                              is <code>false</code>
   */
  public static final void assertTrue(boolean expression, String expressionString) throws AssertionFailedException {
    if (!expression) {
      throw new AssertionFailedException(expressionString);
    }
  }

  /**
   * Assert that <code>expression</code> is <code>false</code>.
   *
   * @param expression          boolean expression
   * @param expressionString    expression as string
   * @throws AssertionFailedException if <code>expression</code>
   *                                                  is <code>true</code>
   */
  public static final void assertFalse(boolean expression, String expressionString) throws AssertionFailedException {
    if (expression) {
      throw new AssertionFailedException(expressionString);
    }
  }

  /**
   * Assert that Object <code>object</code> is not null.
   *
   * @param object              object to compare with null
   * @throws AssertionFailedException if <code>object</code>
   *                                                 matches with null
   */
  public static final void assertNotNull(Object object) throws AssertionFailedException {
    if (object == null) {
      throw new AssertionFailedException("null value found");
    }
  }

  /**
   * Assert that Object <code>object</code> is not null.
   *
   * @param object              object to compare with null
   * @param expressionString    expression as string
   * @throws AssertionFailedException if <code>object</code>
   *                                                 matches with null
   */
  public static final void assertNotNull(Object object, String expressionString) throws AssertionFailedException{
    if (object == null) {
      throw new AssertionFailedException(expressionString);
    }
  }
  
  /**
   *    Assert that an object is null.
   *    
   *    @param obj        Object to check is null
   *    @throws           AssertionFailedException if object is not null
   */
  public static final void assertNull(Object obj) throws AssertionFailedException{
    // A null obj passes; anything else fails with the default message.
    assertNull(obj,"null value expected");
  }

  /**
   *    Assert that an object is null.
   *    
   *    @param obj        Object to check is null
   *    @throws           AssertionFailedException if object is not null
   */
  public static final void assertNull(Object obj, String msg) throws AssertionFailedException{
    if (obj != null) {
      throw new AssertionFailedException(msg);
    }
  }

  /**
   * Assert that the Object <code>actual</code> is equal to Object <code>expected</code>
   *
   * @param expected            expected object to match with <code>actual</code>
   * @param actual              actual object to compare with <code>expected</code>
   * @param messageString       message string
   * @throws AssertionFailedException if <code>expected</code> and
   *                                                 <code>actual</code> are not equal
   */
  public static final void assertEquals(Object expected, Object actual, String messageString) throws AssertionFailedException {
    // Checks identity first, so two nulls pass.
    if (expected == actual) {
      return;
    }
    // If exactly one side is null the check fails. Only expected.equals is called.
    if (expected != null && actual != null && expected.equals(actual)) {
      return;
    }
    // messageString may be null; the exception then uses "assertion failed".
    throw new AssertionFailedException(messageString, expected + " != " + actual);
  }

  /**
   * Assert that the Object <code>actual</code> is equal to Object <code>expected</code>
   *
   * @param expected      expected object to match with actual
   * @param actual                        record object to compare with object
   * @throws AssertionFailedException if object is not equal to value
   */
  public static final void assertEquals(Object expected, Object actual) throws AssertionFailedException{
    // Passes a null message, so failures read "assertion failed, a != b".
    assertEquals(expected,actual,null);
  }

  /**
   * Assert that the Object <code>actual</code> is same to Object <code>expected</code>
   *
   * @param expected      expected object to match with actual
   * @param actual        actual object to compare with <code>expected</code>
   * @param message       message string
   * @throws AssertionFailedException if <code>expected</code> and
   *                                                                                     <code>actual</code> are not equal
   */
  public static final void assertSame(Object expected, Object actual, String message) throws AssertionFailedException {
    // Compares identity, not equals: two distinct but equal strings fail.
    if (expected != actual) {
      throw new AssertionFailedException(message, expected + " != " + actual);
    }
  }

  /**
   * Assert that the Object <code>actual</code> is equal to Object <code>expected</code>
   *
   * @param expected      expected object to match with actual
   * @param actual        actual object to compare with <code>expected</code>
   * @throws AssertionFailedException if <code>expected</code> and
   *                                                                                     <code>actual</code> are not equal
   */
  public static final void assertSame(Object expected, Object actual) throws AssertionFailedException{
    assertSame(expected,actual,null);
  }

  /**
   * Assert that the long <code>actual</code> is equals to long <code>expected</code>
   *
   * @param expected            expected long value to match with actual
   * @param actual              actual long value to compare with <code>expected</code>
   * @param messageString       message string
   * @throws AssertionFailedException if <code>expected</code> does not
   *                                                 align with value
   */
  public static final void assertEquals(long expected, long actual, String messageString) throws AssertionFailedException {
    if (expected != actual) {
      throw new AssertionFailedException(messageString, expected + " != " + actual);
    }
  }
  /**
   * Assert that the long <code>actual</code> is equals to long <code>expected</code>
   *
   * @param expected                      expected long value to match with actual
   * @param actual                        actual long value to compare with expected
   * @throws AssertionFailedException if <code>expected</code> does not
   *                                                 align with value
   */
  public static final void assertEquals(long expected, long actual) throws AssertionFailedException{
    assertEquals(expected,actual,null);
  }
  /**
   * Assert that the double <code>actual</code> is less than a
   * margin of the double <code>expected</code>
   *
   * @param expected            expected double value to match within margin of actual
   * @param actual              actual double value to compare within margin of <code>expected</code>
   * @param margin              acceptable margin in difference between values
   * @param messageString       message string
   * @throws AssertionFailedException if <code>expected</code> does not
   *                                                  in acceptable margin with value
   */
  public static final void assertEquals(double expected, double actual, double margin, String messageString) throws AssertionFailedException {
    // The margin is inclusive: expected 1.0, actual 1.05, margin 0.05 passes. If either value is
    // NaN, both comparisons are false and the check passes.
    if (expected > actual + margin || expected < actual - margin) {
      throw new AssertionFailedException(messageString, expected + " != " + actual + " +/-" + margin);
    }
  }
  /**
   * Assert that the double <code>actual</code> is less than a
   * margin of the double <code>expected</code>
   *
   * @param expected      expected double value to match within margin of actual
   * @param actual        actual double value to compare within margin of expected
   * @param margin        acceptable margin in difference between values
   * @throws AssertionFailedException if <code>expected</code> does not
   *                                                                                     in acceptable margin with actual
   */
  public static final void assertEquals(double expected, double actual, double margin) throws AssertionFailedException{
    assertEquals(expected,actual,margin,null);
  }

  /**
   * Assert that the Collection <code>collection</code> does not contain null values
   * @param collection    collection for null values
   */
  public static final void assertNoNulls(Collection collection) throws AssertionFailedException{
    // A null collection fails with "null value found" before any element is checked.
    assertNotNull(collection);
    for (Iterator iter = collection.iterator();iter.hasNext();) {
      assertNotNull(iter.next(),"Collection contains null object");
    }
  }

  /**
   * Assert that the Object[] <code>array</code> does not contain null values
   * @param array    Array for null values
   */
  public static final void assertNoNulls(Object[] array) throws AssertionFailedException {
    // A null array fails with "null value found" before any element is checked.
    assertNotNull(array);
    for (int i=0;i<array.length;i++) {
      assertNotNull(array[i],"Array contains null object");
    }
  }

  /**
   * Assert that the Collection <code>collection</code> does only contain objects
   * matching the class or class hierarchy represented by the class object <code>clazz</code>
   * @param collection    collection to be checked
   * @param clazz         class to check contained objects against
   * @param includeNull   assert failure only if null is not allowed
   */
  public static final void assertType(Collection collection, Class clazz, boolean includeNull) throws AssertionFailedException{
    assertNotNull(collection);
    for (Iterator iter = collection.iterator();iter.hasNext();) {
      Object obj = iter.next();
      // isInstance is false for null, so null elements reach the inner branch; includeNull lets
      // them pass.
      if (!clazz.isInstance(obj)) {
        if (obj != null) {
          throw new AssertionFailedException("Collection of "+clazz.getName()+" contains object of type "+obj.getClass().getName());
        } else if (!includeNull) {
          throw new AssertionFailedException("Collection of "+clazz.getName()+" contains null object");
        }
      }
    }
  }


  /**
   * Assert that the boolean <code>expression</code> is a legal argument to a
   * function. Throws a {@link java.lang.IllegalArgumentException} iff
   * <code>expression</code> is <code>false</code>.
   *
   * @param expression          boolean expression
   * @param message             message describing error
   * @throws IllegalArgumentException iff
   *                                      <code>expression</code> is <code>false</code>
   */
  public static final void argument(boolean expression, String message) throws IllegalArgumentException {
    // Throws IllegalArgumentException rather than AssertionFailedException, so callers can tell
    // bad arguments apart from failed assertions.
    if (!expression) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Assert that <code>object</code> is not null. Throws a
   * {@link java.lang.NullPointerException} iff <code>object</code> is
   * <code>null</code>.
   *
   * @param object              object
   * @param message             message describing error
   * @throws NullPointerException iff <code>object</code> is null
   */
  public static final void object(Object object, String message) throws NullPointerException {
    // Throws NullPointerException with the given message. The AbstractPrincipal setters rely on
    // this.
    if (object == null) {
      throw new NullPointerException(message);
    }
  }

  /**
   * assert that <code>expression</code> is a legal state of the program
   * or object. Throws a {@link IllegalStateException} iff
   * <code>expression</code> is <code>false</code>.
   * @throws IllegalStateException iff
   *                               <code>expression</code> is
   *                               <code>false</code>
   */
  public static final void state(boolean expression, String message) throws IllegalStateException{
    // Throws IllegalStateException, not AssertionFailedException.
    if (!expression) {
      throw new IllegalStateException(message);
    }
  }

  /**
   * An exception is raised to indicate that a given method is not
   * supported, or unimplemented.
   * @param messageString       string describing the situation
   * @throws UnsupportedOperationException
   */
  public static final RuntimeException unsupported(String messageString) throws UnsupportedOperationException{
    // Always throws. The RuntimeException return type lets callers write "throw
    // Assert.unsupported(...)" so the compiler sees that branch end.
    throw new UnsupportedOperationException(messageString);
  }

  /**
   * An exception is raised to indicate that a given situation should
   * not have occurred.
   *
   * @throws ImpossibleException always
   * @param e - the unexpected exception.
   */
  public static final RuntimeException impossible(Exception e) throws ImpossibleException{
    // Always throws; it is written for use as "throw Assert.impossible(e)" in the same way.
    throw new ImpossibleException(e);
  }

  /**
   * An exception to signify a failure has occurred
   * @param messageString       detail message describing exception
   * @throws AssertionFailedException
   */
  public static final RuntimeException fail(String messageString) throws AssertionFailedException{
    // Always throws; it is written for use as "throw Assert.fail(msg)" in the same way.
    throw new AssertionFailedException(messageString);
  }
}
