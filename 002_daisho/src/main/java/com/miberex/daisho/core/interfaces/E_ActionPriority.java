package com.miberex.daisho.core.interfaces;

/**
 * Priority enum for DO_Action.
 *
 */
public enum E_ActionPriority {
	/** low priority */
	LOW(0),
	/** normal priority */
	NORMAL(1),
	/** high priority */
	HIGH(2);

	/**
	 * code of the priority
	 */
	public final int code;

	E_ActionPriority(int c) {
		this.code = c;
	}

	/**
	 * Unknown numbers map to NORMAL, so 1 and -5 give the same result.
	 */
	public E_ActionPriority toPriority(int val) {
		switch (val) {
		case 0:
			return LOW;
		case 2:
			return HIGH;
		default:
			return NORMAL;
		}
	}

	/**
	 * Any string containing a digit is parsed with Integer.valueOf. Mixed text such as "1a"
	 * therefore throws NumberFormatException, and null throws on matches.
	 */
	public E_ActionPriority toPriority(String val) {
		// strings without any digit fall back to the normal priority
		if (!val.matches("\\D*")) {
			int intVal = Integer.valueOf(val);
			return toPriority(intVal);
		} else {
			return NORMAL;
		}
	}

}
