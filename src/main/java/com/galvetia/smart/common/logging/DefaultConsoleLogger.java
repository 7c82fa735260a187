/*
 * Console logger whose threshold is held per instance. Each level method compares that number with
 * the type's number and, when it is at least as large, builds a line and prints it to the type's
 * stream. A line holds the type tag, a timestamp, the thread name and id, the simple class name
 * and the message. With a throwable, it adds the exception class, its message and one tab-indented
 * line per stack frame. The trace methods and every overload taking an id skip the threshold check
 * and always print.
 */
package com.galvetia.smart.common.logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * Log implementation of SMART server ( ConsoleLogger for debugging )
 * </pre>
 */
public class DefaultConsoleLogger implements ILogger {
	/**
	 * Two-digit year, month, day, then hours, minutes, seconds and milliseconds after a colon.
	 */
	private static final String DATE_PATTERN = "yyMMdd HHmmss:SSS";
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is shared by every logger, so it is
	 * used under its own lock.
	 */
	private static final SimpleDateFormat DATE_FORMAT;
	static {
		DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
	}
	
	private String className;
	/**
	 * Numeric threshold compared with LogType.getLevel(); loggingLevel holds the matching type,
	 * and both setters update the two together.
	 */
	private int level;
	
	private LogType loggingLevel;
	
	public DefaultConsoleLogger(Class<?> clzz) {
		this.className = clzz.getSimpleName();
		// Starts at WARN (2), so FATAL, ERROR and WARN print while INFO and DEBUG are dropped
		// until the level is raised.
		this.level = LogType.WARN.getLevel();
		this.loggingLevel = LogType.WARN;
	}
	
	/**
	 * Sets the logging level of current Logger
	 * Higher the level number, the more messages are logged
	 * 
	 * @param level
	 *            highest level number to accept
	 */
	public void setLoggingLevel(int level) {
		this.level = level;
		// LogType.valueOf returns DEBUG for numbers no type uses, while level keeps the raw
		// number. For example, setLoggingLevel(9) lets every type through, yet getLoggingLevel
		// reports DEBUG.
		this.loggingLevel = LogType.valueOf(level);
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public void error(String message) {
		// ERROR is 1, so with the default threshold of 2 the check 2 >= 1 passes and the message
		// prints.
		if(this.level >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, message);
		}
	}
	
	public void error(String message, Throwable throwable) {
		if(this.level >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, message, throwable);
		}
	}
	
	public void info(String message) {
		// INFO is 3, so it is skipped at the default threshold of 2.
		if(this.level >= LogType.INFO.getLevel()) {			
			log(LogType.INFO, message);
		}
	}
	
	public void info(String message, Throwable throwable) {
		if(this.level >= LogType.INFO.getLevel()) {
			log(LogType.INFO, message, throwable);
		}
	}
	
	public void warn(String message) {
		if(this.level >= LogType.WARN.getLevel()) {
			log(LogType.WARN, message);
		}
	}
	
	public void warn(String message, Throwable throwable) {
		if(this.level >= LogType.WARN.getLevel()) {
			log(LogType.WARN, message, throwable);
		}
	}
	
	public void debug(String message) {
		// DEBUG is 4 and needs a threshold of 4 or more.
		if(this.level >= LogType.DEBUG.getLevel()) {
			log(LogType.DEBUG, message);
			
		}
	}
	
	public void debug(String message, Throwable throwable) {
		if(this.level >= LogType.DEBUG.getLevel()) {	
			log(LogType.DEBUG, message, throwable);
		}
	}
	
	public void fatal(String message) {
		// FATAL is 0, so it prints at any threshold that is not negative.
		if(this.level >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, message);
		}
	}
	
	public void fatal(String message, Throwable throwable) {
		if(this.level >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, message, throwable);
		}
	}
	
	public void trace(String message) {
		// No threshold check, so trace output appears whatever the level.
		log(LogType.TRACE, message);
	}
	
	public void trace(String message, Throwable throwable) {
		log(LogType.TRACE, message, throwable);
	}
	
	
	
	public void info(long id, String message) {
		// The id overloads go straight to log and print at every level.
		log(LogType.INFO, id, message);
	}
	
	public void info(long id, String message, Throwable throwable) {
		log(LogType.INFO, id, message, throwable);
	}
	
	public void error(long id, String message) {
		log(LogType.ERROR, id, message);
	}
	
	public void error(long id, String message, Throwable throwable) {
		log(LogType.ERROR, id, message, throwable);
	}
	
	public void warn(long id, String message) {
		log(LogType.WARN, id, message);
	}
	
	public void warn(long id, String message, Throwable throwable) {
		log(LogType.WARN, id, message, throwable);
	}
	
	public void debug(long id, String message) {
		log(LogType.DEBUG, id, message);
	}
	
	public void debug(long id, String message, Throwable throwable) {
		log(LogType.DEBUG, id, message, throwable);
	}
	
	public void trace(long id, String message) {
		log(LogType.TRACE, id, message);
	}
	
	public void trace(long id, String message, Throwable throwable) {
		log(LogType.TRACE, id, message, throwable);
	}
	
	public void fatal(long id, String message) {
		log(LogType.FATAL, id, message);
	}
	
	public void fatal(long id, String message, Throwable throwable) {
		log(LogType.FATAL, id, message, throwable);
	}
	
	
	
	private void log(LogType type, String message) {
		// buildMessage returns a StringBuilder, so this call resolves to log(LogType,
		// StringBuilder) rather than back to this String overload.
		log(type, buildMessage(type.getName(), message));
	}

	private void log(LogType type, long id, String message) {
		log(type, buildMessage(type.getName(), id, message));
	}
	
	private void log(LogType type, String message, Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(buildMessage(type.getName(), message)).append("\n");
		// A null throwable message prints as "null". Only this throwable's own frames are written
		// below; causes are not printed.
		sb.append(throwable.getClass().getName()).append(": ").append(throwable.getMessage()).append("\n");
		
		StackTraceElement[] elements = throwable.getStackTrace();
		
		for(StackTraceElement element : elements) {
			sb.append("\t").append(element.toString()).append("\n");
		}
		
		log(type, sb);
	}

	private void log(LogType type, long id, String message, Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(buildMessage(type.getName(), id, message)).append("\n");
		sb.append(throwable.getClass().getName()).append(": ").append(throwable.getMessage()).append("\n");
		
		StackTraceElement[] elements = throwable.getStackTrace();
		
		for(StackTraceElement element : elements) {
			sb.append("\t").append(element.toString()).append("\n");
		}
		
		log(type, sb);
	}
	
	private void log(LogType type, StringBuilder sb) {
		// The type decides the stream: ERROR and FATAL go to System.err, the rest to System.out.
		type.getPrintStream().println(sb);
	}
	
	private StringBuilder buildMessage(final String logType, final String message) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(logType).append(" ");
		sb.append(timestamp()).append(" ");
		// StringUtils.left keeps at most 15 characters, so "pool-1-thread-12" is written as
		// "pool-1-thread-1".
		sb.append("[thread-")
			.append(StringUtils.left(Thread.currentThread().getName(), 15))
			.append("-")
			.append(Thread.currentThread().getId())
		  .append("] ");
		sb.append(getClassName()).append(" - ");
		sb.append(message);
		
		return sb;
	}
	
	private StringBuilder buildMessage(final String logType, long id, final String message) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(logType).append(" ");
		sb.append(timestamp()).append(" ");
		// The id sits in angle brackets directly against the thread bracket. In this form the
		// thread name is cut to 5 characters, so "pool-1-thread-12" becomes "pool-".
		sb.append("<").append(id).append(">");
		sb.append("[thread-")
			.append(StringUtils.left(Thread.currentThread().getName(), 5))
			.append("-")
			.append(Thread.currentThread().getId())
		  .append("] ");
		sb.append(getClassName()).append(" - ");
		sb.append(message);
		
		return sb;
	}
	
	private String timestamp() {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(Calendar.getInstance().getTime());
		}
	}

	@Override
	public void setLoggingLevel(LogType type) {
		// Unlike the int overload there is no lookup, so the number always matches the stored
		// type.
		this.level = type.getLevel();
		this.loggingLevel = type;
	}

	@Override
	public LogType getLoggingLevel() {
		return this.loggingLevel;
	}
}
