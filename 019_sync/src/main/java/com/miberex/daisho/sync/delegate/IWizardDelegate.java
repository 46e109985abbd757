/*
 * The per-page contract: which page a delegate serves, which page follows it, and the texts shown
 * on it.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

public interface IWizardDelegate {
	SyncWizardPage getPage();
	SyncWizardPage getNextPage();
	String getTitle();
	String getMessage();
	String getSubMessage();
}
