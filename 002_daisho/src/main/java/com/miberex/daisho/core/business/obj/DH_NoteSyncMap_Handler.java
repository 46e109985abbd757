/*
 * Per-thread sync-map handler for quick notes; its behaviour comes from
 * AbstractDH_SyncMap_Handler, configured here with the note sync-map type, the quick-note type and
 * the mapped-object foreign-key attribute.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

public class DH_NoteSyncMap_Handler extends AbstractDH_SyncMap_Handler {
	private static ConcurrentHashMap<Long,DH_NoteSyncMap_Handler> instanceMap = new ConcurrentHashMap<Long,DH_NoteSyncMap_Handler>(); //Thread-local


	public static DH_NoteSyncMap_Handler getInstance() {
		DH_NoteSyncMap_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_NoteSyncMap_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	private DH_NoteSyncMap_Handler () {
		super( DO_NoteSyncMap_Type.getInstance(),
			   DO_QuickNote_Type.getInstance(),
			   DO_NoteSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

}
