/*
 * Contract for the loggers that LoggerService hands out. There is one method per level (info,
 * error, warn, debug, trace, fatal), each with and without a Throwable. A second set takes a long
 * id, which the implementations print in angle brackets. An implementation also needs a public
 * constructor taking a Class, because LoggerService creates loggers reflectively through that
 * constructor.
 */
package com.galvetia.smart.common.logging;

/**
 * <pre>
 * Logging interface
 * </pre>
 */
public interface ILogger {
	public void info(String message);
	public void info(String message, Throwable throwable);
	
	public void error(String message);
	public void error(String message, Throwable throwable);
	
	public void warn(String message);
	public void warn(String message, Throwable throwable);
	
	public void debug(String message);
	public void debug(String message, Throwable throwable);
	
	public void trace(String message);
	public void trace(String message, Throwable throwable);
	
	public void fatal(String message);
	public void fatal(String message, Throwable throwable);
	
	public void info(long id, String message);
	public void info(long id, String message, Throwable throwable);
	
	public void error(long id, String message);
	public void error(long id, String message, Throwable throwable);
	
	public void warn(long id, String message);
	public void warn(long id, String message, Throwable throwable);
	
	public void debug(long id, String message);
	public void debug(long id, String message, Throwable throwable);
	
	public void trace(long id, String message);
	public void trace(long id, String message, Throwable throwable);
	
	public void fatal(long id, String message);
	public void fatal(long id, String message, Throwable throwable);
	
	/**
	 * Implementations may ignore this, as ReloadableConsoleLogger does, when their level comes
	 * from elsewhere.
	 */
	public void setLoggingLevel(LogType type);
	public LogType getLoggingLevel();
}
