/*
 * Holds a TITLE as plain text, decoded when built from a Title; getTitle calls setCodec on the
 * text, encodes it into a new Title and attaches codec parameters.
 */
package com.miberex.daisho.vcard.adapter;

import net.fortuna.ical4j.vcard.property.Title;

public class TitleAdapter extends PropertyAdapter {
	final String title;

	public TitleAdapter(final String title) {
		this.title = title;
	}

	public TitleAdapter(final Title title) {
		super(title);
		this.title = decode(title.getValue());
	}

	public String getTitleString() {
		return this.title;
	}

	public Title getTitle() {
		setCodec(this.title);
		final Title t = new Title(encode(this.title));
		setCodecParameters(t);
		return t;
	}
}
