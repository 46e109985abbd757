/*
 * Backs the wizard's APPLY page, which moves on to FINISH. It sends the local changes through the
 * shared ISyncRunner and reports the result. That result's client-side new, updated and deleted
 * counts fill a localized summary.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractApplyChangesDelegate extends WizardDelegate {
	/**
	 * The four message parts are joined into one format string. getResultMessage passes it three
	 * integers in the order new, updated, deleted, so it needs matching placeholders; one
	 * placeholder too many throws MissingFormatArgumentException.
	 */
	private static final String RESULT = Messages.getString("AbstractApplyChangesDelegate.0") + Messages.getString("AbstractApplyChangesDelegate.1") + Messages.getString("AbstractApplyChangesDelegate.2") + Messages.getString("AbstractApplyChangesDelegate.3");
	final ISyncRunner runner;
	
	public AbstractApplyChangesDelegate(ISyncRunner runner) {
		this.runner = runner;
	}
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.APPLY;
	}
	
	@Override
	public SyncWizardPage getNextPage() {
		return SyncWizardPage.FINISH;
	}
	
	/**
	 * Returns whatever the runner produces; a SynchronizeException or InterruptedException from
	 * the runner passes straight to the caller.
	 */
	public ISyncResult applyChanges(IProgressMonitor monitor) throws SynchronizeException, InterruptedException {
		return runner.applyLocalModifications(monitor);
	}
	
	public String getResultMessage(ISyncResult result) {
		int newItemCount = result.getNewFromClient();
		int updatedItemCount = result.getUpdatedFromClient();
		int deletedItemCount = result.getDeletedFromClient();
		return String.format(RESULT, newItemCount, updatedItemCount, deletedItemCount);
	}

	/**
	 * Cancelability is decided by the runner's send side, not by this delegate.
	 */
	public boolean isCancelable() {
		return runner.isSendCancelable();
	}
}
