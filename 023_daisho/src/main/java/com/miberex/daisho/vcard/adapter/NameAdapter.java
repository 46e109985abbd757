/*
 * Converts between an N property and five name strings. Read names are decoded with the property's
 * codec, and getN and getFn encode again with a codec chosen from the text. setNameOn copies the
 * parts onto a contact.
 */
package com.miberex.daisho.vcard.adapter;

import com.miberex.daisho.core.business.obj.DO_Contact;

import net.fortuna.ical4j.vcard.property.Fn;
import net.fortuna.ical4j.vcard.property.N;

/**
 * The five name parts in decoded form (never null); N and FN are rebuilt from them.
 */
public class NameAdapter extends PropertyAdapter {
	final String titleBefore;
	final String firstName;
	final String middleName;
	final String lastName;
	final String titleAfter;

	public NameAdapter(final N n) {
		super(n);
		if (n == null) {
			// A missing N reads as all-empty parts, so no getter ever returns null.
			this.titleBefore = this.firstName = this.middleName = this.lastName = this.titleAfter = "";
		} else {
			// Multi-valued parts are joined first, then decoded as one string.
			this.titleBefore = decode(join(n.getPrefixes()));
			this.firstName = decode(n.getGivenName());
			this.middleName = decode(join(n.getAdditionalNames()));
			this.lastName = decode(n.getFamilyName());
			this.titleAfter = decode(join(n.getSuffixes()));
		}
	}

	public NameAdapter(final String titleBefore, final String firstName, final String middleName,
			final String lastName, final String titleAfter) {
		this.titleBefore = notNull(titleBefore);
		this.firstName = notNull(firstName);
		this.middleName = notNull(middleName);
		this.lastName = notNull(lastName);
		this.titleAfter = notNull(titleAfter);
	}

	public String getTitleBeforeName() {
		return titleBefore;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getTitleAfterName() {
		return titleAfter;
	}

	public N getN() {
		// The codec is chosen from all five parts together, so one non-ASCII character makes every
		// part quoted-printable.
		setCodec(titleBefore + firstName + middleName + lastName + titleAfter);
		// The N constructor order is family, given, additional, prefixes, suffixes; the list parts
		// each get one value, even when it is "".
		final N n = new N(encode(lastName), encode(firstName), new String[] { encode(middleName) },
				new String[] { encode(titleBefore) }, new String[] { encode(titleAfter) });
		setCodecParameters(n);
		return n;
	}

	/**
	 * FN is the non-empty parts in reading order, separated by blanks.
	 */
	public Fn getFn() {
		final StringBuilder fn = new StringBuilder();
		for (String part : new String[] { titleBefore, firstName, middleName, lastName, titleAfter }) {
			if (part.trim().length() > 0) {
				// E.g. "Dr.", "Ada", "", "Lovelace", "" gives "Dr. Ada Lovelace"; each part is
				// trimmed, and blank parts add no extra space.
				fn.append(fn.length() > 0 ? " " : "").append(part.trim());
			}
		}
		// FormattedNameAdapter picks the FN's encoding from this joined text alone.
		return new FormattedNameAdapter(fn.toString()).getFn();
	}

	public void setNameOn(final DO_Contact contact) {
		contact.setTitleBeforeName(titleBefore);
		contact.setFirstName(firstName);
		contact.setMiddleName(middleName);
		contact.setLastName(lastName);
		contact.setTitleAfterName(titleAfter);
	}

	private static String notNull(final String s) {
		return s == null ? "" : s;
	}

	/**
	 * N lists several values of one part separated by commas.
	 */
	private static String join(final String[] parts) {
		final StringBuilder result = new StringBuilder();
		if (parts != null) {
			for (String part : parts) {
				// Null elements become empty, e.g. {"Dr.", null} gives "Dr.,".
				result.append(result.length() > 0 ? "," : "").append(notNull(part));
			}
		}
		return result.toString();
	}
}
