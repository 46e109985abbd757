/*
 * Page that fetches remote changes through its delegate when first shown, shows the delegate's
 * summary text, then lets the delegate pick the next page.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;

public class FetchChangesPage extends AbstractChangesPage {

	final AbstractFetchDelegate delegate;

	public FetchChangesPage(AbstractFetchDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	protected String fetch(IProgressMonitor monitor)
					throws SynchronizeException, InterruptedException {
		ISyncResult result = delegate.fetchModifications(monitor);
		return delegate.getResultMessage(result);
	}

	@Override
	protected boolean isCancelable() {
		return delegate.isCancelable();
	}

	@Override
	public IWizardPage getNextPage() {
		// Same lookup as ErrorListPage: the delegate's value as a string must equal a page name.
		String nextPage = delegate.getNextPage().toString();
		return getWizard().getPage(nextPage);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Null removes the previous page, so Back cannot return to a state before the fetch.
		return null;
	}

}
