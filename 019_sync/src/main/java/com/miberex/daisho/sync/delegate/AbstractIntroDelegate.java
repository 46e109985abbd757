/*
 * Fixes the INTRO page as the wizard's first step, always followed by FETCH.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

public abstract class AbstractIntroDelegate extends WizardDelegate {
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.INTRO;
	}
	
	@Override
	public SyncWizardPage getNextPage() {
		return SyncWizardPage.FETCH;
	}
}
