package com.miberex.daisho.mail.utils;

import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;

import java.util.ArrayList;

/**
 * The Outlook folders (of all stores/profiles) that hold one kind of item, read once by
 * getProfiles and listed by getAllOutlookFolders as "\store\folder\sub-folder" paths.
 */
public class Outlook_Profiles {

	/** The kind of folder a wizard lists. */
	public static enum E_FOLDER_TYPE {
		CONTACTS(ItemType.CONTACT), CALENDAR(ItemType.APPOINTMENT), MAIL(ItemType.MAIL);

		private final ItemType itemType;

		private E_FOLDER_TYPE(ItemType itemType) {
			this.itemType = itemType;
		}

		public ItemType getItemType() {
			return itemType;
		}
	}

	private E_FOLDER_TYPE folderType;
	private ArrayList<Daisho_OutlookFolder> allOutlookFolders = new ArrayList<Daisho_OutlookFolder>();

	public Outlook_Profiles(E_FOLDER_TYPE folderType) {
		this.folderType = folderType;
	}

	/**
	 * Reads the folders of the wanted kind from every store of the Outlook session.
	 * 
	 * @param outlook
	 *          open Outlook session
	 * @param alterSecuritySettings
	 *          whether to switch Outlook's security warning off while reading
	 */
	public void getProfiles(Outlook outlook, boolean alterSecuritySettings) {
		// The warning is not switched back on here; OutlookSecurityUtil.dispose does that.
		if (alterSecuritySettings) {
			OutlookSecurityUtil.getInstance(outlook).disableSecurityWarning();
		}
		// Cleared first, so a second call refills the list instead of adding duplicates.
		allOutlookFolders.clear();
		// Every path starts with a backslash and the store id, and each level adds "\" plus the
		// folder name.
		addFolders("\\" + Outlook.STORE_ID, outlook.getFolders()); //$NON-NLS-1$
	}

	private void addFolders(String parentPath, FoldersCollection folders) {
		for (int i = 0; i < folders.size(); i++) {
			OutlookFolder folder = folders.get(i);
			// For example, folder "Team" under "Calendar" gives parentPath + "\Calendar\Team".
			String path = parentPath + "\\" + folder.getName(); //$NON-NLS-1$
			if (folder.getDefaultItemType() == folderType.getItemType()) {
				allOutlookFolders.add(new Daisho_OutlookFolder(path, folder.getFolderId().getEntryId(),
						folder.getFolderId().getStoreId()));
			}
			// Sub-folders are searched even when the parent holds another kind of item, so a
			// calendar below the inbox is still listed.
			if (folder.getFoldersCount() > 0) {
				addFolders(path, folder.getFolders());
			}
		}
	}

	/**
	 * Returns the list itself, not a copy, and the next getProfiles call clears it.
	 */
	public ArrayList<Daisho_OutlookFolder> getAllOutlookFolders() {
		return allOutlookFolders;
	}

	public E_FOLDER_TYPE getFolderType() {
		return folderType;
	}
}
