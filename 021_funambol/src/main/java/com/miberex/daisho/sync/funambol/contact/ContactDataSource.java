/*
 * Contact data source that binds the shared base data source to the contact sync-map handler
 * singleton.
 */
package com.miberex.daisho.sync.funambol.contact;

import com.miberex.daisho.core.business.obj.DH_ContactSyncMap_Handler;
import com.miberex.daisho.sync.funambol.AbstractDataSource;

public class ContactDataSource extends AbstractDataSource {

	public ContactDataSource() {
		super(DH_ContactSyncMap_Handler.getInstance());
	}

}
