/*
 * Drives the wizard page where the user picks which new contacts take part in the sync. Its table
 * loads all new items from the shared ContactSyncDelegate and converts each one to a contact up
 * front while reporting progress. The chosen and rejected items are handed back through
 * setNewItems, and getNextPage picks the next page from the delegate's flags.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class NewItemSelectionDelegate extends AbstractSelectionDelegate {
	final ContactSyncDelegate delegate;

	
	public NewItemSelectionDelegate(final ContactSyncDelegate delegate) {
		this.delegate = delegate;
		setTitle(Messages.getString("NewItemSelectionDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("NewItemSelectionDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("NewItemSelectionDelegate.2")); //$NON-NLS-1$
	}
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.NEW;
	}
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.delegate.AbstractSelectionDelegate#getTableConfig()
	 */
	@Override
	public TableConfig getTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				List<ISyncItemMapping> items = delegate.getAllNewItems();
				// The returned contact list is discarded. The call fills this table config's
				// contact cache so that labels and sorting later reuse the converted contacts, and
				// it advances the monitor one step per item.
				getContacts(items, monitor, Messages.getString("NewItemSelectionDelegate.3")); //$NON-NLS-1$
				return items;
			}
		};
	}

	@Override
	public void saveSelection(List<ISyncItemMapping> selectedItems,
			List<ISyncItemMapping> unselectedItems) {
		// Both lists go to the shared delegate, so the later pages read the outcome of this choice
		// from it.
		delegate.setNewItems(selectedItems, unselectedItems);
	}

	@Override
	public SyncWizardPage getNextPage() {
		// The first true flag wins, in this order: map, updated, deleted, review, apply. For
		// example, if mapping is not required but updated selection is, UPDATED is chosen even
		// when review is also required.
		if(delegate.isMapRequired()) 
			return SyncWizardPage.MAP;
		else if(delegate.isSelectUpdatedRequired()) 
			return SyncWizardPage.UPDATED;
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
