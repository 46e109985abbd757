/*
 * Saves one primary key per Id as preference text "nodeId:objectId" under the Id's name and parses
 * it back; node 3 and object 42 are saved as "3:42".
 */
package com.miberex.daisho.core.selection;

import com.miberex.daisho.core.dbPrefs.DBPreferenceStore;
import com.miberex.daisho.core.utils.PrimaryKey;

public class SelectionStore
		extends DBPreferenceStore
{
	private static final String ID = "com.miberex.daisho.core.selection";
	private static final String COLON = ":";

	public SelectionStore()
	{
		super(ID);
	}

	public void setKey(Id id, PrimaryKey key)
	{
		if (key == null)
		{
			// A null key is saved as the place-holder key, which readers treat as no stored
			// object.
			key = PrimaryKey.PLACE_HOLDER;
		}

		String value = toString(key);

		setValue(id.toString(), value);
	}

	public PrimaryKey getKey(Id id)
	{
		String value = getString(id.toString());
		return toKey(value);
	}

	private String toString(PrimaryKey key)
	{
		long nodeId = key.getNodeId();
		long objectId = key.getLocalObjId();
		return nodeId + COLON + objectId;
	}

	private PrimaryKey toKey(String string)
	{
		if (string == null || string.isEmpty())
		{
			return null;
		}
		try
		{
			String[] parts = string.split(COLON);
			long nodeId = Long.parseLong(parts[0]);
			long objectId = Long.parseLong(parts[1]);

			return new PrimaryKey(nodeId, objectId);
		}
		catch (NumberFormatException e)
		{
			// Text that is not numeric reads as no key, so callers use their fallbacks.
			return null;
		}
	}
}
