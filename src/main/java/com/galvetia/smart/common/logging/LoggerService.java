/*
 * Reads logging.properties from conf/server under the home directory once, at class load. LEVEL
 * defaults to WARN's 2 and LOGGER names the logger class, defaulting to DefaultConsoleLogger.
 * getLogger creates that class reflectively and gives it the startup level. getCurrentLevel asks
 * the configuration again on each call, so with the file-changed strategy it follows edits to the
 * file. If loading throws, both values fall back to their defaults and the error and its trace go
 * to standard output.
 */
package com.galvetia.smart.common.logging;

import com.galvetia.smart.common.Smart;

import java.io.File;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * <pre>
 * Framework for logging of SMART.
 * By default, it loads logging.properties file at startup time
 * and reloads it when the file changes.
 * 
 * So you can change your logging level in runtime.
 * </pre>
 */
public class LoggerService {
	private final static String CONFIG_FILE = Smart.HOME_DIR + File.separator +
			Smart.CONF_DIR_NAME + File.separator +
			Smart.SERVER_DIR_NAME + File.separator +
			"logging.properties";
	
	private static LoggerService INSTANCE = new LoggerService();
	
	private static int level;
	private static String loggerClassName;
	/**
	 * If load throws, this still holds the empty configuration assigned at the start of the try
	 * block, so getCurrentLevel then returns the WARN default instead of failing.
	 */
	private static PropertiesConfiguration configuration = null;
	
	static {
		StringBuilder sb = new StringBuilder();
		
		sb.append(" (").append(System.currentTimeMillis()).append(") ");
		sb.append("[thread-")
			.append(Thread.currentThread().getName())
			.append("-")
			.append(Thread.currentThread().getId())
		  .append("] ");
		sb.append(Smart.class.getSimpleName()).append(" - ");
		
		try {
			configuration = new PropertiesConfiguration();
			configuration.load(CONFIG_FILE);
			configuration.setReloadingStrategy(new FileChangedReloadingStrategy());
			
			// Read only once; later edits reach getCurrentLevel but not the thresholds of loggers
			// already built by getLogger.
			level = configuration.getInt("LEVEL", LogType.WARN.getLevel());
			loggerClassName = configuration.getString("LOGGER", "com.galvetia.smart.common.logging.DefaultConsoleLogger");
			
			sb.insert(0, "[INFO] ");
			sb.append("Logging Level : ").append(level);
			sb.append(", Logger : ").append(loggerClassName);
			System.out.println(sb.toString());
		} catch(Exception e) {
			sb.insert(0, "[ERROR]");
			sb.append("Failed to read a log properties > ").append(CONFIG_FILE);
			System.out.println(sb.toString());
			e.printStackTrace(System.out);
			
			level = LogType.WARN.getLevel();
			loggerClassName = "com.galvetia.smart.common.logging.DefaultConsoleLogger";
		}
	}
	
	private LoggerService() {}
	
	public static LoggerService getInstance() {
		return INSTANCE;
	}
	
	public static ILogger getLogger(Class<?> clzz) {
		ILogger logger;
		
		try {
			// Needs a public constructor taking a Class. A missing class, a missing constructor or
			// a class that is not an ILogger all land in the catch, which returns a
			// DefaultConsoleLogger left at its own WARN threshold rather than the configured
			// level.
			logger = (ILogger)Class.forName(loggerClassName).getDeclaredConstructor(Class.class).newInstance(clzz);
			// For ReloadableConsoleLogger this call has no effect, since that logger reads the
			// level on every call.
			logger.setLoggingLevel(LogType.valueOf(level));
		} catch(Exception e) {
			logger = new DefaultConsoleLogger(clzz);
		}
		
		return logger;
	}
	
	public static int getCurrentLevel() {
		// Each call goes through the configuration, whose file-changed strategy reloads
		// logging.properties once it has been modified.
		return configuration.getInt("LEVEL", LogType.WARN.getLevel());
	}
}
