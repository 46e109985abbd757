package com.miberex.daisho.core.business.obj;

import java.util.List;

/**
 * Listener for store events of one object type, registered at the type's handler. The id groups the
 * PRE and POST events of one store operation.
 */
public interface IObjectTypeListener
{
	/**
	 * The pre events come before the objects are stored and the post events after; each list holds
	 * the objects of one operation.
	 */
	public void preStore_created( Long typeID, List< ? extends DO_DaishoObject> addedObjectList);

	public void preStore_updated( Long typeID, List< ? extends DO_DaishoObject> updatedObjectList);

	public void preStore_deleted( Long typeID, List< ? extends DO_DaishoObject> deletedObjectList);

	public void postStore_created( Long typeID, List< ? extends DO_DaishoObject> addedObjectList);

	public void postStore_updated( Long typeID, List< ? extends DO_DaishoObject> updatedObjectList);

	public void postStore_deleted( Long typeID, List< ? extends DO_DaishoObject> deletedObjectList);

	/**
	 * Many objects changed at once (e.g. a bulk delete); no object list is given.
	 */
	public void postStore_bulkModified( Long typeID);
}
