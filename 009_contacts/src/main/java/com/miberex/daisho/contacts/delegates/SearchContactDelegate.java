/*
 * Binds the search-contact function to the generic contact action delegate, which handles
 * selection and execution.
 */
package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.SearchContactFunction;

public class SearchContactDelegate extends ContactActionDelegate {

	public SearchContactDelegate() {
		super(new SearchContactFunction());
	}

}
