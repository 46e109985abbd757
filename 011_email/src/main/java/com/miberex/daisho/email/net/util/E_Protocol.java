/*
 * Names JavaMail provider protocols; toString gives the name passed to getTransport or getStore,
 * and both STARTTLS variants yield plain smtp.
 */
package com.miberex.daisho.email.net.util;

public enum E_Protocol
{
	SMTP("smtp"),
	POP3("pop3"),
	IMAP("imap"),
	SMTP_SSL("smtps"),
	POP3_SSL("pop3s"),
	IMAP_SSL("imaps"),
	STARTTLS("smtp"),
	STARTTLS_REQ("smtp");
	
	private final String value;
	
	E_Protocol(String value)
	{
		this.value = value;
	}
	
	@Override
	public String toString()
	{
		return value;
	}
}
