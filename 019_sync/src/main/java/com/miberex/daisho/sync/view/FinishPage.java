/*
 * Last wizard page, with no content or task; showing it marks every page complete and turns cancel
 * off.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class FinishPage extends SyncWizardPage{

	public FinishPage(AbstractFinishDelegate delegate) {
		super(delegate);
	}

	@Override
	protected IRunnableCallback pageWasSetVisible() {
		// Null means nothing runs when the page appears.
		return null;
	}
	
	@Override
	public void createContents(final Composite parent) {
	}

	@Override
	public void setVisible(boolean visible) {
		// Marks every page complete, which lets the wizard finish from this point.
		for (IWizardPage page : getWizard().getPages()) {
			WizardPage wpage = (WizardPage) page;
			wpage.setPageComplete(true);
		}
		setCancelEnabled(false);
	}
}
