/*
 * Sets the log4j root logger's level, then logs a sample message for each severity.
 */
package com.miberex.daisho.core.log;

import org.apache.log4j.Logger;

public class LoggingConfig {

	private static final Logger log = Logger.getLogger(LoggingConfig.class);

	public static void setLogLevel(final LoggingLevel level) {
		log.info("Setting logging level: " + level);
		Logger.getRootLogger().setLevel(level.level);
		testLogLevel();
	}

	private static void testLogLevel() {
		// With the root at WARNING, only the fatal, error and warn lines pass, unless this logger
		// has its own level.
		log.fatal("Logging Fatal Messages");
		log.error("Logging Error Messages");
		log.warn("Logging Warning Messages");
		log.info("Logging Info Messages");
		log.debug("Logging Debug Messages");
	}

}
