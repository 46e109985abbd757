/*
 * Checked exception that carries a text message for mail connection failures.
 */
package com.miberex.daisho.email.net;

public class ConnectionException extends Exception
{
	private static final long serialVersionUID = -8739588994568966196L;
	
	public ConnectionException(final String message)
	{
		super(message);
	}
}
