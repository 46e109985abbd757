package com.miberex.daisho.core.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Splits a list of e-mail addresses such as "Doe, John" <john@example.com>; jane@example.com.
 * Commas and semicolons separate the addresses, except inside quotes, angle brackets and
 * comments. As an Iterator it gives null for an address it cannot read.
 */
public class EmailAddressTokenizer implements Iterable<InternetAddress>, Iterator<InternetAddress> {

	private final String text;
	/**
	 * Index of the next unread character; hasNext moves it past blanks and separators.
	 */
	private int pos = 0;

	public EmailAddressTokenizer(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * @return the next address, or null when there are no more
	 * @throws IAddressException if the next address is not a valid address
	 */
	public InternetAddress nextAddress() throws IAddressException {
		if (!hasNext()) {
			return null;
		}
		int start = pos;
		// findEnd stops on the separator, not after it; the next hasNext skips it.
		pos = findEnd(start);
		String ref = text.substring(start, pos).trim();
		try {
			InternetAddress address = new InternetAddress(ref);
			address.validate();
			return address;
		} catch (AddressException e) {
			// pos has already moved past the bad address, so the next call goes on with the
			// following one. The position counts in the whole text, just after the trimmed
			// address.
			throw new IAddressException(e.getMessage(), ref, start + ref.length());
		}
	}

	/**
	 * @throws AddressException at the first address that is not valid
	 */
	public List<InternetAddress> addresses() throws AddressException {
		List<InternetAddress> ret = new ArrayList<InternetAddress>();
		InternetAddress address;
		// Reads from the current pos, so after iterating only the remaining addresses are
		// returned.
		while ((address = nextAddress()) != null) {
			ret.add(address);
		}
		return ret;
	}

	/**
	 * True if another address follows; skips the blanks and separators before it.
	 */
	public boolean hasNext() {
		while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || isSeparator(text.charAt(pos)))) {
			pos++;
		}
		return pos < text.length();
	}

	public InternetAddress next() {
		try {
			return nextAddress();
		} catch (IAddressException e) {
			// An unreadable address gives null while hasNext may still be true, so callers must
			// check for null.
			return null;
		}
	}

	public Iterator<InternetAddress> iterator() {
		// The iterator is this object, so the text can be walked once; a second for-each continues
		// where the first stopped.
		return this;
	}

	private static boolean isSeparator(char c) {
		return c == ',' || c == ';';
	}

	/**
	 * The index of the separator that ends the address starting at start, or the text length.
	 */
	private int findEnd(int start) {
		char closing = 0; // ends the quoted part we are in, 0 outside
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (closing != 0) {
				if (c == '\\') {
					// Skips the escaped character, so \" inside quotes does not end the quoted
					// part.
					i++;
				} else if (c == closing) {
					closing = 0;
				}
			} else if (c == '"') {
				closing = '"';
			} else if (c == '<') {
				closing = '>';
			} else if (c == '(') {
				closing = ')';
			} else if (isSeparator(c)) {
				return i;
			}
		}
		// An unclosed quote, bracket or comment runs to the end, so the rest of the text becomes
		// one address.
		return text.length();
	}
}
