/*
 * Base builder that turns a local object and, when present, its mapping into a DaishoSyncItem. The
 * key is the mapping's remote id, or the object's primary key when there is no mapping. Content
 * comes from getSyncItemData, which returns null here, so items carry no content unless a subclass
 * overrides it. In debug mode, non-null data is printed to standard output.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.tools.Debug;

public class SyncItemBuilder implements ISyncItemBuilder
{
	protected String getSyncItemData( DO_DaishoObject object, MimeType mimeType )
	{
		return null;
	}

	@Override
	public DaishoSyncItem getSyncItem( ISyncItemMapping mapping, DO_DaishoObject object, MimeType mimeType )
	{
		String key = getKey( mapping, object );
		String data = getSyncItemData( object, mimeType );
		if( Debug.isDebug() && data != null )
			System.out.println( "\n" + data + "\n" );
		return createSyncItem( key, mapping, object, data );
	}

	protected String getKey( ISyncItemMapping mapping, DO_DaishoObject object )
	{
		// The mapping wins whenever it is present; if it is null, the object must be non-null or
		// this throws.
		if( mapping != null )
			return mapping.getRemoteId();
		return object.getPrimaryKey().toString();
	}

	protected DaishoSyncItem createSyncItem( String key, ISyncItemMapping mapping, DO_DaishoObject object, String data )
	{
		// With null data, setData leaves the item without binary content.
		DaishoSyncItem item = new DaishoSyncItem( key );
		item.setData( data );
		return item;
	}
}
