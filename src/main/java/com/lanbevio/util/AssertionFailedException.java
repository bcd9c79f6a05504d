package com.lanbevio.util;

/**
 * A runtime exception indicating failure of an assert
 *
 * @see Assert
 */
class AssertionFailedException extends LanbevioRuntimeException {

  /**
   *
   * @param messageString       detail message describing exceptional situation
   */
  public AssertionFailedException(String messageString) {
    // Package-private. Code outside this package cannot name this class and must catch a
    // supertype.
    super(constructMessage(messageString,null));
  }

  /**
   *
   * @param messageString       detail message describing exceptional situation
   * @param expressionString    expression being evaluated
   */
  public AssertionFailedException(String messageString, String expressionString) {
    super(constructMessage(messageString,expressionString));
  }

  /**
   * Construct the exception message from the detail message
   * @param messageString       detail message describing exceptional situation
   * @param expressionString    expression being evaluated
   * @return                    string describing exceptional situation
   */
  private static String constructMessage(String messageString, String expressionString) {
    // A null message becomes "assertion failed", so the text is never null.
    if (messageString == null) {
      messageString = "assertion failed";
    }

    if (expressionString != null) {
      // Example: "x", "1 != 2" gives "x, 1 != 2".
      return messageString + ", " + expressionString;
    } else {
      return messageString;
    }
  }
}
