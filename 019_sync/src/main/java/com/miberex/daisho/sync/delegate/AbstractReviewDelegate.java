/*
 * Backs the REVIEW page, which leads to APPLY. New, updated and deleted items each need a table
 * config, while the mapped and merged tables are optional.
 */
package com.miberex.daisho.sync.delegate;

import com.miberex.daisho.sync.view.SyncWizard.SyncWizardPage;

public abstract class AbstractReviewDelegate extends WizardDelegate {
	
	@Override
	public SyncWizardPage getPage() {
		return SyncWizardPage.REVIEW;
	}
	
	@Override
	public SyncWizardPage getNextPage() {
		return SyncWizardPage.APPLY;
	}
	
	public abstract TableConfig getNewItemsTableConfig();

	/**
	 * Returns null unless a subclass supplies a mapped-items table.
	 */
	public TableConfig getMappedItemsTableConfig() {
		return null;
	}

	public abstract TableConfig getUpdatedItemsTableConfig();

	/**
	 * Returns null unless a subclass supplies a merged-items table.
	 */
	public TableConfig getMergedItemsTableConfig() {
		return null;
	}

	public abstract TableConfig getDeletedItemsTableConfig();
}
