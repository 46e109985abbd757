/*
 * Gives empty bodies for the pre- and post-store callbacks of IObjectTypeListener, so a subclass
 * overrides only the events it needs. Each callback receives the type id and, except for bulk
 * modification, the list of affected objects.
 */
package com.miberex.daisho.core.business.obj;

import java.util.List;

public class DO_ObjectTypeListener_Adapter implements IObjectTypeListener
{
	public void postStore_bulkModified( Long typeID)
	{
	}

	public void postStore_created( Long typeID, List< ? extends DO_DaishoObject> addedObjectList)
	{
	}

	public void postStore_deleted( Long typeID, List< ? extends DO_DaishoObject> deletedObjectList)
	{
	}

	public void preStore_deleted( Long typeID, List< ? extends DO_DaishoObject> deletedObjectList)
	{
	}

	public void postStore_updated( Long typeID, List< ? extends DO_DaishoObject> updatedObjectList)
	{
	}

	public void preStore_created( Long typeID, List< ? extends DO_DaishoObject> addedObjectList)
	{
	}

	public void preStore_updated( Long typeID, List< ? extends DO_DaishoObject> updatedObjectList)
	{
	}

}
