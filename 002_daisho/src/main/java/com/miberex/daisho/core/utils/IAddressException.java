package com.miberex.daisho.core.utils;

import javax.mail.internet.AddressException;

/**
 * An address of a list that could not be read, with its text (getRef) and the position in the
 * list just after it.
 */
public class IAddressException extends AddressException {

	private static final long serialVersionUID = -2937215420316452107L;

	public IAddressException(String message, String ref, int position) {
		super(message, ref, position);
	}

	public int getPosition() {
		// Index in the whole address list, just after the bad address, not within getRef.
		return getPos();
	}
}
