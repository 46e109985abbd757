/*
 * Marks FINISH as the last page; getNextPage returns null, so no page follows it.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

public abstract class AbstractFinishDelegate extends WizardDelegate {
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.FINISH;
	}
	
	@Override
	public SyncWizardPage getNextPage() {
		return null;
	}
}
