/*
 * Binds the previous-contact function to the generic contact action delegate, which handles
 * selection and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.PreviousContactFunction;

public class PreviousContactDelegate extends ContactActionDelegate {

	public PreviousContactDelegate() {
		super(new PreviousContactFunction());
	}

}
