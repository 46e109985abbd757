package com.miberex.daisho.reports.prefs;

import com.miberex.daisho.core.Daisho_Core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Titles are stored as indexed keys report.title.item0 to item(N-1), plus a size key that decides
 * how many of them are read.
 */
public class ReportingPreferenceStore {

	/**Key to reference the size of the title list*/
	public static final String REPORT_TITLE_LIST_SIZE = "report.title.list.size";//$NON-NLS-1$
	/**Base title item preference*/
	private static final String REPORT_TITLE_ITEM= "report.title.item";//$NON-NLS-1$
	/**Key to reference if the list is empty*/
	private static final String EMPTY = "empty";//$NON-NLS-1$

	/**Reporting preference store*/
	private static ReportingPreferenceStore instance = null;
	/**Default preference store*/
	private IPreferenceStore store = null;

	/**
	 * Default constructor
	 */
	public ReportingPreferenceStore() {
		this.store = Daisho_Core.getDefault().getPreferenceStore();
		this.setDefaults();
	}

	/**
	 * Set the default preferences
	 */
	public void setDefaults() {
		// Four default titles are defined, so the default size below must stay 4.
		this.store.setDefault(REPORT_TITLE_ITEM + "0", Messages.ReportingPreferenceStore_1);//$NON-NLS-1$
		this.store.setDefault(REPORT_TITLE_ITEM + "1", Messages.ReportingPreferenceStore_2);//$NON-NLS-1$
		this.store.setDefault(REPORT_TITLE_ITEM + "2", Messages.ReportingPreferenceStore_3);//$NON-NLS-1$
		this.store.setDefault(REPORT_TITLE_ITEM + "3", Messages.ReportingPreferenceStore_4);//$NON-NLS-1$
		this.store.setDefault(REPORT_TITLE_LIST_SIZE, 4);
	}

	/**
	 * Utility method for dialogs and directly calling functions
	 *
	 * @return The instance to this class.
	 */
	public static ReportingPreferenceStore getInstance() {
		// Created on first call. The public constructor can still make other instances, and all of
		// them share the same core preference store.
		if (instance == null) {
			instance = new ReportingPreferenceStore();
		}
		return instance;
	}

	/**
	 * Returns the list option titles
	 *
	 * @return Stored title list.
	 */
	public String[] getTitleList() {
		// Only the first size items are read. Items left at higher indexes after the list shrank
		// stay in the store but are ignored.
		final int size = this.store.getInt(REPORT_TITLE_LIST_SIZE);
		final List<String> titles = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			final String item = this.store.getString(REPORT_TITLE_ITEM + i);
			titles.add(item);
		}
		return titles.toArray(new String[size]);
}

	/**
	 * @return The default option titles
	 */
	public String[] getDefaultTitleList() {
		// Always the four defaults, whatever the current size is.
		final List<String> defaultTitles = new ArrayList<String>(4);
		defaultTitles.add(this.store.getDefaultString(REPORT_TITLE_ITEM + "0"));//$NON-NLS-1$
		defaultTitles.add(this.store.getDefaultString(REPORT_TITLE_ITEM + "1"));//$NON-NLS-1$
		defaultTitles.add(this.store.getDefaultString(REPORT_TITLE_ITEM + "2"));//$NON-NLS-1$
		defaultTitles.add(this.store.getDefaultString(REPORT_TITLE_ITEM + "3"));//$NON-NLS-1$
		return defaultTitles.toArray(new String[4]);
	}

	/**
	 * Sets the list of report titles
	 *
	 * @param strings
	 *            A list of option titles to save
	 */
	public void setTitleList(final String[] strings) {
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				// Each setValue can notify listeners before the size is written, so a listener may
				// briefly see new items with the old size.
				this.store.setValue(REPORT_TITLE_ITEM + i, strings[i]);
			}
			this.setTitleListsize(strings.length);
		} else {
			this.setTitleListsize(0);
		}
	}

	/**
	 * Sets the number of titles in the list
	 * @param sizeTitle The size of the list
	 */
	private void setTitleListsize(final int sizeTitle){
		this.store.setValue(REPORT_TITLE_LIST_SIZE,sizeTitle);
		// The empty flag is only updated here, which keeps it consistent with the size.
		this.setEmpty(sizeTitle == 0);
	}

	/**
	 * Get title at index i.
	 *
	 * @param i The index of the title
	 * @return A title at index i
	 */
	public String getTitles(final int i) {
		// The index is not checked against the size, so indexes past it return stale or default
		// values.
		return this.store.getString(REPORT_TITLE_ITEM + i);
	}


	/**
	 * Adds a title to the list
	 *
	 * @param title The title to add
	 */
	public void addTitle(final String title) {
		final int size = this.store.getInt(REPORT_TITLE_LIST_SIZE);
		// Appends at index size and then grows the size. For example, with size 4 the title is
		// written to item4 and the size becomes 5.
		this.store.setValue(REPORT_TITLE_ITEM + size, title);
		this.setTitleListsize(size+1);
	}

	/**
	 * Removes all options from list
	 */
	public void removeAll() {
		// Only the size is reset; the stored items remain but are no longer read.
		this.setTitleListsize(0);
	}

	/**
	 * Get default size of title list from preferences store.
	 *
	 * @return Default title list size.
	 */
	public int getDefaultSize() {
		return this.store.getDefaultInt(REPORT_TITLE_LIST_SIZE);
	}

	/**
	 * Gets the preference store instance.
	 *
	 * @return Preference store instance.
	 */
	public IPreferenceStore getStore() {
		return this.store;
	}

	/**
	 * @return If the list is empty
	 */
	public boolean isEmpty(){
		// Before anything has been saved this returns false, which is the preference store's
		// boolean default.
		return this.store.getBoolean(EMPTY);
	}

	/**
	 * @param empty Set if the list is empty
	 */
	private void setEmpty(final boolean empty){
		this.store.setValue(EMPTY, empty);
	}

}
