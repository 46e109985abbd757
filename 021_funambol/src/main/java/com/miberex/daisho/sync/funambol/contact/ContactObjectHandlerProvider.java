/*
 * Supplies the contact object handler and the contact sync-map handler singletons to generic sync
 * code; both are looked up once when the class loads and are shared by all instances.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;

public class ContactObjectHandlerProvider implements IObjectHandlerProvider {

	private static final DH_DaishoObjectHandler objectHandler = DH_Contact_Handler.getInstance();
	private static final ISyncMapHandler mapHandler = DH_ContactSyncMap_Handler.getInstance();

	@Override
	public DH_DaishoObjectHandler getObjectHandler() {
		return objectHandler;
	}

	@Override
	public ISyncMapHandler getSyncMapHandler() {
		return mapHandler;
	}

}
