/*
 * Starts one thread per worker listed in a worker property file whose path is the first
 * command-line argument. main resolves the path, and the constructor parses it into one Properties
 * object per worker before calling work. work loads each worker class by its "classname" property,
 * builds the worker by reflection, and starts it on its own thread. The static logger is set only
 * in main, yet the constructor and work both use it, so main must run before either.
 */
package com.lanbevio.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Driver that starts one thread per worker described in a worker property file.
 */
public class DefaultDriver implements Driver {
  /**
   * Stays null until main assigns it.
   */
  private static Logger logger = null;
  private Properties[] workerProperties = null;

  /**
   * Parses the worker property file and starts its workers.
   */
  protected DefaultDriver(String pathToFile) throws LanbevioException {
    final String METHOD = "DefaultDriver(String pathToFile)";
    
    try {
      logger.entering(getClass().getName(), METHOD);

	  workerProperties = WorkerPropertyFileParser.getInstance().parse(pathToFile);
	  
      work(workerProperties);
    } catch (LanbevioException e) {
      // The failure is logged and rethrown, so main exits with -1.
      logger.logp(Level.SEVERE, getClass().getName(), METHOD, e.getMessage());
      throw e;
    }
  }

  /**
   * @see com.lanbevio.util.Driver#work(Properties[] workerProperties)
   */
  public void work(Properties[] workerProperties) throws LanbevioException {
    final String METHOD = "work(Properties[] workerProperties)";
    
    try {
      logger.entering(getClass().getName(), METHOD);
      
      // A null or empty array is rejected before any class is loaded.
      if (workerProperties == null || workerProperties.length == 0) {
        throw new LanbevioException("No properties passed to work method");
      }
      for (int j = 0; j < workerProperties.length; j++) {
        // An unknown class name raises ClassNotFoundException, which the outer catch wraps in a
        // LanbevioException.
        Class workerClass = Class.forName(workerProperties[j].getProperty("classname"));  
        Worker worker = null;
        
        try {
          // passing a properties object to constructor
          Constructor constructor = workerClass.getConstructor(workerProperties[j].getClass());
          // The one-element array supplies the single constructor argument.
          worker = (Worker) constructor.newInstance(new Properties[]{workerProperties[j]});
        } catch (NoSuchMethodException e) {
          // instantiating, then calling set
          worker = (Worker) workerClass.newInstance();
          // Workers without a Properties constructor are built with the no-argument constructor,
          // then given their properties through setProperties.
          worker.setProperties(workerProperties[j]);
        } catch (InvocationTargetException e) {
          String message = "Worker constructor threw an exception";
          logger.logp(Level.SEVERE, getClass().getName(), METHOD, message);
          // Wraps the exception the worker constructor itself threw, not the reflection wrapper.
          throw new LanbevioException(message, e.getTargetException());
        }
        // The thread takes its name from the worker class name.
        Thread thread = new Thread(worker, workerProperties[j].getProperty("classname"));
        thread.start();
      }
    } catch (ClassCastException e) {
      // A class that does not implement Worker fails the cast and ends up here.
      String message = "Worker class MUST implement Worker - Hint: check worker class";
      logger.logp(Level.SEVERE, getClass().getName(), METHOD, message);
      throw new LanbevioException(message, e);
    } catch (java.lang.ClassNotFoundException e) { 
      String message = "Class not found - Hint: check properties file and/or classpath";
      logger.logp(Level.SEVERE, getClass().getName(), METHOD, message);
      throw new LanbevioException(message, e);
    } catch (java.lang.InstantiationException e) { 
      String message = "Class instantiation failure - Hint: check worker class";
      logger.logp(Level.SEVERE, getClass().getName(), METHOD, message);
      throw new LanbevioException(message, e);
    } catch (java.lang.IllegalAccessException e) { 
      String message = "Class constructor inaccessible - Hint: check worker class";
      logger.logp(Level.SEVERE, getClass().getName(), METHOD, message);
      throw new LanbevioException(message, e);
    }
  }

  public static void main(String[] args) {
    final String METHOD = "main(String[] args)";
    final String CLASSNAME = "com.lanbevio.util.DefaultDriver";
    
    String applicationName = System.getProperty("app.name");
    if (applicationName == null) applicationName = "DefaultDriver";
    
    try {
      logger = Logger.getLogger(METHOD);
    } catch (Exception e) {
      System.err.println("Error getting logger: " + e);
      System.exit(-1);
    }
    
    try {
      logger.entering(CLASSNAME, METHOD);
      
      // If there is no argument, indexing fails, and the catch below logs it and exits with -1.
      String path = args[0];
      // A URL such as "file:/opt/w.props" is reduced to its path part, "/opt/w.props".
      if (path.indexOf("file:/") > -1) {
        URL url    = new URL(path);
        path = url.getPath();
      }
      new DefaultDriver(path);
    } catch (Exception e) {
      logger.logp(Level.SEVERE, CLASSNAME, METHOD, e.getMessage());
      System.exit(-1);
    }
  }  
}
