package com.lanbevio.util;

/**
 * Exceptions involving length of fields passed as strings.
 * 
 */
public class IncorrectFieldLengthException extends ValidationException
{

  /**
   * A ValidationException for string fields of the wrong length; the constructors only delegate.
   */
  public IncorrectFieldLengthException()
  {
    super();
  }

  public IncorrectFieldLengthException(String message)
  {
    super(message);
  }

  public IncorrectFieldLengthException(String message, Exception e)
  {
    super(message, e);
  }

}
