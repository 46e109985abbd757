/*
 * Maps the numeric entry-type codes 1–4 to action entry kinds, each carrying localized display
 * text that toString returns.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Action_Entry_Type {
	MEETING(1, Messages.getString("E_Action_Entry_Type.0")), //$NON-NLS-1$
	TODO(2, Messages.getString("E_Action_Entry_Type.1")), //$NON-NLS-1$
	CALL(3, Messages.getString("E_Action_Entry_Type.2")), //$NON-NLS-1$
	DAY_EVENT(4, Messages.getString("E_Action_Entry_Type.3")); //$NON-NLS-1$

	private final Integer code;
	private final String text;

	E_Action_Entry_Type(int c, String t) {
		this.code = c;
		this.text = t;
	}

	public Integer code() {
		return this.code;
	}

	public static E_Action_Entry_Type convert(String val) {
		// A null value throws here. An empty string keeps -1 and so maps to MEETING.
		val = val.trim();
		int intVal = -1;
		try {
			if (!val.isEmpty()) {
				// The pattern matches only a single non-digit character. Longer non-numeric text
				// such as "abc" throws, is printed, and also ends as MEETING.
				if (!val.matches("\\D")) //$NON-NLS-1$
					intVal = Integer.parseInt(val);
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return convert(intVal);
	}

	public static E_Action_Entry_Type convert(int val) {
	
		// Unknown codes, including -1, map to MEETING.
		switch (val) {
		case 2:
			return TODO;
		case 3:
			return CALL;
		case 4:
			return DAY_EVENT;
		default:
			return MEETING;
		}
	}

	@Override
	public String toString() {
		return this.text;
	}
}
