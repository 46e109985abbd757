/*
 * Selectable log levels, each pairing a log4j Level with a display label.
 */
package com.miberex.daisho.core.log;

import org.apache.log4j.Level;

public enum LoggingLevel {
	ERROR(Level.ERROR, "Errors"), WARNING(Level.WARN, "Warnings"), INFO(Level.INFO, "Info"), ALL(Level.ALL, "All");

	public final Level		level;
	public final String		decode;

	private LoggingLevel(final Level level, final String decode) {
		this.level = level;
		this.decode = decode;
	}

	@Override
	public String toString() {
		// The label is what the combo shows, e.g. ALL displays as 'All'.
		return decode;
	}

}
