package com.miberex.daisho.email.net.auth;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers every password request with the user name and password it was built with.
 */
public class SimpleAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public SimpleAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Builds a new object on every request from the fixed values. Nothing here prompts the
		// user or changes between calls.
		return new PasswordAuthentication(user, password);
	}
}
