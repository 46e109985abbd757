package com.miberex.tools.DB;

import java.sql.SQLException;

public class SQLUtil {

	/**
	 * The outcomes of opening a database that the user is told about, by Derby SQL state.
	 */
	public enum SQLState {
		/**
		 * OK and UNKNOWN have no state to match, so getSQLState never returns OK and gives UNKNOWN
		 * only when nothing matches.
		 */
		OK(null, "OK"),
		DB_NOT_FOUND("XJ004", "No database was found at this location."),
		/**
		 * 01J01 arrives as an SQLWarning, which is an SQLException, so getSQLState finds it too.
		 */
		DB_EXISTS("01J01", "A database exists at this location already."),
		DIRECTORY_EXISTS("XBM0J", "The folder exists already and is not a database."),
		WRONG_PASSWORD("08004", "The user name or the password is wrong."),
		WRONG_BOOT_PASSWORD("XBM06", "The password of the encrypted database is wrong."),
		DB_IN_USE("XSDB6", "The database is in use by another program."),
		UNKNOWN(null, "The database could not be opened.");

		private final String state;
		private final String message;

		SQLState(String state, String message) {
			this.state = state;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Derby reports boot failures as XJ040 with the reason in the next exception, so all causes
	 * and their next exceptions are searched.
	 * 
	 * @return the first known state found, else UNKNOWN
	 */
	public static SQLState getSQLState(Throwable t) {
		// Causes are searched from the outermost, and each one's next exceptions in chain order;
		// the first known state wins. For example, XJ040 followed by XSDB6 gives DB_IN_USE.
		for (; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				for (SQLException e = (SQLException) t; e != null; e = e.getNextException()) {
					for (SQLState s : SQLState.values()) {
						if (s.state != null && s.state.equals(e.getSQLState())) {
							return s;
						}
					}
				}
			}
		}
		return SQLState.UNKNOWN;
	}
}
