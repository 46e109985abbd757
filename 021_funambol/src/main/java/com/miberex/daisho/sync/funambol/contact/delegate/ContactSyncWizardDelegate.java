/*
 * Supplies the page delegates for the contact sync wizard. Each instance creates one
 * Configuration, error checker, data source, runner and ContactSyncDelegate, and these are shared.
 * The fetch, selection, map, merge, review and apply pages all receive the same
 * ContactSyncDelegate, so choices made on one page are seen by the pages after it. Each getter
 * builds a new page delegate on every call, so page delegates hold no state across calls beyond
 * these shared fields.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractApplyChangesDelegate;
import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.AbstractFetchDelegate;
import com.miberex.daisho.sync.delegate.AbstractFinishDelegate;
import com.miberex.daisho.sync.delegate.AbstractIntroDelegate;
import com.miberex.daisho.sync.delegate.AbstractMapDelegate;
import com.miberex.daisho.sync.delegate.AbstractMergeDelegate;
import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.ISyncWizardDelegate;
import com.miberex.daisho.sync.funambol.contact.ContactDataSource;
import com.miberex.daisho.sync.funambol.contact.ContactErrorChecker;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.funambol.contact.ContactSyncRunner;
import com.miberex.daisho.sync.model.Configuration;
import com.miberex.daisho.sync.model.ISyncDataSource;
import com.miberex.daisho.sync.model.ISyncRunner;

public class ContactSyncWizardDelegate implements ISyncWizardDelegate {

	/**
	 * Returned as is by getConfig and not otherwise used here.
	 */
	private final Configuration			config = new Configuration();
	/**
	 * The same instance goes to the ContactSyncDelegate, the fetch page and the error page, so all
	 * three work on one checker.
	 */
	private final ContactErrorChecker	errorChecker = new ContactErrorChecker();
	private final ISyncDataSource		ds = new ContactDataSource();
	private final ISyncRunner			runner = new ContactSyncRunner();
	/**
	 * Declared after ds and errorChecker because field initializers run in textual order; moved
	 * above them, it would receive null for both.
	 */
	private final	ContactSyncDelegate	delegate = new ContactSyncDelegate(ds, errorChecker);

	// *****************************************************************************

	@Override
	public Configuration getConfig() {
		return config;
	}

	@Override
	public AbstractIntroDelegate getIntroDelegate() {
		return new IntroDelegate();
	}

	@Override
	public AbstractFetchDelegate getFetchDelegate() {
		// The fetch and apply pages get the same runner instance.
		return new FetchChangesDelegate(delegate, runner, errorChecker);
	}

	@Override
    public AbstractErrorDelegate getErrorDelegate() {
		// The error page receives only the checker, not the ContactSyncDelegate.
		return new ErrorDelegate(errorChecker);
	}

	@Override
	public AbstractSelectionDelegate getNewObjectDelegate() {
		return new NewItemSelectionDelegate(delegate);
	}

	@Override
	public AbstractMapDelegate getMapDelegate() {
		return new MapDelegate(delegate);
	}

	@Override
	public AbstractSelectionDelegate getUpdatedObjectDelegate() {
		return new UpdatedItemSelectionDelegate(delegate);
	}

	@Override
	public AbstractMergeDelegate getMergeDelegate() {
		return new MergeDelegate(delegate);
	}

	@Override
	public AbstractSelectionDelegate getDeletedObjectDelegate() {
		return new DeletedItemSelectionDelegate(delegate);
	}

	@Override
	public AbstractReviewDelegate getReviewDelegate() {
		return new ReviewPageDelegate(delegate);
	}

	@Override
	public AbstractApplyChangesDelegate getApplyChangesDelegate() {
		// Uses the same runner as the fetch page.
		return new ApplyChangesDelegate(delegate, runner);
	}

	@Override
    public AbstractFinishDelegate getFinishDelegate() {
		return new FinishDelegate();
	}

}
