package com.miberex.daisho.vcard.adapter;

import net.fortuna.ical4j.vcard.property.Note;

/**
 * Holds the note text in decoded form; the vCard Note is rebuilt from it, re-encoded with the
 * codec chosen for that text.
 */
public class NoteAdapter extends PropertyAdapter {
	final String note;

	public NoteAdapter(final Note note) {
		super(note);
		// Decoded once on read; the String constructor stores its text as given.
		this.note = decode(note.getValue());
	}

	public NoteAdapter(final String note) {
		this.note = note;
	}

	public String getNoteString() {
		return this.note;
	}

	public Note getNote() {
		// The codec comes from the note's own text, so a plain-ASCII note stays unencoded.
		setCodec(this.note);
		final Note n = new Note(encode(this.note));
		setCodecParameters(n);
		return n;
	}
}
