/*
 * Sync map entry for contacts that routes both reading and setting the mapped object through the
 * contact sync map's mapped_obj_fk attribute.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

public class DO_ContactSyncMap extends AbstractSyncMap {

	public DO_ContactSyncMap() {
		super(DO_ContactSyncMap_Type.getInstance());
	}

	@Override
	public PrimaryKey getMappedObjectPK() {
		return getMappedObjectPK(DO_ContactSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

	@Override
	public void setMappedObject(DO_DaishoObject object) {
		setMappedObject(object, DO_ContactSyncMap_Type.DA_MAPPED_OBJ_FK );
	}

}
