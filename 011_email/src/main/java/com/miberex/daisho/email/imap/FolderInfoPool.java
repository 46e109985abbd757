package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.Hashtable;
import java.util.List;

/**
 * Singleton class
 * 
 * <p>
 * 
 * Contains some status information for IMAP folders.
 * This information is kept local and is used for checking the status of different IMAP folders
 * 
 *
 */
public class FolderInfoPool {

	/**
	 * Lazily created and not synchronized, so first access is expected on one thread.
	 */
	private static FolderInfoPool pool = null;
	/**
	 * Keyed by tag node primary key; static, so it lives as long as the class.
	 */
	private static Hashtable<PrimaryKey, FolderInfo> table = null;
	private static final DH_TagNode_Handler node_handler = DH_TagNode_Handler.getInstance();

	/**
	 * Constructor
	 */
	private FolderInfoPool() {
		build();
		// The table is filled before the listener is registered, so a node created between the two
		// steps is not in the pool.
		addListener();
	}

	/**
	 * Gets the singleton instance
	 * @return the FolderInfoPool
	 */
	public static FolderInfoPool getInstance() {
		if (pool == null) {
			pool = new FolderInfoPool();
		}
		return pool;
	}

	/**
	 * Builds the pool with information
	 */
	private void build() {
		if (table == null)
			table = new Hashtable<PrimaryKey, FolderInfo>();
		List<DO_DaishoObject> imapObjects = node_handler.getAllIMAPFolders();
		for (DO_DaishoObject obj : imapObjects) {
			// Objects that are not tag nodes are skipped.
			if (obj instanceof DO_TagNode) {
				DO_TagNode folder = (DO_TagNode) obj;
				PrimaryKey key = folder.getPrimaryKey();
				table.put(key, new FolderInfo(folder));
			}
		}
	}

	/**
	 * Adds an internal listener for changes to the folders
	 */
	private void addListener() {
		node_handler.addObjectTypeListener(new FolderActionListener());
	}

	/**
	 * Internal class keeping the folder information.
	 *
	 */
	public class FolderInfo {
		/**
		 * -1 stays only until the constructor overwrites it; createIMAPTagNode sets -1 on local
		 * folders.
		 */
		private long local_uid_next = -1L;
		private int mail_count = -1;

		/**
		 * Constructor
		 * Loads data from the folder object
		 * @param node the folder 
		 */
		public FolderInfo(DO_TagNode node) {
			local_uid_next = node.getUIDNextLocal();
			// Counts the node's mails once; later changes only show up through updateMailCount.
			mail_count = node.getMails().size();
		}

		public void updateMailCount(int mail_count) {
			this.mail_count = mail_count;
		}

		public void updateUIDNext(long local_uid_next) {
			this.local_uid_next = local_uid_next;
		}

		public int getMailCount() {
			return mail_count;
		}

		public long getUIDNext() {
			return local_uid_next;
		}
	}

	/**
	 * Retrieves the FolderInfo object for a given primary key
	 * @param key
	 * @return the FolderInfo object
	 */
	public FolderInfo getFolderInfo(PrimaryKey key) {
		// Returns null for a folder not in the pool.
		return table.get(key);
	}

	/**
	 * Retrieves the FolderInfo object for a certain folder
	 * @param folder
	 * @return the FolderInfo for the folder
	 */
	public FolderInfo getFolderInfo(DO_TagNode folder) {
		return table.get(folder.getPrimaryKey());
	}

	/**
	 * Adds a folder to the pool if not already added
	 * @param folder
	 */
	protected void addFolderInfo(DO_TagNode folder) {
		PrimaryKey key = folder.getPrimaryKey();
		// An existing entry is kept, so its counters are not reset.
		if (!table.containsKey(key))
			table.put(key, new FolderInfo(folder));
	}

	/**
	 * Removes a FolderInfo from the pool
	 * @param folder
	 */
	protected void removeFolderInfo(DO_TagNode folder) {
		PrimaryKey key = folder.getPrimaryKey();
		table.remove(key);
	}

	/**
	 * Internal listener for whenever a tag node is being created or deleted.
	 * When a tag node is created, adds it to the pool
	 * When a tag node is deleted removes it from the pool
	 *
	 */
	private class FolderActionListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist)
		{
			// Keeps the pool in line with stored tag nodes; updates to existing nodes do not
			// refresh the counters.
			for (DO_DaishoObject obj : createdObjectslist) {
				if (obj instanceof DO_TagNode)
					addFolderInfo((DO_TagNode) obj);
			}

		}

		@Override
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList)
		{
			for (DO_DaishoObject obj : deletedObjectsList) {
				if (obj instanceof DO_TagNode)
					removeFolderInfo((DO_TagNode) obj);
			}

		}
	}
}
