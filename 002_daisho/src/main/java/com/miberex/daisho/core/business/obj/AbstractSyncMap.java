package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_Key;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * Subclasses of <code>DO_DaishoObject</code> that keep track of synching objects.
 * The child class must be based on
 * <code>AbstractSyncMap_Type</code>
 */
public abstract class AbstractSyncMap extends DO_DaishoObject implements ISyncItemMapping {

	/**
	 * Creates the map object and sets its default values.
	 * @param objectType
	 * 			the type
	 */
	protected AbstractSyncMap(DO_DaishoObjectType objectType) {
		// Defaults are set after the superclass constructor, once the attributes exist.
		super(objectType);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
		// Only the ignore flag gets a default here; state, error and caches stay at the attribute
		// defaults.
		setIgnored(false);
	}

	@Override
	public DO_ExternalSystem getExternalSystem() {
		try {
			DA_Key attr = (DA_Key) getAttr(AbstractSyncMap_Type.EXTERNAL_SYS_FK);
			// Each call loads the external system from its handler; database errors are rethrown
			// unchecked because the interface method declares no exception.
			return (DO_ExternalSystem) DH_ExternalSystem_Handler.getInstance().getOne(attr.getKey());
		} catch (DaishoDB_Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setExternalSystem(DO_ExternalSystem system) {
		DA_Key attr = (DA_Key) getAttr(AbstractSyncMap_Type.EXTERNAL_SYS_FK);
		// A null system stores the placeholder key instead of null, so the attribute always holds
		// a key.
		PrimaryKey pk = PrimaryKey.PLACE_HOLDER;
		if (system != null) {
			pk = system.getPrimaryKey();
		}
		attr.set(pk);
	}

	/**
	 * Returns the primary key of the mapped object.
	 * 
	 * @param mappedObjectFKDef the definition of the attribute that stores the primary key of the mapped object
	 * @return the primary key of the mapped object.
	 */
	protected PrimaryKey getMappedObjectPK(DA_AttrDef mappedObjectFKDef) {
		DA_ForeignKey attr = (DA_ForeignKey) getAttr(mappedObjectFKDef);
		return attr.getKey();
	}

	/**
	 * Sets the primary key for the mapped object
	 * @param object the mapped object managed by the handler for this mapping
	 * @param mappedObjectFKDef the definition of the attribute that stores the primary key of the mapped object
	 */
	protected void setMappedObject(DO_DaishoObject object, DA_AttrDef mappedObjectFKDef) {
		DA_ForeignKey attr = (DA_ForeignKey) getAttr(mappedObjectFKDef);
		// A null object likewise stores the placeholder key, as createNewMapping relies on when
		// only a remote key is known.
		PrimaryKey pk = PrimaryKey.PLACE_HOLDER;
		if (object != null) {
			pk = object.getPrimaryKey();
		}
		attr.set(pk);
	}

	@Override
	public String getRemoteId() {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.REMOTE_KEY);
		return attr.get();
	}

	@Override
	public void setRemoteId(String funambolId) {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.REMOTE_KEY);
		attr.set(funambolId);
	}

	@Override
	public String getDataCache() {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.SYNCED_CACHE);
		return attr.get();
	}

	@Override
	public void setDataCache(String vcardCache) {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.SYNCED_CACHE);
		attr.set(vcardCache);
	}
	
	@Override
	public String getUpdatedDataCache() {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.UPDATED_CACHE);
		return attr.get();
	}

	@Override
	public void setUpdatedDataCache(String data) {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.UPDATED_CACHE);
		attr.set(data);		
	}

	@Override
	public SyncMapState getState() {
		DA_Int attr = (DA_Int) getAttr(AbstractSyncMap_Type.SYNC_STATE);
		int code = attr.getInt();
		// The stored integer is translated back through SyncMapState.toState; codes written by
		// setState round-trip.
		return SyncMapState.toState(code);
	}

	@Override
	public void setState(SyncMapState state) {
		DA_Int attr = (DA_Int) getAttr(AbstractSyncMap_Type.SYNC_STATE);
		// The enum's code, not its ordinal, is persisted, so the filters comparing against
		// state.code match.
		attr.set(Integer.valueOf(state.code));
	}

	@Override
	public boolean isIgnored() {
		DA_Boolean attr = (DA_Boolean) getAttr(AbstractSyncMap_Type.IGNORE);
		return attr.getBoolean();
	}

	@Override
	public void setIgnored(boolean ignored) {
		DA_Boolean attr = (DA_Boolean) getAttr(AbstractSyncMap_Type.IGNORE);
		attr.set(ignored);
	}

	@Override
	public boolean hasError() {
		DA_Boolean attr = (DA_Boolean) getAttr(AbstractSyncMap_Type.ERROR);
		return attr.getBoolean();
	}

	@Override
	public void setError(boolean error) {
		DA_Boolean attr = (DA_Boolean) getAttr(AbstractSyncMap_Type.ERROR);
		attr.set(error);
	}

	@Override
	public String getDataType() {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.MIME_TYPE);
		return attr.get();
	}

	@Override
	public void setDataType(String type) {
		DA_String attr = (DA_String) getAttr(AbstractSyncMap_Type.MIME_TYPE);
		attr.set(type);
	}

}
