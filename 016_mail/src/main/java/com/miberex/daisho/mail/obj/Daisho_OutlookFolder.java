/*
 * Bundles a folder's path with its entry id and store id as three mutable strings, set through
 * either constructor and changed later by setters.
 */
package com.miberex.daisho.mail.obj;

public class Daisho_OutlookFolder {
	private String folderPath;
	private String folderEntryId;
	private String folderStoreId;

	/**
	 * Stores all three values as given, with no null or empty checks; the four-argument overload
	 * sets the same three fields.
	 */
	public Daisho_OutlookFolder(String folderPath, String folderEntryId, String folderStoreId) {
		this.folderPath = folderPath;
		this.folderEntryId = folderEntryId;
		this.folderStoreId = folderStoreId;
	}
	
	/**
	 * defaultFolderId is accepted but not stored
	 */
	public Daisho_OutlookFolder(String folderPath, String folderEntryId, String folderStoreId, int defaultFolderId) {
		this.folderPath = folderPath;
		this.folderEntryId = folderEntryId;
		this.folderStoreId = folderStoreId;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getFolderPath() {
		return folderPath;
	}
	
	public void setFolderEntryId(String folderEntryId) {
		this.folderEntryId = folderEntryId;
	}

	public String getFolderEntryId() {
		return folderEntryId;
	}
	
	/**
	 * Each of the three values can be replaced alone, so they may fall out of step with one
	 * another.
	 */
	public void setFolderStoreId(String folderStoreId) {
		this.folderStoreId = folderStoreId;
	}

	public String getFolderStoreId() {
		return folderStoreId;
	}
}
