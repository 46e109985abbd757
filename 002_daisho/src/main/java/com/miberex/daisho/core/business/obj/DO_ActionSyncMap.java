package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.utils.PrimaryKey;

/**
 * Sync map entry that ties an external-system record to one local action.
 */
public class DO_ActionSyncMap extends AbstractSyncMap {

	/**
	 * Create new action sync map object based on DO_ActionSyncMap_Type
	 */
	public DO_ActionSyncMap() {
		super(DO_ActionSyncMap_Type.getInstance());
	}
	
	/**
	 * get the mapped object primary key
	 * @return the mapped object primary key
	 */
	@Override
	public PrimaryKey getMappedObjectPK() {
		// Reads the key stored in the mapped_obj_fk attribute, the only column that points at the
		// action.
		return getMappedObjectPK(DO_ActionSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

	/**
	 * Set the mapped object
	 * @param object the mapped action
	 */
	@Override
	public void setMappedObject(DO_DaishoObject object) {
		// Stores the action's key in the same mapped_obj_fk attribute that getMappedObjectPK
		// reads.
		super.setMappedObject(object, DO_ActionSyncMap_Type.DA_MAPPED_OBJ_FK);
	}


}
