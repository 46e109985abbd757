package com.miberex.tools;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplicationContext;

/**
 * The options of the application arguments ("-option value", case ignored).
 */
public class Args {

	public enum Key {
		LOG_LEVEL("-loglevel"), LOG4J("-log4j"), VERSION_CHECK_URL("-versionCheckUrl");

		private final String option;

		Key(String option) {
			this.option = option;
		}
	}

	private static final Map<Key, String> values = new EnumMap<Key, String>(Key.class);

	public static void init(IApplicationContext context) {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Stops one short since each option takes the next argument as value; an option given
		// twice keeps the last value.
		for (int i = 0; i < args.length - 1; i++) {
			for (Key key : Key.values()) {
				if (args[i].equalsIgnoreCase(key.option)) {
					values.put(key, args[i + 1]);
				}
			}
		}
	}

	public static boolean contains(Key key) {
		return values.containsKey(key);
	}

	/** @return the value given for the option, or null */
	public static String get(Key key) {
		return values.get(key);
	}
}
