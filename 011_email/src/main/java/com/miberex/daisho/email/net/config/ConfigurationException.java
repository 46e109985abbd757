package com.miberex.daisho.email.net.config;

/**
 * Raised when the e-mail configuration (work environment, default account) cannot be had.
 */
public class ConfigurationException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class keeps its
	 * shape.
	 */
	private static final long serialVersionUID = 3085246734470327713L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
