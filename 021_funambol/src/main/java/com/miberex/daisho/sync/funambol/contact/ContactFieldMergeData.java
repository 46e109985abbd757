/*
 * Holds one field's change in a contact merge: the field kind, the old and new text, the matching
 * vCard properties, and a flag saying whether the new value should be taken. The Field enum gives
 * each kind a display label loaded through Messages, and getFieldName returns that label. The flag
 * starts true only when updated text is present, and callers can change it later through
 * setAcceptUpdate.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.sync.model.FieldMergeData;

import net.fortuna.ical4j.vcard.Property;

public class ContactFieldMergeData implements FieldMergeData {

	/**
	 * Each constant's label is looked up once, when the enum is initialized; toString returns the
	 * label, not the constant name.
	 */
	public enum Field {
		TBN(Messages.getString("ContactFieldMergeData.0")), //$NON-NLS-1$
		FN(Messages.getString("ContactFieldMergeData.1")), //$NON-NLS-1$
		MN(Messages.getString("ContactFieldMergeData.2")), //$NON-NLS-1$
		LN(Messages.getString("ContactFieldMergeData.3")), //$NON-NLS-1$
		TAN(Messages.getString("ContactFieldMergeData.4")), //$NON-NLS-1$
		TEL(Messages.getString("ContactFieldMergeData.5")), //$NON-NLS-1$
		MOB(Messages.getString("ContactFieldMergeData.6")), //$NON-NLS-1$
		FAX(Messages.getString("ContactFieldMergeData.7")), //$NON-NLS-1$
		EMAIL(Messages.getString("ContactFieldMergeData.8")), //$NON-NLS-1$
		WEB(Messages.getString("ContactFieldMergeData.9")), //$NON-NLS-1$
		BDAY(Messages.getString("ContactFieldMergeData.10")), //$NON-NLS-1$
		COMPANY(Messages.getString("ContactFieldMergeData.11")), //$NON-NLS-1$
		DEPT(Messages.getString("ContactFieldMergeData.12")), //$NON-NLS-1$
		NOTE(Messages.getString("ContactFieldMergeData.13")), //$NON-NLS-1$
		ROLE(Messages.getString("ContactFieldMergeData.14")), //$NON-NLS-1$
		TITLE(Messages.getString("ContactFieldMergeData.15")), //$NON-NLS-1$
		STREET(Messages.getString("ContactFieldMergeData.16")), //$NON-NLS-1$
		CITY(Messages.getString("ContactFieldMergeData.17")), //$NON-NLS-1$
		REGION(Messages.getString("ContactFieldMergeData.18")), //$NON-NLS-1$
		ZIP(Messages.getString("ContactFieldMergeData.19")), //$NON-NLS-1$
		COUNTRY(Messages.getString("ContactFieldMergeData.20")); //$NON-NLS-1$

		final String value;

		private Field(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	final Field field;
	/**
	 * Both properties are exposed only as plain Objects through getOriginalData and
	 * getUpdatedData, so callers must cast them back to Property.
	 */
	final Property originalProperty;
	final Property updatedProperty;
	final String originalString;
	final String updatedString;
	boolean acceptUpdate;

	public ContactFieldMergeData(Field field, String originalString, String updatedString, Property originalProperty,
			Property updatedProperty) {
		this.field = field;
		this.originalProperty = originalProperty;
		this.updatedProperty = updatedProperty;
		this.originalString = originalString;
		this.updatedString = updatedString;
		// The default is to take the update only when new text exists: null or "" gives false,
		// "Smith" gives true, and a blank " " also gives true because it is not trimmed.
		this.acceptUpdate = (updatedString != null && !updatedString.isEmpty());
	}

	public String getFieldName() {
		return field.toString();
	}

	public Field getField() {
		return field;
	}

	public String getOriginalString() {
		return originalString;
	}

	/**
	 * Nothing in this class checks the properties for null, so this returns whatever the
	 * constructor was given.
	 */
	public Object getOriginalData() {
		return originalProperty;
	}

	public String getUpdatedString() {
		return updatedString;
	}

	public Object getUpdatedData() {
		return updatedProperty;
	}

	public boolean isAcceptUpdate() {
		return acceptUpdate;
	}

	public void setAcceptUpdate(boolean accept) {
		this.acceptUpdate = accept;
	}

	@Override
	public String toString() {
		// Formats as "NAME: old -> new" plus a newline, using the enum constant name rather than
		// the label; a null string prints as "null".
		return new StringBuilder().append(getField().name()).append(": ").append(getOriginalString()).append(" -> ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(getUpdatedString()).append("\n").toString(); //$NON-NLS-1$
	}

}
