package com.miberex.daisho.cal.hist;

import com.miberex.daisho.core.business.obj.DO_ContactsHistory;

/**
 * Handles operations on a history item.
 */
public interface IDaisho_HistoryItemProvider {

	/**
	 * Opens the edit dialog for the selected history item.
	 */
	public void openEditDialog();
	
	/**
	 * Deletes the selected history item.
	 */
	public void deleteItem();
	
	/**
	 * Returns the currently selected history item.
	 * 
	 * @return Currently selected DO_ContactsHistory.
	 */
	public DO_ContactsHistory getSelectedHistoryItem();
	
}
