/*
 * Supplies one calendar access handler per thread, created lazily and stored in a static map keyed
 * by thread id; getType points the inherited handler logic at the calendar access object type.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of calendar access.
 */
public class DH_CalAccess_Handler extends DH_DaishoObjectHandler {
	private static ConcurrentHashMap<Long , DH_CalAccess_Handler> instanceMap = new ConcurrentHashMap<Long , DH_CalAccess_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_CalAccess_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		// Each thread writes only its own key, so this lookup then put yields exactly one handler
		// per thread.
		DH_CalAccess_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_CalAccess_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return DO_CalAccess_Type.getInstance();
	}
}
