/*
 * Page that applies local changes through its delegate when first shown and then shows the
 * delegate's summary of the counts.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.model.ISyncResult;
import com.miberex.daisho.sync.model.SynchronizeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;

public class ApplyChangesPage extends AbstractChangesPage {

	final AbstractApplyChangesDelegate delegate;

	public ApplyChangesPage(AbstractApplyChangesDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null removes the previous page, so the user cannot step back once changes have
		// been applied.
		return null;
	}

	@Override
	protected String fetch(IProgressMonitor monitor)
					throws SynchronizeException, InterruptedException {
		ISyncResult result = delegate.applyChanges(monitor);
		return delegate.getResultMessage(result);
	}

	@Override
	public void run(IRunnableCallback runnable) {
		super.run(runnable);
		// Disables cancel again after the base run returns.
		setCancelEnabled(false);
	}

	@Override
	protected boolean isCancelable() {
		return delegate.isCancelable();
	}

}
