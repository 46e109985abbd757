/*
 * Drives the wizard page that lists deleted entries. The table shows every deleted item the sync
 * delegate reports, the user's choice goes back to that delegate, and the next page depends on
 * what the delegate still requires.
 */
package com.miberex.daisho.sync.funambol.calendar.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.calendar.CalendarSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class DeletedItemSelectionDelegate extends AbstractSelectionDelegate {

	final CalendarSyncDelegate delegate;

	public DeletedItemSelectionDelegate(CalendarSyncDelegate delegate) {
		this.delegate = delegate;

		setTitle(Messages.getString("DeletedItemSelectionDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("DeletedItemSelectionDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("DeletedItemSelectionDelegate.2")); //$NON-NLS-1$
	}

	public SyncWizard.SyncWizardPage getPage() {
		return SyncWizard.SyncWizardPage.DELETED;
	}

	public TableConfig getTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				// The input is asked from the delegate again each time the table requests it, not
				// cached here.
				return delegate.getAllDeletedItems();
			}
		};
	}

	public void saveSelection(List<ISyncItemMapping> selectedItems,
			List<ISyncItemMapping> unselectedItems) {
		delegate.setDeletedItems(selectedItems, unselectedItems);
	}

	/**
	 * Review comes before apply: the review page if the delegate requires it, else the apply page
	 * if it requires that, else straight to finish.
	 */
	public SyncWizard.SyncWizardPage getNextPage() {
		if (delegate.isReviewRequired()) {
			return SyncWizard.SyncWizardPage.REVIEW;
		}
		if (delegate.isApplyRequired()) {
			return SyncWizard.SyncWizardPage.APPLY;
		}
		return SyncWizard.SyncWizardPage.FINISH;
	}
}
