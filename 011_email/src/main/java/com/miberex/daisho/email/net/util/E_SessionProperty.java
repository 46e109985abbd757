/*
 * Lists JavaMail session property keys. toString returns the raw key, so a constant can go
 * straight into Properties.getProperty or put, as ConnectionTester does with the user keys. Keys
 * follow the mail.<protocol>.<name> pattern, where the protocol is the same string
 * E_Protocol.toString returns; the SSL variants use smtps, pop3s or imaps.
 */
package com.miberex.daisho.email.net.util;

public enum E_SessionProperty
{
	MAIL_STORE_PROTOCOL("mail.store.protocol"),
	MAIL_TRANSPORT_PROTOCOL("mail.transport.protocol"),
	/**
	 * JavaMail uses mail.host when no protocol-specific host key is set.
	 */
	MAIL_HOST("mail.host"),
	MAIL_SMTP_LOCALHOST("mail.smtp.localhost"),
	MAIL_SMTP_HOST("mail.smtp.host"),
	MAIL_SMTP_HOST_SSL("mail.smtps.host"),
	MAIL_POP3_HOST("mail.pop3.host"),
	MAIL_POP3_HOST_SSL("mail.pop3s.host"),
	MAIL_IMAP_HOST("mail.imap.host"),
	MAIL_IMAP_HOST_SSL("mail.imaps.host"),
	MAIL_SMTP_PORT("mail.smtp.port"),
	MAIL_SMTP_PORT_SSL("mail.smtps.port"),
	MAIL_POP3_PORT("mail.pop3.port"),
	MAIL_POP3_PORT_SSL("mail.pop3s.port"),
	MAIL_IMAP_PORT("mail.imap.port"),
	MAIL_IMAP_PORT_SSL("mail.imaps.port"),
	/**
	 * ConnectionTester reads this key first and falls back to mail.smtp.user or mail.pop3.user
	 * only when it is missing or empty.
	 */
	MAIL_USER("mail.user"),
	MAIL_SMTP_USER("mail.smtp.user"),
	MAIL_SMTP_USER_SSL("mail.smtps.user"),
	MAIL_POP3_USER("mail.pop3.user"),
	MAIL_POP3_USER_SSL("mail.pop3s.user"),
	MAIL_IMAP_USER("mail.imap.user"),
	MAIL_IMAP_USER_SSL("mail.imaps.user"),
	MAIL_FROM("mail.from"),
	MAIL_DEBUG("mail.debug"),
	SMTP_SEND_PARTIAL("mail.smtp.sendpartial"),
	SMTP_SEND_PARTIAL_SSL("mail.smtps.sendpartial"),
	/**
	 * These two keys are the same strings ConnectionTester writes literally when it sets up
	 * STARTTLS sessions.
	 */
	SMTP_STARTTLS("mail.smtp.starttls.enable"),
	SMTP_STARTTLS_REQUIRED("mail.smtp.starttls.required"),
	SMTP_AUTH("mail.smtp.auth"),
	/**
	 * socketFactory.class holds a fully qualified SocketFactory class name, and fallback controls
	 * whether JavaMail may retry with a plain socket when that factory fails.
	 */
	POP3_SOCKET_FACTORY("mail.pop3.socketFactory"),
	POP3_SOCKET_FACTORY_CLASS("mail.pop3.socketFactory.class"),
	POP3_SOCKET_FACTORY_PORT("mail.pop3.socketFactory.port"),
	POP3_SOCKET_FACTORY_FALLBACK("mail.pop3.socketFactory.fallback"),
	IMAP_SOCKET_FACTORY("mail.imap.socketFactory"),
	IMAP_SOCKET_FACTORY_CLASS("mail.imap.socketFactory.class"),
	IMAP_SOCKET_FACTORY_PORT("mail.imap.socketFactory.port"),
	IMAP_SOCKET_FACTORY_FALLBACK("mail.imap.socketFactory.fallback"),
	SMTP_SOCKET_FACTORY("mail.smtp.socketFactory"),
	SMTP_SOCKET_FACTORY_CLASS("mail.smtp.socketFactory.class"),
	SMTP_SOCKET_FACTORY_PORT("mail.smtp.socketFactory.port"),
	SMTP_SOCKET_FACTORY_FALLBACK("mail.smtp.socketFactory.fallback"),
	SMTP_SSL_SOCKET_FACTORY("mail.smtp.ssl.socketFactory"),
	SMTP_SSL_SOCKET_FACTORY_CLASS("mail.smtp.ssl.socketFactory.class"),
	SMTP_SSL_SOCKET_FACTORY_PORT("mail.smtp.ssl.socketFactory.port"),
	SMTP_SSL_SOCKET_FACTORY_FALLBACK("mail.smtp.ssl.socketFactory.fallback"),
	MAIL_IMAP_PARTIALFETCH("mail.imaps.partialfetch");
	
	private final String key;
	
	E_SessionProperty(String key)
	{
		this.key = key;
	}
	
	@Override
	public String toString()
	{
		return key;
	}
}
