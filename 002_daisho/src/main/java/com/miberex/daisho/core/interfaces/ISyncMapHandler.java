/*
 * Persistence side of the sync mappings for one object type and external system: lists unmapped
 * objects, deleted-object mappings, and objects modified or unmodified relative to two sync times,
 * creates, stores and deletes mappings, and looks them up by remote key or state.
 */
package com.miberex.daisho.core.interfaces;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

public interface ISyncMapHandler {

	List<DO_DaishoObject> getUnmappedObjects(DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	
	List<ISyncItemMapping> getDeletedObjectMappings(DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	
	/**
	 * Each result pair ties a mapping to its local object.
	 */
	List<Pair<ISyncItemMapping, DO_DaishoObject>> getModifiedObjects(long lastSynced, long justBeforeStartOfLastSynced, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	List<Pair<ISyncItemMapping, DO_DaishoObject>> getUnmodifiedObjects(long lastSynced, long justBeforeStartOfLastSynced, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;

	/**
	 * Three overloads build a mapping from a local object, a remote id, or both.
	 */
	ISyncItemMapping createNewMapping(DO_DaishoObject daishoObject, String remoteId, DO_ExternalSystem externalSystem);
	ISyncItemMapping createNewMapping(DO_DaishoObject daishoObject, DO_ExternalSystem externalSystem);
	ISyncItemMapping createNewMapping(String remoteId, DO_ExternalSystem externalSystem);
	
	/**
	 * Unlike createNewMapping, these two declare DaishoDB_Exception.
	 */
	void store(ISyncItemMapping mapping) throws DaishoDB_Exception;
	void delete(ISyncItemMapping mapping) throws DaishoDB_Exception;
	
	ISyncItemMapping getMapItemWithRemoteKey(String remoteKey, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	
	/**
	 * The overloads narrow by state, then also by ignored flag, then also by error flag.
	 */
	List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, boolean ignored, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, boolean ignored, boolean withError, DO_ExternalSystem externalSystem) throws DaishoDB_Exception;
	
	
	/**
	 * Returns the object type this handler is for.
	 */
	DO_DaishoObjectType getType();
	void clearSyncHistory();
}
