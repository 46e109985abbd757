/*
 * Error checker for contacts that wires a new contact data source and contact object builder into
 * the generic checker.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.sync.funambol.ErrorChecker;

public class ContactErrorChecker extends ErrorChecker<DO_Contact> {

	public ContactErrorChecker() {
		super(new ContactDataSource(), new ContactObjectBuilder());
	}

}
