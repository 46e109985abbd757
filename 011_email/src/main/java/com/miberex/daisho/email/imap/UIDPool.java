/*
 * Keeps, for each IMAP folder, the message UIDs stored locally with a boolean flag per UID. The
 * singleton builds the pool on creation, keyed by each folder's primary key, with every flag set
 * to false. Callers mark UIDs with set and query them with get or has. Tables can be added,
 * dropped or rebuilt as folders change.
 */
package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Mail_Relationship_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class UIDPool {

	private static Hashtable<PrimaryKey, UIDTable> pool = null;
	private static final DH_TagNode_Mail_Relationship_Handler node_mail_handler = DH_TagNode_Mail_Relationship_Handler.getInstance();
	private static final DH_TagNode_Handler node_hander = DH_TagNode_Handler.getInstance();
	private static UIDPool instance = null;
	
	private UIDPool() {
		build();
	}
	
	public static UIDPool getInstance() {
		if (instance == null)
			instance = new UIDPool();
		return instance;
	}
	
	/**
	 * build UIDPool for all IMAP folders.
	 */
	private void build() {
		
		if (pool == null)
			pool = new Hashtable<PrimaryKey, UIDTable>();
		List<DO_DaishoObject> imapFolders = node_hander.getAllIMAPFolders();
		for (DO_DaishoObject obj : imapFolders) {
			DO_TagNode imapFolder = (DO_TagNode) obj;
			UIDTable uidTable = new UIDTable(imapFolder);
			// A folder returned twice replaces its earlier table, so each key keeps one table.
			pool.put(imapFolder.getPrimaryKey(), uidTable);
		}
	}
	
	public UIDTable getUIDTable(DO_TagNode folder) {
		// Returns null for a folder without a table, such as one created after build that was
		// never passed to addUIDTable.
		return pool.get(folder.getPrimaryKey());
	}
	
	public void addUIDTable(DO_TagNode folder) {
		PrimaryKey key = folder.getPrimaryKey();
		// An existing table keeps its flags; its UIDs are not reloaded.
		if (pool.containsKey(key))
			return;
		UIDTable uidTable = new UIDTable(folder);
		pool.put(key, uidTable);
	}
	
	public void removeUIDTable(DO_TagNode folder) {
		PrimaryKey key = folder.getPrimaryKey();
		pool.remove(key);
	}
	
	/**
	 * rebuild the pool.
	 */
	public void rebuild() {
		// Every flag set so far is lost, and the new tables start with all flags false.
		pool.clear();
		build();
	}
	
	
	/**
	 * UIDTable is a structure that includes all the UIDs for a folder and the
	 * status of the message whether synchronized. The initialization of UIDTable
	 * is done when UIDPool builds the pool.
	 *
	 */
	public class UIDTable {
		
		private final Hashtable<Long, Boolean> _UIDTable;
		
		public UIDTable(DO_TagNode folder) {
			long[] uids = node_mail_handler.getUIDs2(folder);
			_UIDTable = new Hashtable<Long, Boolean>();
			for (long uid : uids)
				_UIDTable.put(new Long(uid), new Boolean(false));
		}
		
		public boolean get(long uid) {
			// The uid must be in the table, because unboxing the null that an absent key returns
			// throws NullPointerException.
			return _UIDTable.get(uid);
		}
		
		public void set(long uid, boolean value) {
			// A UID that was not present is added, so has returns true for it afterwards.
			_UIDTable.put(uid, value);
		}
		
		public Set<Long> getUIDSet() {
			// This is a live view of the keys, so removing a key from it also removes that entry
			// from the table.
			return _UIDTable.keySet();
		}
		
		public boolean has(long uid) {
			return _UIDTable.keySet().contains(uid);
		}
	}
}
