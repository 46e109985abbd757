/*
 * Supplies one budget handler per thread, made on first use and kept in a static map keyed by
 * thread id; getType gives the inherited handler logic the budget object type.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of budgets.
 */
public class DH_Budget_Handler extends DH_DaishoObjectHandler {
	private static ConcurrentHashMap<Long , DH_Budget_Handler> instanceMap = new ConcurrentHashMap<Long , DH_Budget_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_Budget_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		// Only the calling thread writes its own key, so the get-then-put cannot give one thread
		// two handlers.
		DH_Budget_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_Budget_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return DO_Budget_Type.getInstance();
	}
}
