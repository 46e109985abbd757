package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.order.IIndexDef;
import com.miberex.tools.DB.Schema;

import java.util.List;

/**
 * Base class for all <b>Sync Map Object Types</b>. A
 * sync map object is used to keep track of
 * synchronizing objects with an external system.
 * A sync map object keeps a reference to the mapped
 * object, the remote key of the object in the external system,
 * the state of the sync and cached data of the synced
 * and updated state of the object.
 */
public abstract class AbstractSyncMap_Type extends DO_DaishoObjectType {

	/**
	 * foreign key to the external system table
	 */
	public static final DA_AttrDef EXTERNAL_SYS_FK = new DA_AttrDef(E_DA_AttrType.KEY, 101, "ext_sys_fk", "external system fk", "");

	/**
	 * The remote key of the object on the server
	 */
	public static final DA_AttrDef REMOTE_KEY = new DA_AttrDef(E_DA_AttrType.STRING, 102, "remote_key", "key on the server", "",
			Integer.valueOf(128));

	/**
	 * Cached data of the last synchronized state of the mapped object
	 */
	public static final DA_AttrDef SYNCED_CACHE = new DA_AttrDef(E_DA_AttrType.STRING, 103, "synced_cache", "cache for synced state data",
			"", Integer.valueOf(4096));

	/**
	 * Cached data of the updated state of the mapped object
	 */
	public static final DA_AttrDef UPDATED_CACHE = new DA_AttrDef(E_DA_AttrType.STRING, 104, "updated_cache", "cache for updated state data",
			"", Integer.valueOf(4096));

	/**
	 * The state of the sync
	 */
	public static final DA_AttrDef SYNC_STATE = new DA_AttrDef(E_DA_AttrType.INT, 105, "sync_state",
			"sync state of the map (SYNCED, NEW, UPDATED, DELETED)", "");

	/**
	 * true, if this item should not be sync-ed
	 */
	public static final DA_AttrDef IGNORE = new DA_AttrDef(E_DA_AttrType.BOOLEAN, 106, "ignore", "ignore this item", "");

	/**
	 * true, if there was an error
	 */
	public static final DA_AttrDef ERROR = new DA_AttrDef(E_DA_AttrType.BOOLEAN, 107, "error", "errors processing this item", "");

	/**
	 * mime type of the data cache
	 */
	public static final DA_AttrDef MIME_TYPE = new DA_AttrDef(E_DA_AttrType.STRING, 108, "mime_type", "mime type of the data cache", "",
			Integer.valueOf(32));

	/**
	 * The table name is fixed per concrete type and combined with the system schema below.
	 */
	private final String SQLTableName;

	/**
	 * Attribute ids 101 to 108 are taken by the shared map attributes, so subclass attribute lists
	 * must use other ids.
	 */
	protected AbstractSyncMap_Type(E_DaishoObjType id, List<DA_AttrDef> attrDefs, String SQLTableName, IIndexDef[] indexDefs) {
		super(id.id);
		// Attributes are initialized from the given definitions before the table name is set; no
		// parent attribute list is passed.
		initializeAttributes(attrDefs, null, indexDefs);
		this.SQLTableName = SQLTableName;
	}

	@Override
	public String getSQLTableName() {
		return SQLTableName;
	}

	/**
	 * The sync maps are located in the system schema.
	 */
	@Override
	public Schema getSQLSchema() {
		// Every sync map table lives in the system schema regardless of the mapped object's
		// schema, so full table names include that schema.
		return Schema.SYS_SCHEMA;
	}

}
