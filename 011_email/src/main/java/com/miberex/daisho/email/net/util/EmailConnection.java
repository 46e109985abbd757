/*
 * Runs reachability and login checks for one account's incoming and SMTP servers, and returns true
 * or false instead of throwing. Port checks and POP3/SMTP login checks pass the account's fields
 * to ConnectionTester. The IMAP login check builds its own JavaMail session from
 * EmailAccountProperties with the given authenticator.
 */
package com.miberex.daisho.email.net.util;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;

import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;

/**
 * Connection tests of one account, on top of {@link ConnectionTester}.
 */
public class EmailConnection {

	private static final Logger log = Logger.getLogger(EmailConnection.class);

	public static boolean testInternetConnection() {
		return ConnectionTester.testInternetConnection();
	}

	/**
	 * Tests the port of the incoming (POP3 or IMAP) server.
	 */
	public static boolean testConnection(DO_EmailAccount account) {
		if (account.isIMAP())
			return ConnectionTester.testConnection(account.getIMAPHost(), account.getIMAPPort());
		return ConnectionTester.testConnection(account.getPop3Host(), account.getPop3Port());
	}

	public static boolean testSmtpConnection(DO_EmailAccount account) {
		return ConnectionTester.testSmtpConnection(account.getSmtpHost(), account.getSmtpPort());
	}

	public static boolean testIncomingLogin(DO_EmailAccount account, DialogAuthenticator.Type type,
			DialogAuthenticator auth) {
		// Only IMAP takes the session path; any other type, SMTP included, tests the POP3 login.
		if (type == DialogAuthenticator.Type.IMAP)
			return testImapLogin(account, auth);
		return ConnectionTester.testPop3Login(account.getPop3Host(), account.getPop3Port(),
				account.getPop3Login(), account.getPop3Password(), account.isPop3SSL(), auth);
	}

	/**
	 * An account without SMTP login sends without authentication, so it is tested without.
	 */
	public static boolean testSmtpLogin(DO_EmailAccount account, DialogAuthenticator auth) {
		// A null or empty login gives null for both user and password, e.g. login "" passes (null,
		// null) to the tester.
		boolean login = account.getSmtpLogin() != null && !account.getSmtpLogin().isEmpty();
		return ConnectionTester.testSmtpLogin(account.getSmtpHost(), account.getSmtpPort(),
				login ? account.getSmtpLogin() : null, login ? account.getSmtpPassword() : null, account.isSmtpSSL(),
				account.isSmtpSTARTTLS(), account.isSmtpSTARTTLSRequired(), auth);
	}

	private static boolean testImapLogin(DO_EmailAccount account, DialogAuthenticator auth) {
		Session session = Session.getInstance(
				new EmailAccountProperties(account, DialogAuthenticator.Type.IMAP), auth);
		try {
			// The store comes from the store-protocol entry, which the IMAP properties set to
			// IMAP.
			Store store = session.getStore();
			store.connect(account.getIMAPLogin(), account.getIMAPPassword());
			boolean connected = store.isConnected();
			// The state is read before closing; if close throws, the catch turns an established
			// connection into false.
			store.close();
			return connected;
		} catch (Exception e) {
			// Any failure, such as a refused login or an unreachable host, is logged as a warning
			// and reported as false.
			log.warn(e.getMessage(), e);
			return false;
		}
	}
}
