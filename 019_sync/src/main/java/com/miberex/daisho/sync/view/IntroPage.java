/*
 * Empty first wizard page; it builds no widgets and runs no task when shown.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;

import org.eclipse.swt.widgets.Composite;

public class IntroPage extends SyncWizardPage {

	public IntroPage(AbstractIntroDelegate delegate) {
		super(delegate);
	}

	@Override
	public void createContents(Composite parent) {
	}

	@Override
	protected IRunnableCallback pageWasSetVisible() {
		// no-op
		return null;
	}
}
