/*
 * Records how one local object maps to an item on an external system: the remote id, a data cache
 * and an updated data cache, a sync state, a data type, and ignore and error flags.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.utils.PrimaryKey;

public interface ISyncItemMapping {
	DO_ExternalSystem getExternalSystem();
	void setExternalSystem(DO_ExternalSystem externalSystem);

	PrimaryKey getMappedObjectPK();
	void setMappedObject(DO_DaishoObject object);
	
	String getRemoteId();
	void setRemoteId(String remoteId);

	String getDataCache();
	void setDataCache(String data);
	
	String getUpdatedDataCache();
	void setUpdatedDataCache(String data);
	
	SyncMapState getState();
	void setState(SyncMapState state);

	boolean isIgnored();
	void setIgnored(boolean ignored);
	
	void setError(boolean error);
	boolean hasError();
	
	void setDataType(String type);
	String getDataType();
	
	public Object clone() throws CloneNotSupportedException;

	public boolean equals(final Object other);
	
	
	/**
	 * Sync states stored as integer codes 0 to 3.
	 */
	public static enum SyncMapState {
		SYNCED   (0),
		NEW      (1),
		UPDATED  (2),
		DELETED  (3);
		
		public final int code;
		
		SyncMapState(final int code) {
			this.code = code;
		}
		
		/**
		 * Converts a stored code back; codes outside 0 to 3 give null, e.g. toState(4), so callers
		 * must handle a missing state.
		 */
		public static SyncMapState toState(final int state) {
			switch (state) {
			case 0: return SYNCED;
			case 1: return NEW;
			case 2: return UPDATED;
			case 3: return DELETED;
			default: return null;
			}
		}
	}
}
