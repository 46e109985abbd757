/*
 * Binds the new-contact function to the generic contact action delegate, which handles selection
 * and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.NewContactFunction;

public class NewContactDelegate extends ContactActionDelegate {

	public NewContactDelegate() {
		super(new NewContactFunction());
	}

}
