package com.miberex.daisho.skype;

/**
 * The kind of number a phone call from a contact's details goes to.
 */
public enum CallType {
	/**
	 * Every caller passes HOME, and StartPhoneCallAction does not read it.
	 */
	HOME
}
