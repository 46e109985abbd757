package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class for handling object maps for contacts
 */
public class DH_ContactSyncMap_Handler extends AbstractDH_SyncMap_Handler { 
	
	/**
	 * Ties the sync map type to the contact type through the mapped object foreign key.
	 */
	private DH_ContactSyncMap_Handler () {
		super(DO_ContactSyncMap_Type.getInstance(),
			  DO_Contact_Type.getInstance(),
			  DO_ContactSyncMap_Type.DA_MAPPED_OBJ_FK);
	}
	
	/**
	 * One instance per thread, keyed by the thread id.
	 */
	private static ConcurrentHashMap<Long , DH_ContactSyncMap_Handler> instanceMap = new ConcurrentHashMap<Long , DH_ContactSyncMap_Handler>();
	
	/**
	 * @return the instance of DH_ContactSyncMap_Handler.
	 */
	public static DH_ContactSyncMap_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		// A thread's first call creates its instance; later calls return the same one.
		DH_ContactSyncMap_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ContactSyncMap_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}
}
