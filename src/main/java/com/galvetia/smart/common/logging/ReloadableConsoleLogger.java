/*
 * Console logger with no threshold of its own. Every method asks LoggerService.getCurrentLevel for
 * the level in effect and prints only when that is at least the method's type number, so editing
 * LEVEL changes output without building new loggers. Unlike DefaultConsoleLogger, the trace
 * methods and the id overloads are level-checked too. Lines have the same layout, except that the
 * thread bracket drops the "thread-" prefix and both forms cut the name to 15 characters. Setting
 * a level does nothing; getLoggingLevel maps the current number back to a type.
 */
package com.galvetia.smart.common.logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * Logger implementation that reads the logging level on every call.
 * You can control logging level on runtime by editing file 
 *  $SMART_HOME/conf/server/logging.properties
 * </pre>
 */
public class ReloadableConsoleLogger implements ILogger {

	/**
	 * Shared across threads like the one in DefaultConsoleLogger, so it is used under its own lock.
	 */
	private static final String DATE_PATTERN = "yyMMdd HHmmss:SSS";
	private static final SimpleDateFormat DATE_FORMAT;
	static {
		DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
	}
	
	/**
	 * The only per-instance state, so every instance shares its level through LoggerService.
	 */
	private String className;
	
	public ReloadableConsoleLogger(Class<?> clzz) {
		this.className = clzz.getSimpleName();
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public void error(String message) {
		// The level is read on each call. For example, with LEVEL=2, ERROR (1) prints while INFO
		// (3) is skipped.
		if(LoggerService.getCurrentLevel() >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, message);
		}
	}
	
	public void error(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, message, throwable);
		}
	}
	
	public void info(String message) {
		// INFO needs LEVEL 3 or more.
		if(LoggerService.getCurrentLevel() >= LogType.INFO.getLevel()) {			
			log(LogType.INFO, message);
		}
	}
	
	public void info(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.INFO.getLevel()) {
			log(LogType.INFO, message, throwable);
		}
	}
	
	public void warn(String message) {
		if(LoggerService.getCurrentLevel() >= LogType.WARN.getLevel()) {
			log(LogType.WARN, message);
		}
	}
	
	public void warn(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.WARN.getLevel()) {
			log(LogType.WARN, message, throwable);
		}
	}
	
	public void debug(String message) {
		// DEBUG needs LEVEL 4 or more.
		if(LoggerService.getCurrentLevel() >= LogType.DEBUG.getLevel()) {
			log(LogType.DEBUG, message);
		}
	}
	
	public void debug(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.DEBUG.getLevel()) {	
			log(LogType.DEBUG, message, throwable);
		}
	}
	
	public void fatal(String message) {
		// FATAL is 0, so it prints unless LEVEL is negative.
		if(LoggerService.getCurrentLevel() >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, message);
		}
	}
	
	public void fatal(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, message, throwable);
		}
	}
	
	private void log(LogType type, String message) {
		// buildMessage returns a StringBuilder, so this resolves to the StringBuilder overload
		// rather than recursing.
		log(type, buildMessage(type.getName(), message));
	}

	private void log(LogType type, long id, String message) {
		log(type, buildMessage(type.getName(), id, message));
	}
	
	private void log(LogType type, String message, Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(buildMessage(type.getName(), message)).append("\n");
		// Only the top-level throwable's frames are written; causes are not included, and a null
		// message prints as "null".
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
		// ERROR and FATAL go to System.err and the other types to System.out, as LogType sets
		// them.
		type.getPrintStream().println(sb);
	}
	
	private StringBuilder buildMessage(final String logType, final String message) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(logType).append(" ");
		sb.append(timestamp()).append(" ");
		// There is no "thread-" prefix here, so the main thread shows as "[main-1] ".
		sb.append("[")
			.append(StringUtils.left(Thread.currentThread().getName(), 15))
			.append("-")
			.append(Thread.currentThread().getId())
		  .append("] ");
		sb.append(getClassName()).append(" - ");
		sb.append(message);
		
		return sb;
	}
	
	/**
	 * Not part of ILogger; it does nothing because the level comes from the logging file.
	 */
	public void setLoggingLevel(int level) {}
	
	private StringBuilder buildMessage(final String logType, long id, final String message) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(logType).append(" ");
		sb.append(timestamp()).append(" ");
		// The id goes in angle brackets straight before the thread bracket, and the thread name is
		// cut to 15 characters, the same as in the plain form.
		sb.append("<").append(id).append(">");
		sb.append("[")
			.append(StringUtils.left(Thread.currentThread().getName(), 15))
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
	public void trace(String message) {
		// TRACE is 5, so it prints only when LEVEL is 5 or above.
		if(LoggerService.getCurrentLevel() >= LogType.TRACE.getLevel()) {
			log(LogType.TRACE, message);
		}
	}

	@Override
	public void trace(String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.TRACE.getLevel()) {	
			log(LogType.TRACE, message, throwable);
		}
	}

	@Override
	public void info(long id, String message) {
		// The id overloads apply the same check as their plain counterparts.
		if(LoggerService.getCurrentLevel() >= LogType.INFO.getLevel()) {			
			log(LogType.INFO, id, message);
		}
	}

	@Override
	public void info(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.INFO.getLevel()) {
			log(LogType.INFO, id, message, throwable);
		}
	}

	@Override
	public void error(long id, String message) {
		if(LoggerService.getCurrentLevel() >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, id, message);
		}
	}

	@Override
	public void error(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.ERROR.getLevel()) {
			log(LogType.ERROR, id, message, throwable);
		}
	}

	@Override
	public void warn(long id, String message) {
		if(LoggerService.getCurrentLevel() >= LogType.WARN.getLevel()) {
			log(LogType.WARN, id, message);
		}	
	}

	@Override
	public void warn(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.WARN.getLevel()) {
			log(LogType.WARN, id, message, throwable);
		}
	}

	@Override
	public void debug(long id, String message) {
		if(LoggerService.getCurrentLevel() >= LogType.DEBUG.getLevel()) {
			log(LogType.DEBUG, id, message);
		}
	}

	@Override
	public void debug(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.DEBUG.getLevel()) {
			log(LogType.DEBUG, id, message, throwable);
		}
	}

	@Override
	public void trace(long id, String message) {
		if(LoggerService.getCurrentLevel() >= LogType.TRACE.getLevel()) {
			log(LogType.TRACE, id, message);
		}
	}

	@Override
	public void trace(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.TRACE.getLevel()) {
			log(LogType.TRACE, id, message, throwable);
		}
	}

	@Override
	public void fatal(long id, String message) {
		if(LoggerService.getCurrentLevel() >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, id, message);
		}
	}

	@Override
	public void fatal(long id, String message, Throwable throwable) {
		if(LoggerService.getCurrentLevel() >= LogType.FATAL.getLevel()) {
			log(LogType.FATAL, id, message, throwable);
		}
	}

	@Override
	public void setLoggingLevel(LogType type) {}

	@Override
	public LogType getLoggingLevel() {
		// LEVEL=5 maps to TRACE, while a number no type uses, such as 9, maps to DEBUG through
		// LogType.valueOf.
		return LogType.valueOf(LoggerService.getCurrentLevel());
	}
}
