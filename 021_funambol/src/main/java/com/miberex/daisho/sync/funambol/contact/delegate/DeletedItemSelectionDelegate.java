/*
 * Wizard page delegate for the items that the shared ContactSyncDelegate reports as deleted. It
 * lists those items, hands the user's selected and unselected items back to the same delegate, and
 * chooses the next page from that delegate's flags.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.view.SyncWizard;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class DeletedItemSelectionDelegate extends AbstractSelectionDelegate {

	final ContactSyncDelegate	delegate;

	// *****************************************************************************

	public DeletedItemSelectionDelegate(ContactSyncDelegate delegate) {
		super();
		this.delegate = delegate;
		setTitle(Messages.getString("DeletedItemSelectionDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("DeletedItemSelectionDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("DeletedItemSelectionDelegate.2")); //$NON-NLS-1$
	}

	// *****************************************************************************

	@Override
	public SyncWizard.SyncWizardPage getPage() {
		return SyncWizard.SyncWizardPage.DELETED;
	}

	// *****************************************************************************

	@Override
	public TableConfig getTableConfig() {
		// Builds a new anonymous table config on each call. Its getInput fetches the delegate's
		// current deleted-item list, so the rows reflect the delegate's state at the time the
		// table loads.
		return new SyncItemTableConfig() {

			@Override
			public Object getInput(SubMonitor sub) {
				final List<ISyncItemMapping> items = delegate.getAllDeletedItems();
				// getContacts receives the list together with the monitor and a progress label;
				// the same list object is then returned as the table model.
				getContacts(items, sub, Messages.getString("DeletedItemSelectionDelegate.3")); //$NON-NLS-1$
				return items;
			}
		};
	}

	// *****************************************************************************

	@Override
	public void saveSelection(List<ISyncItemMapping> selectedItems, List<ISyncItemMapping> unselectedItems) {
		// Both lists are passed through unchanged; this page keeps no copy of the selection.
		delegate.setDeletedItems(selectedItems, unselectedItems);
	}

	// *****************************************************************************

	@Override
	public SyncWizard.SyncWizardPage getNextPage() {
		// Review takes precedence over apply. When neither is required, the wizard goes straight
		// to FINISH.
		if (delegate.isReviewRequired())
			return SyncWizard.SyncWizardPage.REVIEW;
		else {
			if (delegate.isApplyRequired())
				return SyncWizard.SyncWizardPage.APPLY;
			else
				return SyncWizard.SyncWizardPage.FINISH;			
		}
	}

}
