/*
 * Per-thread handler for the attribute mapping object type: getInstance returns the calling
 * thread's handler, creating it on the first call, and getType reports the type instance captured
 * at construction.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

public class DH_AttrMapping_Handler extends  DH_DaishoObjectHandler{
	private DO_AttrMapping_Type objType;

	private DH_AttrMapping_Handler () {
		objType = DO_AttrMapping_Type.getInstance();
	}

	//--------------- istance management  ---------------
	private static ConcurrentHashMap<Long, DH_AttrMapping_Handler> instanceMap = new ConcurrentHashMap<Long, DH_AttrMapping_Handler>();

	public static DH_AttrMapping_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_AttrMapping_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_AttrMapping_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;

	}
}
