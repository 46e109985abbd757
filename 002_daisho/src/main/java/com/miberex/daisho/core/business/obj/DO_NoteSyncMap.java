package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

/**
 * This class is responsible for mapping the remote objects from the external notes 
 * systems to db records in Daisho.
 */
public class DO_NoteSyncMap extends AbstractSyncMap {

	/**
	 * Every sync map of this kind is bound to the single note sync map type.
	 */
	public DO_NoteSyncMap() {
		super(DO_NoteSyncMap_Type.getInstance());
	}

	@Override
	public PrimaryKey getMappedObjectPK() {
		// The mapped note key is read from the DA_MAPPED_OBJ_FK column that belongs to this type.
		return this.getMappedObjectPK(DO_NoteSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

	@Override
	public void setMappedObject(DO_DaishoObject object) {
		this.setMappedObject(object, DO_NoteSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

}
