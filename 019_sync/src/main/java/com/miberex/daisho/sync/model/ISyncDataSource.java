/*
 * Declares what a sync source answers: mappings by state, filtered to suggested and/or user ones,
 * new objects, objects updated between two bounds paired with their mappings, and mappings of
 * deleted objects.
 */
package com.miberex.daisho.sync.model;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.utils.Pair;

import java.util.List;

public interface ISyncDataSource {
	
	List<ISyncItemMapping> getSyncItemMappings(ISyncItemMapping.SyncMapState state, boolean includeSuggested, boolean includeUser);
	List<DO_DaishoObject> getNewDaishoObjects();
	List<Pair<ISyncItemMapping, DO_DaishoObject>> getUdatedDaishoObjects(long since, long until);
	List<ISyncItemMapping> getDeletedObjectMappings();
}
