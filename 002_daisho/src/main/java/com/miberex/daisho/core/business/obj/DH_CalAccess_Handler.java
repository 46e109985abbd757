package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of calendar access.
 */
public class DH_CalAccess_Handler extends DH_DaishoObjectHandler {
	/**
	 * One handler per thread, keyed by thread id; entries are never removed.
	 */
	private static ConcurrentHashMap<Long , DH_CalAccess_Handler> instanceMap = new ConcurrentHashMap<Long , DH_CalAccess_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_CalAccess_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		DH_CalAccess_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_CalAccess_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		// Returns the budget type, the same as DH_Budget_Handler, not a calendar access type.
		return DO_Budget_Type.getInstance();
	}
}
