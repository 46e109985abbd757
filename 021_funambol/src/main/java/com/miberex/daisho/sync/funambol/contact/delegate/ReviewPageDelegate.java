/*
 * Supplies the five tables of the sync review page, each reading its rows from the shared
 * ContactSyncDelegate when the table asks for input. None of them uses the progress monitor or
 * converts contacts ahead of display, so conversion happens lazily while rows are labelled and
 * sorted.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.funambol.contact.ContactSyncDelegate;

import org.eclipse.core.runtime.SubMonitor;

public class ReviewPageDelegate extends AbstractReviewDelegate {
	final ContactSyncDelegate delegate;

	public ReviewPageDelegate(final ContactSyncDelegate delegate) {
		this.delegate = delegate;
		setTitle(Messages.getString("ReviewPageDelegate.0")); //$NON-NLS-1$
		setMessage(Messages.getString("ReviewPageDelegate.1")); //$NON-NLS-1$
		setSubMessage(Messages.getString("ReviewPageDelegate.2")); //$NON-NLS-1$
	}
	
	@Override
	public TableConfig getNewItemsTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				// The new-items table shows only the items that ended up without a mapping.
				return delegate.getUnmappedItems();
			}
		};
	}
	

	@Override
	public TableConfig getMappedItemsTableConfig() {
		// This is the only table not built on SyncItemTableConfig, so its rows are not rendered as
		// contact name and company.
		return new MappingTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				return delegate.getMappings();
			}
		};
	}

	@Override
	public TableConfig getUpdatedItemsTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				return delegate.getNotIgnoredUpdatedItems();
			}
		};
	}

	@Override
	public TableConfig getMergedItemsTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				// The merged table reads the same not-ignored updated items as the updated table
				// above.
				return delegate.getNotIgnoredUpdatedItems();
			}
		};
	}

	@Override
	public TableConfig getDeletedItemsTableConfig() {
		return new SyncItemTableConfig() {
			@Override
			public Object getInput(SubMonitor monitor) {
				return delegate.getNotIgnoredDeletedItems();
			}
		};
	}

}
