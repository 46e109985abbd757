/*
 * Wizard-page delegate for the merge step of contact synchronization, passing every request on to
 * the shared ContactSyncDelegate. Its table lists the updated items that are not marked ignored.
 * Field merge data is read from and written back to that delegate, and getNextPage picks the
 * following page from the delegate's required flags.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractMergeDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;
import com.miberex.daisho.sync.model.FieldMergeData;
import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

public class MergeDelegate extends AbstractMergeDelegate {
	final DH_Contact_Handler contactHandler = DH_Contact_Handler.getInstance();
	final DH_ContactSyncMap_Handler mapHandler = DH_ContactSyncMap_Handler.getInstance();
	final ContactSyncDelegate delegate;
	
	public MergeDelegate(final ContactSyncDelegate delegate) {
		this.delegate = delegate;
		setTitle(Messages.getString("MergeDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("MergeDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("MergeDelegate.2")); //$NON-NLS-1$
	}
	
	@Override
	public TableConfig getTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				// The monitor is not used; the rows come straight from the shared delegate, so
				// they reflect whatever selections earlier pages saved there.
				return delegate.getNotIgnoredUpdatedItems();
			}
		};
	}
	
	@Override
	public void clearMergeData() {
		delegate.clearMergeData();
	}

	@Override
	public List<FieldMergeData> getFieldMergeData(ISyncItemMapping item) {
		return delegate.getFieldMergeData(item);
	}

	@Override
	public void applyFieldMergeData(ISyncItemMapping item,
			List<FieldMergeData> dataList) {
		// Merge choices for an item are stored through addFieldMergeData, and clearMergeData above
		// discards them.
		delegate.addFieldMergeData(item, dataList);
	}

	@Override
	public SyncWizardPage getNextPage() {
		// The checks run in a fixed order and the first true flag wins: deleted-item selection,
		// then review, then apply. FINISH is returned only when none of them is required.
		if(delegate.isSelectDeletedRequired()) 
			return SyncWizardPage.DELETED;
		else if(delegate.isReviewRequired())
			return SyncWizardPage.REVIEW;
		else if(delegate.isApplyRequired())
			return SyncWizardPage.APPLY;
		else
			return SyncWizardPage.FINISH;
	}
}
