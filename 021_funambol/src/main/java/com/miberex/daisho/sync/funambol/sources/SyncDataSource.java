/*
 * Builds the outgoing items for one sync from the local database, using the map handler and the
 * external system fetched at construction. Unmapped objects become NEW items, modified mapped
 * objects become UPDATED items keyed by remote id, mappings whose objects are gone become DELETED
 * items with no object, and unmodified ones become SYNCHRONIZED items carrying cached data. Each
 * getter fetches its list, announces the count to the listener, converts the entries in order and
 * reports each one. The builder creates every item, and this class then stamps it with source,
 * state, mapping and object. Database errors are logged and rethrown wrapped in an unchecked
 * DaishoSyncException.
 */
package com.miberex.daisho.sync.funambol.sources;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.util.DaishoSyncItem;
import com.miberex.daisho.sync.funambol.util.ISyncSourceListener;
import com.miberex.daisho.sync.funambol.util.SyncSourceListenerAdapter;
import com.miberex.daisho.sync.funambol.util.SyncSourceUtil;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.funambol.syncclient.spds.engine.SyncSource;

import java.util.List;

import org.apache.log4j.Logger;

public class SyncDataSource implements ISyncDataSource
{
	private final static Logger log		= Logger.getLogger(SyncDataSource.class);

	private final DO_ExternalSystem system;
	private final ISyncItemBuilder builder;
	private final ISyncMapHandler mapHandler;
	private final SyncSource source;
	private final MimeType mimeType;
	/**
	 * Together with lastFullSyncVersion, this bounds the map handler queries for modified and
	 * unmodified objects; both are fixed for the lifetime of this instance.
	 */
	private final long lastFetchSyncVersion;
	private final long lastFullSyncVersion;

	/**
	 * Starts as an adapter so the getters can call the listener with no null check; a replacement
	 * passed to the setter must not be null either.
	 */
	private ISyncSourceListener listener = new SyncSourceListenerAdapter();

	public SyncDataSource( SyncSource source, ISyncItemBuilder builder, ISyncMapHandler mapHandler,
			MimeType mimeType, long lastFetchSyncVersion, long lastFullSyncVersion )
	{
		// Read once here and passed to every map handler query, so one instance always talks about
		// one external system.
		this.system = SyncSourceUtil.getExternalSystem();
		this.source = source;
		this.builder = builder;
		this.mapHandler = mapHandler;
		this.mimeType = mimeType;
		this.lastFetchSyncVersion = lastFetchSyncVersion;
		this.lastFullSyncVersion = lastFullSyncVersion;
	}

	@Override
	public void setSyncSourceListener( ISyncSourceListener listener )
	{
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.sync.funambol.sources.ISyncDataSource#getNewSyncItems()
	 */
	@Override
	public DaishoSyncItem[] getNewSyncItems()
	{
		try
		{
			List<DO_DaishoObject> objects = getUnmappedObjects( system );
			int size = objects.size();
			// The count is announced before any conversion, and gotNewItem follows once per item,
			// so a listener sees exactly size progress calls unless a conversion throws.
			listener.willGetNewItems( size );
			DaishoSyncItem[] items = new DaishoSyncItem[size];
			for( int i = 0; i < size; i++ )
			{
				DO_DaishoObject object = objects.get( i );
				DaishoSyncItem item = toNewSyncItem( object );
				items[i] = item;
				listener.gotNewItem();
			}
			return items;
		}
		catch( DaishoDB_Exception e )
		{
			throw exception( e );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.sync.funambol.sources.ISyncDataSource#getUpdatedSyncItems()
	 */
	@Override
	public DaishoSyncItem[] getUpdatedSyncItems()
	{
		try
		{
			// ownKind narrows the handler's result before counting, so the listener count and
			// array size match only the pairs this source keeps.
			List<Pair<ISyncItemMapping, DO_DaishoObject>> pairs = ownKind( mapHandler.getModifiedObjects( lastFetchSyncVersion,
					lastFullSyncVersion, system ) );
			int size = pairs.size();
			listener.willGetUpdatedItems( size );
			DaishoSyncItem[] items = new DaishoSyncItem[size];
			for( int i = 0; i < size; i++ )
			{
				Pair<ISyncItemMapping, DO_DaishoObject> pair = pairs.get( i );
				ISyncItemMapping mapping = pair.getE1();
				DO_DaishoObject object = pair.getE2();
				DaishoSyncItem item = toUpdatedSyncItem( mapping, object );
				items[i] = item;
				listener.gotUpdatedItem();
			}
			return items;
		}
		catch( Exception e )
		{
			throw exception( e );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.sync.funambol.sources.ISyncDataSource#getDeletedSyncItems()
	 */
	@Override
	public DaishoSyncItem[] getDeletedSyncItems()
	{
		try
		{
			List<ISyncItemMapping> mappings = getDeletedObjectMappings( system );
			int size = mappings.size();
			listener.willGetDeletedItems( size );
			DaishoSyncItem[] items = new DaishoSyncItem[size];
			for( int i = 0; i < size; i++ )
			{
				ISyncItemMapping mapping = mappings.get( i );
				DaishoSyncItem item = toDeletedSyncItem( mapping );
				items[i] = item;
				listener.gotDeletedItem();
			}
			return items;
		}
		catch( DaishoDB_Exception e )
		{
			throw exception( e );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.sync.funambol.sources.ISyncDataSource#getUnmodifiedSyncItems()
	 */
	@Override
	public DaishoSyncItem[] getUnmodifiedSyncItems()
	{
		try
		{
			List<Pair<ISyncItemMapping, DO_DaishoObject>> pairs = ownKind( mapHandler.getUnmodifiedObjects(
					lastFetchSyncVersion, lastFullSyncVersion, system ) );
			// No listener calls are made for unmodified items.
			int size = pairs.size();
			DaishoSyncItem[] items = new DaishoSyncItem[size];
			for( int i = 0; i < size; i++ )
			{
				Pair<ISyncItemMapping, DO_DaishoObject> pair = pairs.get( i );
				ISyncItemMapping mapping = pair.getE1();
				DO_DaishoObject object = pair.getE2();
				DaishoSyncItem item = toUnmodifiedSyncItem( mapping, object );
				items[i] = item;
			}
			return items;
		}
		catch( DaishoDB_Exception e )
		{
			throw exception( e );
		}
	}

	/**
	 * The local objects that have no mapping to the external system yet.
	 */
	protected List<DO_DaishoObject> getUnmappedObjects( DO_ExternalSystem system ) throws DaishoDB_Exception
	{
		return mapHandler.getUnmappedObjects( system );
	}

	/**
	 * The mappings whose local objects are gone; all of them unless a source syncs one kind only.
	 */
	protected List<ISyncItemMapping> getDeletedObjectMappings( DO_ExternalSystem system ) throws DaishoDB_Exception
	{
		return mapHandler.getDeletedObjectMappings( system );
	}

	/**
	 * The mapped objects this source syncs; all of them unless a source syncs one kind only.
	 */
	protected List<Pair<ISyncItemMapping, DO_DaishoObject>> ownKind( List<Pair<ISyncItemMapping, DO_DaishoObject>> pairs )
	{
		return pairs;
	}

	/**
	 * The mapping is null because the object has no mapping yet, so a builder keyed like
	 * SyncItemBuilder falls back to the primary key.
	 */
	public DaishoSyncItem toNewSyncItem( DO_DaishoObject object )
	{
		String key = object.getPrimaryKey().toString();
		return createSyncItem( key, ESyncItemState.NEW, null, object );
	}

	private DaishoSyncItem toUpdatedSyncItem( ISyncItemMapping mapping, DO_DaishoObject object )
	{
		String key = mapping.getRemoteId();
		return createSyncItem( key, ESyncItemState.UPDATED, mapping, object );
	}

	public DaishoSyncItem toUnmodifiedSyncItem( ISyncItemMapping mapping, DO_DaishoObject object )
	{
		ISyncItemMapping.SyncMapState state = mapping.getState();
		String key = mapping.getRemoteId();
		// An UPDATED mapping contributes its updated data cache and any other state its plain data
		// cache; either string replaces the builder's data, unless it is null or blank, because
		// DaishoSyncItem.setData then keeps the earlier content.
		switch( state )
		{
		case UPDATED:
			String cache = mapping.getUpdatedDataCache();
			return createSyncItem( key, cache, ESyncItemState.SYNCHRONIZED, mapping, object );
		default:
			cache = mapping.getDataCache();
			return createSyncItem( key, cache, ESyncItemState.SYNCHRONIZED, mapping, object );
		}
	}

	private DaishoSyncItem toDeletedSyncItem( ISyncItemMapping mapping )
	{
		String key = mapping.getRemoteId();
		return createSyncItem( key, ESyncItemState.DELETED, mapping, null );
	}

	private DaishoSyncItem createSyncItem( String key, ESyncItemState state, ISyncItemMapping mapping,
			DO_DaishoObject object )
	{
		// The builder supplies the key and content; the fields below are set afterwards, so they
		// override anything the builder put into them.
		DaishoSyncItem item = builder.getSyncItem( mapping, object, mimeType );
		item.setSyncSource( source );
		// The engine-level state is taken from the field that the ESyncItemState constant carries.
		item.setState( state.syncItemState );
		item.setMapping( mapping );
		item.setObject( object );
		return item;
	}

	private DaishoSyncItem createSyncItem( String key, String data, ESyncItemState state,
			ISyncItemMapping mapping, DO_DaishoObject object )
	{
		DaishoSyncItem item = createSyncItem( key, state, mapping, object );
		item.setData( data );
		return item;
	}

	/**
	 * Returns rather than throws, so callers write throw exception(e) and the compiler sees that
	 * the method ends there.
	 */
	private DaishoSyncException exception( Exception e )
	{
		log.error( e.getMessage(), e );
		return new DaishoSyncException( Messages.getString( "SyncDataSource.1" ), e );
	}

	@Override
	public void clearSyncHistory()
	{
		// Delegates to the map handler, which holds the sync history.
		mapHandler.clearSyncHistory();
	}
}
