package com.miberex.daisho.vcard.adapter;

import net.fortuna.ical4j.vcard.property.Fn;

/**
 * Builds FN from the formatted name, encoded when it is not plain ASCII.
 */
public class FormattedNameAdapter extends PropertyAdapter {
	final String formattedName;

	public FormattedNameAdapter(final String formattedName) {
		this.formattedName = formattedName;
	}

	public Fn getFn() {
		// The codec is chosen from this very text, so an ASCII-only name stays unencoded.
		setCodec(formattedName);
		final Fn fn = new Fn(encode(formattedName));
		setCodecParameters(fn);
		return fn;
	}
}
