package com.lanbevio.util;

/**
 * Signals one of two loosely defined problem types whilst processing CLI parameters
 * using <code>CommandLine</code>.
 * <ol>
 * <li>A value was expected for a given switch but none was present
 * (e.g. in the case of a mandatory value)</li>
 * <li>An unprocessed CLI element is detected. This could correspond to an erroneous
 * switch or argument on the command line. In any case it has not been processed so
 * if its existence invalidates the command line then an exception should be thrown.</li>
 * </ol>
 */
public class CommandLineException extends Exception {

/**
 * Force a message
 */
   public CommandLineException(String msg) {
      // Only a message constructor exists, so every instance carries text naming the offending
      // switch or argument.
      super(msg);
   }
}
