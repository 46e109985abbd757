/*
 * Binds the save-contact function to the generic contact action delegate, which handles selection
 * and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.SaveContactFunction;

public class SaveContactDelegate extends ContactActionDelegate {

	public SaveContactDelegate() {
		super(new SaveContactFunction());
	}

}
