/*
 * Opening page of the contact sync wizard, carrying only its bundle-supplied title, message and
 * sub-message.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;

public class IntroDelegate extends AbstractIntroDelegate {

	public IntroDelegate() {
		super();
		setTitle(Messages.getString("IntroDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("IntroDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("IntroDelegate.2")); //$NON-NLS-1$
	}
}
