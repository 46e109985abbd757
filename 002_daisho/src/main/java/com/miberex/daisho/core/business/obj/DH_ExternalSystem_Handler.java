/*
 * Hands out one handler per thread: getInstance looks up the calling thread's ID in a shared
 * concurrent map, and creates and records a new handler the first time that thread asks.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

public class DH_ExternalSystem_Handler extends DH_DaishoObjectHandler {

	private DO_ExternalSystem_Type objType;
	
	private static ConcurrentHashMap<Long, DH_ExternalSystem_Handler> instanceMap = new ConcurrentHashMap<Long, DH_ExternalSystem_Handler>();

	public static DH_ExternalSystem_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();
		DH_ExternalSystem_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ExternalSystem_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

}
