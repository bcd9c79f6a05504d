package com.lanbevio.util;

import java.util.Properties;

/**
 * Starts the workers described by the given property sets.
 */
public interface Driver {

  /**
   * Each element describes one worker. DefaultDriver throws when the array is null or empty.
   */
  public abstract void work(Properties[] properties) throws LanbevioException;
}
