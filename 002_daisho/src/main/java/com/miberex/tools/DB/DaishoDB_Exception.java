package com.miberex.tools.DB;

import java.sql.SQLException;

/**
 * A database failure. It is an SQLException, so code that handles SQLExceptions handles it too.
 */
public class DaishoDB_Exception extends SQLException {

	private static final long serialVersionUID = 1L;

	public DaishoDB_Exception(String message) {
		super(message);
	}

	public DaishoDB_Exception(Throwable cause) {
		super(cause);
	}

	/** @return the SQLException that caused this one, or null */
	public SQLException getSQLException() {
		// Only a direct cause counts; an SQLException nested deeper gives null.
		return getCause() instanceof SQLException ? (SQLException) getCause() : null;
	}
}
