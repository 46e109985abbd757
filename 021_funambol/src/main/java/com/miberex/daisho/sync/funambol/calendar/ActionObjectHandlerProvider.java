/*
 * Supplies the action object handler and the action sync-map handler to sync code that works with
 * calendar entries through IObjectHandlerProvider.
 */
package com.miberex.daisho.sync.funambol.calendar;

import com.miberex.daisho.core.business.obj.DH_ActionSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;

public class ActionObjectHandlerProvider implements IObjectHandlerProvider {

	public final String string = "";
	/**
	 * Both handlers are fetched once, when the class loads, so every instance returns the same two
	 * objects.
	 */
	private static final DH_DaishoObjectHandler objectHandler = DH_Action_Handler
			.getInstance();
	private static final ISyncMapHandler mapHandler = DH_ActionSyncMap_Handler
			.getInstance();

	public DH_DaishoObjectHandler getObjectHandler() {
		return objectHandler;
	}

	public ISyncMapHandler getSyncMapHandler() {
		return mapHandler;
	}

}
