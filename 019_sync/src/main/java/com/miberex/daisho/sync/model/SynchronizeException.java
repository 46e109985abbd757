/*
 * Signals a failed sync run, with a Type that supplies the exception's localized message.
 */
package com.miberex.daisho.sync.model;

public class SynchronizeException extends Exception{
	private static final long serialVersionUID = 739455887911964024L;

	/**
	 * Each message is looked up once when the enum loads, so a later locale change does not alter
	 * it.
	 */
	public enum Type {
		CANCELED(Messages.getString("SynchronizeException.0")), //$NON-NLS-1$
		BAD_AUTH(Messages.getString("SynchronizeException.1")), //$NON-NLS-1$
		IO(Messages.getString("SynchronizeException.2")), //$NON-NLS-1$
		DEVICE_MANAGER(Messages.getString("SynchronizeException.3")), //$NON-NLS-1$
		UPDATE(Messages.getString("SynchronizeException.4")), //$NON-NLS-1$
		SOURCE(Messages.getString("SynchronizeException.5")), //$NON-NLS-1$
		UNKNOWN(Messages.getString("SynchronizeException.6")); //$NON-NLS-1$

		public final String message;

		private Type(String message) {
			this.message = message;
		}
	}

	/**
	 * With no Type, getMessage returns null.
	 */
	public SynchronizeException() {
	}

	/**
	 * The Type's message becomes the exception message; AbstractChangesPage.getMessage shows
	 * exactly that text to the user.
	 */
	public SynchronizeException(Type type, Throwable cause) {
		super(type.message, cause);
	}

	public SynchronizeException(Type type) {
		super(type.message);
	}
}
