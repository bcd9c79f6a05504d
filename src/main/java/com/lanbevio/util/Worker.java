/*
 * Runnable task carrying a Properties configuration through setProperties and getProperties.
 */
package com.lanbevio.util;

import java.util.Properties;

public interface Worker extends Runnable {

	public void setProperties(Properties props);
	
	public Properties getProperties();
}
