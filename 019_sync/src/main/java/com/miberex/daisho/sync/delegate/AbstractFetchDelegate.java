/*
 * Backs the FETCH page: it fetches remote modifications through the shared ISyncRunner and then
 * runs the error checker over the fetched data. getResultMessage turns the server-side counts of a
 * result, plus the number of parsing errors, into one localized summary. This class leaves
 * getNextPage to subclasses.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.model.SynchronizeException;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractFetchDelegate extends WizardDelegate {
	/**
	 * Joined from five message parts; getResultMessage formats it with four integers in the order
	 * new, updated, deleted, errors.
	 */
	private static final String RESULT = Messages.getString("AbstractFetchDelegate.0") + Messages.getString("AbstractFetchDelegate.1") + Messages.getString("AbstractFetchDelegate.2") + Messages.getString("AbstractFetchDelegate.3") + Messages.getString("AbstractFetchDelegate.4"); //$NON-NLS-1$
	protected final ISyncRunner runner;
	protected final IErrorChecker<?> errorChecker;
	
	public AbstractFetchDelegate(ISyncRunner runner, IErrorChecker<?> errorChecker) {
		this.runner = runner;	
		this.errorChecker = errorChecker;
	}

	public String getResultMessage(ISyncResult result) {
		int newItemCount = result.getNewFromServer();
		int updatedItemCount = result.getUpdatedFromServer();
		int deletedItemCount = result.getDeletedFromServer();
		// The error count comes from the checker's parameterless overload, so fetchModifications
		// must have run before a meaningful count is shown.
		int errorCount = errorChecker.getParsingErrors().size();
		return String.format(RESULT, newItemCount, updatedItemCount, deletedItemCount, errorCount);
	}

	public ISyncResult fetchModifications(IProgressMonitor monitor) throws SynchronizeException, InterruptedException {
		ISyncResult result = runner.fetchRemoteModifications(monitor);
		// Runs only after the remote fetch succeeds; if the fetch throws, no error check happens.
		// Its return value is not kept here.
		errorChecker.getParsingErrors(monitor);
		// Clears the task name the fetch and error check left on the shared monitor.
		monitor.setTaskName(""); //$NON-NLS-1$
		return result;
	}
	
	public boolean isCancelable() {
		return runner.isFetchCancelable();
	}
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.FETCH;
	}
	
}
