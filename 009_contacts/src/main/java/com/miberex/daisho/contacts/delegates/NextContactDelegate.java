/*
 * Binds the next-contact function to the generic contact action delegate, which handles selection
 * and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.NextContactFunction;

public class NextContactDelegate extends ContactActionDelegate {
	
	public NextContactDelegate() {
		super(new NextContactFunction());
	}

}
