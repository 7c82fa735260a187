/*
 * Resolves the home directory once, at class load, from system properties, preferring SMART2_HOME
 * over SMART_HOME and falling back to ".". It also holds the directory and file names that the
 * config and logging classes join onto that directory. The static block prints a one-line status
 * to standard output, tagged as an error when the "." fallback is in effect.
 */
package com.galvetia.smart.common;

/**
 * <pre>
 * Common settings of SMART, such as the home directory location.
 * </pre>
 */
public class Smart {
	public final static String KEY_HOME_DIR = "SMART_HOME";
	public final static String NEW_KEY_HOME_DIR = "SMART2_HOME";
	public final static String HOME_DIR;
	
	public final static String CONF_DIR_NAME = "conf";
	public final static String SERVER_DIR_NAME = "server";
	public final static String CONFIG_FILE_NAME = "smart.properties";
	
	public final static String KEY_NUM_OF_THREADS = "num.of.threads";
	
	static {
		if(System.getProperty(NEW_KEY_HOME_DIR) != null) {
			HOME_DIR = System.getProperty(NEW_KEY_HOME_DIR);
		} else if(System.getProperty(KEY_HOME_DIR) != null) {
			HOME_DIR = System.getProperty(KEY_HOME_DIR);
		} else {
			HOME_DIR = ".";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(" (").append(System.currentTimeMillis()).append(") ");
		sb.append("[thread-")
			.append(Thread.currentThread().getName())
			.append("-")
			.append(Thread.currentThread().getId())
		  .append("] ");
		sb.append(Smart.class.getSimpleName()).append(" - ");
		
		// The comparison ignores case, so a property set explicitly to "." is reported the same
		// way as a missing one.
		if(HOME_DIR == null || ".".equalsIgnoreCase(HOME_DIR)) {			
			// The tag is inserted at index 0 so that it comes before the timestamp and thread
			// prefix built above.
			sb.insert(0, "[ERROR]");
			sb.append("Cannot read SMART_HOME configuration.");
			System.out.println(sb.toString());
		} else {
			sb.insert(0, "[INFO] ");
			sb.append("SMART_HOME location : ").append(HOME_DIR);
			System.out.println(sb.toString());
		}
	}
}
