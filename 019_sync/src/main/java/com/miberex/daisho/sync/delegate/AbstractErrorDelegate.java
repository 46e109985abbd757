/*
 * Fixes the ERROR page to lead on to NEW and leaves the error table, the error detail dialog and
 * error printing to subclasses.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractErrorDelegate extends WizardDelegate {

	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.ERROR;
	}

	@Override
	public SyncWizardPage getNextPage() {
		return SyncWizardPage.NEW;
	}
	
	public abstract TableConfig getTableConfig();

	public abstract void showErrorDetail(Shell parentShell, Object o);

	public abstract void printErrors();

}
