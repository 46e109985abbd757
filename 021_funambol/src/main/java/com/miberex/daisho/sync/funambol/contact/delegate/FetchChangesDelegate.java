/*
 * Wizard page delegate for the fetch step. The runner and error checker go to the base class, and
 * this subclass only decides which page follows, based on the state of the shared
 * ContactSyncDelegate after fetching.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncRunner;
import com.miberex.daisho.sync.view.SyncWizard;

public class FetchChangesDelegate extends AbstractFetchDelegate {

	final ContactSyncDelegate	delegate;

	// *****************************************************************************

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FetchChangesDelegate(ContactSyncDelegate delegate, ISyncRunner runner, IErrorChecker<?> errorChecker) {
		// Casting to the raw IErrorChecker type drops the wildcard before the checker is passed to
		// the base constructor. The suppressed warnings cover only this cast.
		super(runner, (IErrorChecker) errorChecker);
		this.delegate = delegate;
		setTitle(Messages.getString("FetchChangesDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("FetchChangesDelegate.1")); //$NON-NLS-1$
	}

	// *****************************************************************************

	@Override
	public SyncWizard.SyncWizardPage getNextPage() {
		// Checked in wizard order: errors, new, updated, deleted, review, apply. The first true
		// check wins, and FINISH is the fallback.
		if (delegate.hasErrors())
			return SyncWizard.SyncWizardPage.ERROR;

		// The map page is never chosen directly from here.
		if (delegate.isSelectNewRequired())
			return SyncWizard.SyncWizardPage.NEW;

		if (delegate.isSelectUpdatedRequired())
			return SyncWizard.SyncWizardPage.UPDATED;

		if (delegate.isSelectDeletedRequired())
			return SyncWizard.SyncWizardPage.DELETED;

		if (delegate.isReviewRequired())
			return SyncWizard.SyncWizardPage.REVIEW;

		if (delegate.isApplyRequired())
			return SyncWizard.SyncWizardPage.APPLY;

		// Reached only when every check above is false.
		return SyncWizard.SyncWizardPage.FINISH;
	}

}
