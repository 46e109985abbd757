/*
 * Closing page of the contact sync wizard; it only sets its title, message and sub-message from
 * the message bundle.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;

public class FinishDelegate extends AbstractFinishDelegate {

	// *****************************************************************************

	public FinishDelegate() {
		super();
		setTitle(Messages.getString("FinishDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("FinishDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("FinishDelegate.2")); //$NON-NLS-1$
	}
}
