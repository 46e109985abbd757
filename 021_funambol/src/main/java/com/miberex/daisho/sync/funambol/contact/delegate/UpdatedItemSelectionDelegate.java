/*
 * Drives the wizard page where the user picks which updated contacts to take into the sync. Its
 * table loads all updated items from the shared ContactSyncDelegate and converts each one to a
 * contact up front while reporting progress. The selection is saved back through setUpdatedItems,
 * and getNextPage picks the next page from the delegate's flags.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class UpdatedItemSelectionDelegate extends AbstractSelectionDelegate {
	final ContactSyncDelegate delegate;

	
	public UpdatedItemSelectionDelegate(final ContactSyncDelegate delegate) {
		this.delegate = delegate;
		setTitle(Messages.getString("UpdatedItemSelectionDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("UpdatedItemSelectionDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("UpdatedItemSelectionDelegate.2")); //$NON-NLS-1$
	}
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.UPDATED;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.delegate.AbstractSelectionDelegate#getTableConfig()
	 */
	@Override
	public TableConfig getTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				List<ISyncItemMapping> items = delegate.getAllUpdatedItems();
				// The result is discarded; the call warms this config's contact cache for
				// labelling and sorting and reports progress per item.
				getContacts(items, monitor, Messages.getString("UpdatedItemSelectionDelegate.3")); //$NON-NLS-1$
				return items;
			}
		};
	}

	@Override
	public void saveSelection(List<ISyncItemMapping> selectedItems,
			List<ISyncItemMapping> unselectedItems) {
		// The merge and review pages later read the not-ignored updated items from the shared
		// delegate, so this selection decides what they show.
		delegate.setUpdatedItems(selectedItems, unselectedItems);
	}

	@Override
	public SyncWizardPage getNextPage() {
		// Merge is checked first, then deleted selection, review and apply, with FINISH when none
		// is required.
		if(delegate.isMergeRequired()) 
			return SyncWizardPage.MERGE;
		else if(delegate.isSelectDeletedRequired()) 
			return SyncWizardPage.DELETED;
		else if(delegate.isReviewRequired())
			return SyncWizardPage.REVIEW;
		else if(delegate.isApplyRequired())
			return SyncWizardPage.APPLY;
		else
			return SyncWizardPage.FINISH;
	}
}
