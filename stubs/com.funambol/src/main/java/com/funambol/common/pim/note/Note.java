/*
 * Stand-in for the Funambol PIM library (outside code that no registry serves).
 * A note: subject and text.
 */
package com.funambol.common.pim.note;

import com.funambol.common.pim.common.Property;

public class Note {

	private Property subject = new Property();
	private Property textDescription = new Property();

	public Property getSubject() {
		return subject;
	}

	public Property getTextDescription() {
		return textDescription;
	}
}
