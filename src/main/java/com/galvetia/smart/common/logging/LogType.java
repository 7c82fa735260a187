/*
 * Each level carries a short tag printed at the start of a line, the stream it goes to, and a
 * number. A logger prints a message when its threshold is at least that number. The order runs
 * FATAL 0, ERROR 1, WARN 2, INFO 3, DEBUG 4, TRACE 5.
 */
package com.galvetia.smart.common.logging;

import java.io.PrintStream;

/**
 * <pre>
 * Defines the logging level which control the logging action of SMART
 * </pre>
 */
public enum LogType {
	INFO("I}", System.out, 3), 
	WARN("W}", System.out, 2), 
	ERROR("E}", System.err, 1), 
	DEBUG("D}", System.out, 4), 
	FATAL("F}", System.err, 0),
	TRACE("T}", System.out, 5);
	
	private String name;
	private PrintStream printStream;
	private int level;
	
	private LogType(String name, PrintStream printStream, int level) {
		this.name = name;
		this.printStream = printStream;
		this.level = level;
	}
	
	public String getName() {
		return name;
	}
	
	public PrintStream getPrintStream() {
		return printStream;
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * Overloads the enum's by-name valueOf with a lookup by number. An unknown number yields
	 * DEBUG: valueOf(5) gives TRACE, but valueOf(7) gives DEBUG.
	 */
	public static LogType valueOf(int level) {
		LogType default_type = DEBUG;
		for(LogType type : LogType.values()) {
			if(type.getLevel() == level) {
				default_type = type;
				break;
			}
		}
		
		return default_type;
	}
}
