package com.lanbevio.util;

import com.lanbevio.logging.JavaLogger;
import com.lanbevio.logging.Logger;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Binds a logger to one source class and method, so every call passes them on without the caller
 * repeating them.
 */
public abstract class MethodLogger implements Serializable {

    // VARIABLES

    String sourceClass;
    /**
     * Set by the subclass constructors and passed unchanged to every logging call.
     */
    String sourceMethod;

    // OPERATIONS

    /**
     * Returns a MethodLogger instance. The source class and method of the Logger instance are
     * set to those specified.
     * 
     * @param logger Logger to wrap.
     * @param sourceClass source class to log.
     * @param sourceMethod source method to log.
     *                
     * @return a MethodLogger instance.
     */
    public static final MethodLogger getLogger( Logger logger, String sourceClass, String sourceMethod) {
        // A JavaLogger is unwrapped, so calls go straight to its java.util.logging.Logger.
        if ( logger instanceof JavaLogger ) {
            return new Java( ((JavaLogger)logger).getLogger(), sourceClass, sourceMethod );
        }
        else {
            return new Lanbevio( logger, sourceClass, sourceMethod );
        }
    }

    /**
     * Returns a MethodLogger instance. The source class and method of the Logger instance are
     * set to those specified.
     * 
     * @param logger Logger to wrap.
     * @param sourceClass source class to log.
     * @param sourceMethod source method to log.
     * 
     * @return a MethodLogger instance.
     */
    public static final MethodLogger getLogger( java.util.logging.Logger logger, String sourceClass, String sourceMethod) {
        return new Java( logger, sourceClass, sourceMethod );
    }

    /**
     * Returns the underlying logger implementation.
     */
    public abstract Logger getLogger();

    /**
     * Returns the name of the method that is being logged.
     */
    public final String getMethodName() {
        return sourceMethod;
    }

    /**
     * Returns the name of the class that is being logged.
     */
    public final String getClassName() {
        return sourceClass;
    }

    /**
     * Logs a message.
     *
     * @param level One of the message level identifiers
     * @param msg The string message (or a key in the message catalog)
     */
    public abstract void log( Level level, String msg);

    /**
     * Logs a message with a single parameter.
     * 
     * @param level One of the message level identifiers
     * @param msg String to log
     * @param param1 parameter to the message.
     */
    public abstract void log( Level level, String msg, Object param1);

    /**
     * Logs a message with an array of parameters.
     * 
     * @param level One of the message level identifiers
     * @param msg String to log
     * @param params array of parameters to the message.
     */
    public abstract void log( Level level, String msg, Object[] params);

    /**
     * Logs a throwable.
     * 
     * @param level One of the message level identifiers
     * @param msg String to log
     * @param thrown throwable to be logged
     */
    public abstract void log( Level level, String msg, Throwable thrown);

    /**
     * Log a method entry and return this MethodLogger.
     */
    public abstract MethodLogger entering();

    /**
     * Log a method entry, with a single parameter, and return this MethodLogger.
     */
    public abstract MethodLogger entering( Object param1);

    /**
     * Log a method entry, with an array of parameters, and return this MethodLogger.
     */
    public abstract MethodLogger entering( Object [] params);

    /**
     * Log a method return. This is done with no argument. Use a separate log call to log 
     * significant results.
     */
    public abstract void exiting();

    /**
     * Log a method return, with result object.
     *
     * @param result  Object that is the result of the method.
     */
    public abstract void exiting( Object result);

    /**
     * Log throwing an exception.
     * A log call is made at level FINER with a message of THROW and the exception
     * as its parameter.
     *
     * @param thrown  exception that is being thrown out of the method
     */
    public abstract void throwing( Throwable thrown);

    /**
     * Logs a SEVERE level message.
     */
    public abstract void severe( String msg);

    /**
     * Logs a WARNING level message.
     */
    public abstract void warning( String msg);

    /**
     * Logs a INFO level message.
     */
    public abstract void info( String msg);

    /**
     * Logs a CONFIG level message.
     */
    public abstract void config( String msg);

    /**
     * Logs a FINE level message.
     */
    public abstract void fine( String msg);

    /**
     * Logs a FINER level message.
     */
    public abstract void finer( String msg);

    /**
     * Logs a FINEST level message.
     */
    public abstract void finest( String msg);

    /**
     * Returns true if the level specified is less than or equal to the
     * level set for the logger name specified.
     */
    public abstract boolean isLoggable( Level level);

    // IMPLEMENTATION

    private static class Lanbevio extends MethodLogger {

        final Logger logger;

        /**
         * Wraps a com.lanbevio.logging.Logger, forwarding each call with the stored class and
         * method names.
         */
        public Lanbevio( Logger logger, String sourceClass, String sourceMethod) {
            this.logger = logger;
            this.sourceClass = sourceClass;
            this.sourceMethod = sourceMethod;
        }

        public final Logger getLogger() {
            return logger;
        }

        public final void log( Level level, String msg) {
            logger.logp( level, sourceClass, sourceMethod, msg );
        }

        public final void log( Level level, String msg, Object param1) {
            logger.logp( level, sourceClass, sourceMethod, msg, param1 );
        }

        public final void log( Level level, String msg, Object[] params) {
            logger.logp( level, sourceClass, sourceMethod, msg, params );
        }

        public final void log( Level level, String msg, Throwable thrown) {
            logger.logp( level, sourceClass, sourceMethod, msg, thrown );
        }

        /**
         * Returns this, so a caller can obtain the logger and log entry in one expression.
         */
        public final MethodLogger entering() {
            logger.entering( sourceClass, sourceMethod );
            return this;
        }

        public final MethodLogger entering( Object param1) {
            logger.entering( sourceClass, sourceMethod, param1 );
            return this;
        }

        public final MethodLogger entering( Object[] params) {
            logger.entering( sourceClass, sourceMethod, params );
            return this;
        }

        public final void exiting() {
            logger.exiting( sourceClass, sourceMethod );
        }

        public final void exiting( Object result) {
            logger.exiting( sourceClass, sourceMethod, result );
        }

        public final void throwing( Throwable thrown) {
            // Casting to Object selects the single-parameter overload, so the throwable fills {0}
            // in the message instead of going through the Throwable overload.
            logger.logp( Level.FINER, sourceClass, sourceMethod, "THROW {0}", (Object) thrown );
        }

        public final void severe( String msg) {
            logger.logp( Level.SEVERE, sourceClass, sourceMethod, msg );
        }

        public final void warning( String msg) {
            logger.logp( Level.WARNING, sourceClass, sourceMethod, msg );
        }

        public final void info( String msg) {
            logger.logp( Level.INFO, sourceClass, sourceMethod, msg );
        }

        public final void config( String msg) {
            logger.logp( Level.CONFIG, sourceClass, sourceMethod, msg );
        }

        public final void fine( String msg) {
            logger.logp( Level.FINE, sourceClass, sourceMethod, msg );
        }

        public final void finer( String msg) {
            logger.logp( Level.FINER, sourceClass, sourceMethod, msg );
        }

        public final void finest( String msg) {
            logger.logp( Level.FINEST, sourceClass, sourceMethod, msg );
        }

        public final boolean isLoggable( Level level) {
            return logger.isLoggable( level );
        }

    }

    /**
     * Calls java.util.logging.Logger directly. getLogger hands it back through JavaLogger as a
     * com.lanbevio.logging.Logger.
     */
    private static class Java extends MethodLogger {

        final java.util.logging.Logger logger;

        public Java( java.util.logging.Logger logger, String sourceClass, String sourceMethod) {
            this.logger = logger;
            this.sourceClass = sourceClass;
            this.sourceMethod = sourceMethod;
        }

        public final Logger getLogger() {
            return JavaLogger.getLogger( logger );
        }

        public final void log( Level level, String msg) {
            // logp records the stored class and method names rather than a source inferred by the
            // logger.
            logger.logp( level, sourceClass, sourceMethod, msg );
        }

        public final void log( Level level, String msg, Object param1) {
            logger.logp( level, sourceClass, sourceMethod, msg, param1 );
        }

        public final void log( Level level, String msg, Object[] params) {
            logger.logp( level, sourceClass, sourceMethod, msg, params );
        }

        public final void log( Level level, String msg, Throwable thrown) {
            // The Throwable overload attaches the throwable to the log record as its thrown value.
            logger.logp( level, sourceClass, sourceMethod, msg, thrown );
        }

        public final MethodLogger entering() {
            // java.util.logging records this at FINER with the message ENTRY.
            logger.entering( sourceClass, sourceMethod );
            return this;
        }

        public final MethodLogger entering( Object param1) {
            logger.entering( sourceClass, sourceMethod, param1 );
            return this;
        }

        public final MethodLogger entering( Object[] params) {
            logger.entering( sourceClass, sourceMethod, params );
            return this;
        }

        public final void exiting() {
            // java.util.logging records this at FINER with the message RETURN.
            logger.exiting( sourceClass, sourceMethod );
        }

        public final void exiting( Object result) {
            logger.exiting( sourceClass, sourceMethod, result );
        }

        public final void throwing( Throwable thrown) {
            // logp with an Object parameter stores the throwable as the record's parameter, so it
            // shows in the formatted message, not as the record's thrown value.
            logger.logp( Level.FINER, sourceClass, sourceMethod, "THROW {0}", (Object) thrown );
        }

        public final void severe( String msg) {
            logger.logp( Level.SEVERE, sourceClass, sourceMethod, msg );
        }

        public final void warning( String msg) {
            logger.logp( Level.WARNING, sourceClass, sourceMethod, msg );
        }

        public final void info( String msg) {
            logger.logp( Level.INFO, sourceClass, sourceMethod, msg );
        }

        public final void config( String msg) {
            logger.logp( Level.CONFIG, sourceClass, sourceMethod, msg );
        }

        public final void fine( String msg) {
            logger.logp( Level.FINE, sourceClass, sourceMethod, msg );
        }

        public final void finer( String msg) {
            logger.logp( Level.FINER, sourceClass, sourceMethod, msg );
        }

        public final void finest( String msg) {
            logger.logp( Level.FINEST, sourceClass, sourceMethod, msg );
        }

        public final boolean isLoggable( Level level) {
            return logger.isLoggable( level );
        }

    }

}
