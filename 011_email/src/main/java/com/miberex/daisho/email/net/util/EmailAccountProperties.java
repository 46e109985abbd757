/*
 * Turns one e-mail account into the key/value settings a JavaMail session is built from. Both
 * constructors fill the incoming entries for one server type, POP3 or IMAP. They then always add
 * the SMTP entries through setSmtpProperties, so every instance carries store and transport
 * settings together. Keys are the string forms of E_SessionProperty constants, and values come
 * straight from the account's getters.
 */
package com.miberex.daisho.email.net.util;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.email.net.auth.DialogAuthenticator;
import com.miberex.daisho.email.net.socket.DaishoSocketFactory;
import com.miberex.daisho.email.net.socket.DaishoSslSocketFactory;

import java.util.Properties;

/**
 * Session properties of an account: the store protocol with host, port and user of the incoming
 * server, and the SMTP transport. Sockets come from the program's factories (progress); SSL goes
 * through the SSL factory on the account's port.
 */
public class EmailAccountProperties extends Properties {

	private static final long serialVersionUID = 4207394385721957641L;

	/**
	 * Incoming settings of the account's own server type.
	 */
	public EmailAccountProperties(DO_EmailAccount account) {
		// An account whose isIMAP is false gets the POP3 settings.
		this(account, account.isIMAP() ? DialogAuthenticator.Type.IMAP : DialogAuthenticator.Type.POP3);
	}

	/**
	 * Incoming settings of the given server type (POP3 or IMAP).
	 */
	public EmailAccountProperties(DO_EmailAccount account, DialogAuthenticator.Type type) {
		// Any type other than IMAP, SMTP included, takes the POP3 branch, so passing SMTP yields
		// POP3 incoming settings.
		if (type == DialogAuthenticator.Type.IMAP) {
			put(E_SessionProperty.MAIL_STORE_PROTOCOL.toString(), E_Protocol.IMAP.toString());
			put(E_SessionProperty.MAIL_IMAP_HOST.toString(), account.getIMAPHost());
			// The port is stored in text form, e.g. 993 becomes "993"; Hashtable.put rejects null,
			// so a null host or login here throws NullPointerException.
			put(E_SessionProperty.MAIL_IMAP_PORT.toString(), String.valueOf(account.getIMAPPort()));
			put(E_SessionProperty.MAIL_IMAP_USER.toString(), account.getIMAPLogin());
			if (account.isIMAPSSL()) {
				// The socket factory is stored as an object, not a string, so it can only be read
				// back with get; getProperty returns null for non-string values.
				put(E_SessionProperty.IMAP_SOCKET_FACTORY.toString(), DaishoSslSocketFactory.getDefaultFactory());
				put(E_SessionProperty.IMAP_SOCKET_FACTORY_FALLBACK.toString(), "false"); //$NON-NLS-1$
				put(E_SessionProperty.IMAP_SOCKET_FACTORY_PORT.toString(), String.valueOf(account.getIMAPPort()));
			} else {
				put(E_SessionProperty.IMAP_SOCKET_FACTORY.toString(), DaishoSocketFactory.getDefaultFactory());
			}
		} else {
			put(E_SessionProperty.MAIL_STORE_PROTOCOL.toString(), E_Protocol.POP3.toString());
			put(E_SessionProperty.MAIL_POP3_HOST.toString(), account.getPop3Host());
			put(E_SessionProperty.MAIL_POP3_PORT.toString(), String.valueOf(account.getPop3Port()));
			put(E_SessionProperty.MAIL_POP3_USER.toString(), account.getPop3Login());
			if (account.isPop3SSL()) {
				put(E_SessionProperty.POP3_SOCKET_FACTORY.toString(), DaishoSslSocketFactory.getDefaultFactory());
				put(E_SessionProperty.POP3_SOCKET_FACTORY_FALLBACK.toString(), "false"); //$NON-NLS-1$
				put(E_SessionProperty.POP3_SOCKET_FACTORY_PORT.toString(), String.valueOf(account.getPop3Port()));
			} else {
				put(E_SessionProperty.POP3_SOCKET_FACTORY.toString(), DaishoSocketFactory.getDefaultFactory());
			}
		}
		setSmtpProperties(account);
	}

	private void setSmtpProperties(DO_EmailAccount account) {
		put(E_SessionProperty.MAIL_TRANSPORT_PROTOCOL.toString(), E_Protocol.SMTP.toString());
		// Host, login and from address must be non-null, since Properties rejects null values with
		// a NullPointerException.
		put(E_SessionProperty.MAIL_SMTP_HOST.toString(), account.getSmtpHost());
		put(E_SessionProperty.MAIL_SMTP_PORT.toString(), String.valueOf(account.getSmtpPort()));
		put(E_SessionProperty.MAIL_SMTP_USER.toString(), account.getSmtpLogin());
		put(E_SessionProperty.MAIL_FROM.toString(), account.getFromAddress());
		String login = account.getSmtpLogin();
		// The auth entry is written only for a non-empty login, so an account with an empty SMTP
		// login sends without authentication.
		if (login != null && !login.isEmpty())
			put(E_SessionProperty.SMTP_AUTH.toString(), "true"); //$NON-NLS-1$
		// With direct SSL the STARTTLS flags are never read, so an SSL account with STARTTLS
		// ticked gets no STARTTLS entries.
		if (account.isSmtpSSL()) {
			put(E_SessionProperty.SMTP_SOCKET_FACTORY.toString(), DaishoSslSocketFactory.getDefaultFactory());
			put(E_SessionProperty.SMTP_SOCKET_FACTORY_FALLBACK.toString(), "false"); //$NON-NLS-1$
			put(E_SessionProperty.SMTP_SOCKET_FACTORY_PORT.toString(), String.valueOf(account.getSmtpPort()));
		} else {
			put(E_SessionProperty.SMTP_SOCKET_FACTORY.toString(), DaishoSocketFactory.getDefaultFactory());
			// STARTTLS upgrades the plain socket through the SSL factory
			if (account.isSmtpSTARTTLS() || account.isSmtpSTARTTLSRequired()) {
				// Either flag switches STARTTLS on; for example, setting only the required flag
				// still puts both this entry and the required entry.
				put(E_SessionProperty.SMTP_STARTTLS.toString(), "true"); //$NON-NLS-1$
				put(E_SessionProperty.SMTP_SSL_SOCKET_FACTORY.toString(), DaishoSslSocketFactory.getDefaultFactory());
			}
			if (account.isSmtpSTARTTLSRequired())
				put(E_SessionProperty.SMTP_STARTTLS_REQUIRED.toString(), "true"); //$NON-NLS-1$
		}
	}
}
