package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AttrDef;
import com.miberex.daisho.core.attributes.DA_Boolean_Type;
import com.miberex.daisho.core.attributes.DA_ForeignKeyType;
import com.miberex.daisho.core.attributes.DA_IntType;
import com.miberex.daisho.core.attributes.DA_KeyType;
import com.miberex.daisho.core.attributes.DA_LongType;
import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.InlineFilterExpression;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract class for all sync map handlers. The handler manages a
 * map object and maintains the sync state of the mapped objects.
 */
public abstract class AbstractDH_SyncMap_Handler extends DH_DaishoObjectHandler implements ISyncMapHandler {

	/**
	 * The logger is registered under DH_SkypeId_Handler, so messages from every sync map handler
	 * appear under that category.
	 */
	private static final Logger log = Logger.getLogger(DH_SkypeId_Handler.class);

	protected final DO_DaishoObjectType syncMapType;
	protected final DO_DaishoObjectType mappedObjectType;

	final DA_KeyType externalSysKey;

	final DA_ForeignKeyType mappedObjectFKType;

	final DA_StringType remoteKeyType;

	final DA_Boolean_Type ignoredType;

	final DA_Boolean_Type errorType;

	final DA_IntType stateType;

	final DA_LongType updateCtrType;

	final DA_KeyType mappedObjectPKType;

	/**
	 * @param syncMapType
	 *            the type of the map object
	 * @param mappedObjectType
	 *            the type of the object being mapped
	 * @param mappedObjectFKDef
	 *            the definition of the attribute holding the FK to the mapped object
	 */
	@SuppressWarnings("rawtypes")
	protected AbstractDH_SyncMap_Handler(DO_DaishoObjectType syncMapType, DO_DaishoObjectType mappedObjectType, DA_AttrDef mappedObjectFKDef) {

		this.syncMapType = syncMapType;
		this.mappedObjectType = mappedObjectType;

		// These casts assume the concrete map type defines each of these attributes with the
		// matching attribute class; a mismatch fails here with a ClassCastException when the
		// handler is built.
		externalSysKey = (DA_KeyType) syncMapType.getAttrType(AbstractSyncMap_Type.EXTERNAL_SYS_FK);

		// get the FK to the object that is being mapped
		mappedObjectFKType = (DA_ForeignKeyType) syncMapType.getAttrType(mappedObjectFKDef);

		remoteKeyType = (DA_StringType) syncMapType.getAttrType(AbstractSyncMap_Type.REMOTE_KEY);
		ignoredType = (DA_Boolean_Type) syncMapType.getAttrType(AbstractSyncMap_Type.IGNORE);

		errorType = (DA_Boolean_Type) syncMapType.getAttrType(AbstractSyncMap_Type.ERROR);

		stateType = (DA_IntType) syncMapType.getAttrType(AbstractSyncMap_Type.SYNC_STATE);

		// The update counter and primary key come from the mapped object's type, not the map type,
		// so filters on them only work inside a join with the mapped table.
		updateCtrType = mappedObjectType.getUpdateCtrType();

		mappedObjectPKType = mappedObjectType.getPrimaryKeyType();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<DO_DaishoObject> getUnmappedObjects(DO_ExternalSystem system) throws DaishoDB_Exception {

		String query = buildUnmappedObjectQuery(system.getPrimaryKey());

		try {
			ArrayList<DO_DaishoObject> objects = new ArrayList<>(100);
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {

				while (rs.next()) {
					// Column order of the primary key is assumed to be node id first, then local
					// object id, matching the PrimaryKey constructor.
					String nodeIdCol = mappedObjectPKType.getSQL_ColumNames().get(0);
					String objectIdCol = mappedObjectPKType.getSQL_ColumNames().get(1);
					PrimaryKey pk = new PrimaryKey(rs.getLong(nodeIdCol), rs.getLong(objectIdCol));
					// Each unmapped row costs one extra getOne lookup to load the full object.
					DO_DaishoObject daishoObject = mappedObjectType.getHandler().getOne(pk);
					objects.add(daishoObject);
				}
				rs.close();
			}
			return objects;
		} catch (SQLException s) {
			log.error(query, s);
			throw new DaishoDB_Exception(s.getMessage());
		}

	}

	/**
	 * builds the query to read the unmapped objects
	 * 
	 * @param externalSystemPk
	 *            the primary key of the external system
	 * @return the query string
	 */
	protected String buildUnmappedObjectQuery(PrimaryKey externalSystemPk) {

		StringBuilder queryStr = new StringBuilder();
		queryStr.append("SELECT ").append(mappedObjectPKType.getSQL_ColumnString());
		queryStr.append(" FROM ").append(mappedObjectType.getSQLFullTablename());
		// select all objects of the mapped type
		// for which there is not yet a mapping
		// for the given external system
		queryStr.append(" WHERE NOT EXISTS (");
		// The correlated subquery compares the map's FK columns with the outer table's PK column
		// names unqualified, so those names must not also exist in the sync map table.
		queryStr.append("SELECT * FROM ").append(syncMapType.getSQLFullTablename()).append(" WHERE ")
				.append(mappedObjectFKType.getSQL_NodeID()).append(" = ")
				.append(mappedObjectPKType.getNodeID_Name()).append(" AND ")
				.append(mappedObjectFKType.getSQL_LocalObjID()).append(" = ")
				.append(mappedObjectPKType.getObjID_Name()).append(" AND ")
				.append(externalSysKey.getSQL_ColumNames().get(0)).append(" = ")
				.append(externalSystemPk.getNodeId()).append(" AND ")
				.append(externalSysKey.getSQL_ColumNames().get(1)).append(" = ")
				.append(externalSystemPk.getLocalObjId()).append(" )");

		return queryStr.toString();
	}

	@Override
	public List<ISyncItemMapping> getDeletedObjectMappings(DO_ExternalSystem system) throws DaishoDB_Exception {

		// mappings whose mapped object FK is null
		// for the given external system

		FilterExpr nullFilter = new BLeafFilter<Long>(mappedObjectFKType, E_FilterOp.IS_NULL);

		// ignored needs to be false for delete
		FilterExpr notIgnoredFilter = new BLeafFilter<Boolean>(ignoredType, E_FilterOp.EQ, false);

		// error needs to be false for delete
		FilterExpr errorFilter = new BLeafFilter<Boolean>(errorType, E_FilterOp.EQ, false);

		// All four leaf filters are ANDed, so a mapping with a null FK that is ignored or in error
		// is never reported as deleted.
		FilterExpr sysFilter = new BLeafFilter<PrimaryKey>(externalSysKey, E_FilterOp.EQ, system.getPrimaryKey());
		FilterExpr filter = new InlineFilterExpression(E_LogOp.AND).appendFilter(nullFilter).appendFilter(notIgnoredFilter)
				.appendFilter(errorFilter).appendFilter(sysFilter);

		// build the query for the deleted objects
		String query = build_query_string(syncMapType, filter, null);

		try {
			ArrayList<ISyncItemMapping> objects = new ArrayList<>();
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {

				while (rs.next()) {
					// Each row is loaded into a fresh map object created by the map type, then
					// cast; the map type must produce ISyncItemMapping instances.
					DO_DaishoObject object = syncMapType.createNewObj();
					object.load(rs);
					objects.add((ISyncItemMapping) object);
				}
				rs.close();
			}
			return objects;
		} catch (SQLException s) {
			log.error(query, s);
			throw new DaishoDB_Exception(s.getMessage());
		}
	}

	@Override
	public List<Pair<ISyncItemMapping, DO_DaishoObject>> getModifiedObjects(long lastFetchSyncUpdateCount,
			long lastFullSyncUpdateCount, DO_ExternalSystem system) throws DaishoDB_Exception {

		// the update ctr of the mapped object needs to be
		// a) greater than the full sync update ctr
		// b) less than the fetch sync update ctr
		// the mapping must not be ignored and must belong
		// to the given external system

		FilterExpr afterFilter = new BLeafFilter<Long>(updateCtrType, E_FilterOp.GT, lastFullSyncUpdateCount);
		// Both bounds are strict: with full sync at 10 and fetch at 20, counters 11 through 19
		// count as modified, while 10 and 20 do not.
		FilterExpr beforeFilter = new BLeafFilter<Long>(updateCtrType, E_FilterOp.LT, lastFetchSyncUpdateCount);
		FilterExpr ignoreFilter = new BLeafFilter<Boolean>(ignoredType, E_FilterOp.EQ, false);
		FilterExpr sysFilter = new BLeafFilter<PrimaryKey>(externalSysKey, E_FilterOp.EQ, system.getPrimaryKey());
		FilterExpr filter = new InlineFilterExpression(E_LogOp.AND).appendFilter(afterFilter).appendFilter(beforeFilter)
				.appendFilter(ignoreFilter).appendFilter(sysFilter);

		return getSyncedObjects(mappedObjectFKType, mappedObjectPKType, filter);

	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Pair<ISyncItemMapping, DO_DaishoObject>> getUnmodifiedObjects(long lastFetchSyncUpdateCount,
			long lastFullSyncUpdateCount, DO_ExternalSystem system) throws DaishoDB_Exception {

		// filter:
		// external system matches and state is not DELETED and
		// (updateCtr >= lastFetchSyncUpdateCount or
		// ignore is true or updateCtr <= lastFullSyncUpdateCount)

		FilterExpr sysFilter = new BLeafFilter<PrimaryKey>(externalSysKey, E_FilterOp.EQ, system.getPrimaryKey());

		// Unmodified is the complement of the modified window with the bounds included, e.g. full
		// 10 and fetch 20 give counters up to 10 or from 20 on, plus any ignored mapping,
		// excluding DELETED rows.
		FilterExpr stateFilter = new BLeafFilter<Integer>(stateType, E_FilterOp.NE, ISyncItemMapping.SyncMapState.DELETED.code);

		FilterExpr beforeFilter = new BLeafFilter<Long>(updateCtrType, E_FilterOp.LE, lastFullSyncUpdateCount);
		FilterExpr afterFilter = new BLeafFilter<Long>(updateCtrType, E_FilterOp.GE, lastFetchSyncUpdateCount);
		FilterExpr ignoredFilter = new BLeafFilter<Boolean>(ignoredType, E_FilterOp.EQ, true);

		// Compositions nest as sys AND (state AND (after OR (ignored OR before))), so the OR terms
		// stay grouped under both AND conditions.
		FilterComposition filter = new FilterComposition(ignoredFilter, E_LogOp.OR, beforeFilter);
		filter = new FilterComposition(afterFilter, E_LogOp.OR, filter);

		filter = new FilterComposition(stateFilter, E_LogOp.AND, filter);
		filter = new FilterComposition(sysFilter, E_LogOp.AND, filter);

		return getSyncedObjects(mappedObjectFKType, mappedObjectPKType, filter);
	}

	/**
	 * Helper function that executes an inner join between the
	 * sync map object and the mapped object.
	 * 
	 * @param mappedObjectFKType
	 *            the FK type in the map object pointing to the mapped object
	 * @param mappedObjectPKType
	 *            the PK type of the mapped object
	 * @param filter
	 *            the filter applied to the join
	 * @return pairs of mapping and mapped object
	 * @throws DaishoDB_Exception
	 */
	@SuppressWarnings("rawtypes")
	private List<Pair<ISyncItemMapping, DO_DaishoObject>> getSyncedObjects(DA_ForeignKeyType mappedObjectFKType,
			DA_KeyType mappedObjectPKType, FilterExpr filter) throws DaishoDB_Exception {

		int mappedObjectFKId = mappedObjectFKType.getAttrID();
		int mappedObjectPKId = mappedObjectPKType.getAttrID();
		// The join result is returned unchecked as pairs of mapping and mapped object; its element
		// types depend on getInnerJoin.
		List list = getInnerJoin(syncMapType, mappedObjectFKId, mappedObjectType, mappedObjectPKId, filter);
		return list;
	}

	@Override
	public ISyncItemMapping createNewMapping(DO_DaishoObject object, String remoteKey, DO_ExternalSystem system) {

		ISyncItemMapping map = (ISyncItemMapping) syncMapType.createNewObj();

		map.setMappedObject(object);
		map.setExternalSystem(system);

		// if the remote key is null, set it to the string of the primary key
		// of the object
		if (remoteKey == null) {
			// Without a remote key, the object's primary key string becomes the remote id; this
			// call requires a non-null object.
			remoteKey = object.getPrimaryKey().toString();
		}

		map.setRemoteId(remoteKey);

		return map;
	}

	@Override
	public ISyncItemMapping createNewMapping(DO_DaishoObject object, DO_ExternalSystem system) {
		return createNewMapping(object, null, system);
	}

	@Override
	public ISyncItemMapping createNewMapping(String remoteKey, DO_ExternalSystem system) {
		// This overload passes a null object with a remote key, so the mapped FK is left as the
		// placeholder key.
		return createNewMapping(null, remoteKey, system);
	}

	@Override
	public void store(ISyncItemMapping mapping) throws DaishoDB_Exception {
		store((DO_DaishoObject) mapping, null);
	}

	@Override
	public void delete(ISyncItemMapping mapping) throws DaishoDB_Exception {
		delete((DO_DaishoObject) mapping, null);
	}

	@Override
	public ISyncItemMapping getMapItemWithRemoteKey(String remoteKey, DO_ExternalSystem system) throws DaishoDB_Exception {

		FilterExpr remoteKeyFilter = new BLeafFilter<String>(remoteKeyType, E_FilterOp.EQ, remoteKey);
		FilterExpr sysFilter = new BLeafFilter<PrimaryKey>(externalSysKey, E_FilterOp.EQ, system.getPrimaryKey());

		FilterComposition filter = new FilterComposition(remoteKeyFilter, E_LogOp.AND, sysFilter);
		List<DO_DaishoObject> objects = getAll(syncMapType, filter);

		// Only the first match is returned if several mappings share a remote key in one system.
		if (!objects.isEmpty()) {
			// we have found the match
			return (ISyncItemMapping) objects.get(0);
		}

		// we have found nothing
		return null;
	}

	@Override
	public List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, DO_ExternalSystem system) throws DaishoDB_Exception {
		return getMapItemsWithState(state, false, system);
	}

	@Override
	public List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, boolean onlyNotIgnored, DO_ExternalSystem system)
			throws DaishoDB_Exception {
		// The short overloads default to including ignored items and excluding items with errors.
		return getMapItemsWithState(state, onlyNotIgnored, false, system);
	}

	@Override
	public List<ISyncItemMapping> getMapItemsWithState(ISyncItemMapping.SyncMapState state, boolean onlyNotIgnored,
			boolean includeItemsWithErrors, DO_ExternalSystem system) throws DaishoDB_Exception {
		// sync_state = state and external system matches,
		// optionally ignore = false and error = false

		FilterExpr stateFilter = new BLeafFilter<Integer>(stateType, E_FilterOp.EQ, state.code);
		FilterExpr sysFilter = new BLeafFilter<PrimaryKey>(externalSysKey, E_FilterOp.EQ, system.getPrimaryKey());

		FilterComposition filter = new FilterComposition(stateFilter, E_LogOp.AND, sysFilter);

		if (onlyNotIgnored) {
			FilterExpr ignoreFilter = new BLeafFilter<Boolean>(ignoredType, E_FilterOp.EQ, false);
			filter = new FilterComposition(filter, E_LogOp.AND, ignoreFilter);
		}

		if (!includeItemsWithErrors) {
			FilterExpr errorFilter = new BLeafFilter<Boolean>(errorType, E_FilterOp.EQ, false);
			filter = new FilterComposition(filter, E_LogOp.AND, errorFilter);
		}

		// build the query
		String query = build_query_string(syncMapType, filter, null);

		try {
			ArrayList<ISyncItemMapping> objects = new ArrayList<>();
			ResultSet rs = DBUtils.executeQuery(connection, query);
			if (rs != null) {

				while (rs.next()) {
					DO_DaishoObject object = syncMapType.createNewObj();
					object.load(rs);
					objects.add((ISyncItemMapping) object);
				}
				rs.close();
			}
			return objects;
		} catch (SQLException s) {
			log.error(query, s);
			throw new DaishoDB_Exception(s.getMessage());
		}
	}

	/**
	 * Determines if there are dirty sync states
	 * 
	 * @param stateType
	 *            the sync state attribute type
	 * @return true if there are dirty entries, false otherwise.
	 */
	@SuppressWarnings("rawtypes")
	public boolean isMergeRequired(DA_IntType stateType) throws DaishoDB_Exception {

		// The count covers every row in the map table for all external systems, not just one.
		String query = "select count(*) from " + syncMapType.getSQLFullTablename() + " where (" +
		// only counting the entries that are not synced
				stateType.getSQL_ColumnString() + " <> " + ISyncItemMapping.SyncMapState.SYNCED.code + ")";

		try {
			ResultSet rs = DBUtils.executeQuery(connection, query);
			// Count starts at -1 so that an empty or null result is reported as no merge needed.
			int count = -1;
			if (rs != null) {
				// Only the last row's value is kept; a count query returns a single row.
				while (rs.next()) {
					count = rs.getInt(1);
				}
				rs.close();
			}
			if (count > 0)
				return true;
			else
				return false;
		} catch (SQLException s) {
			log.error(query, s);
			throw new DaishoDB_Exception(s);
		}
	}

	@Override
	public DO_DaishoObjectType getType() {
		return syncMapType;
	}

	@Override
	public void clearSyncHistory() {
		try {
			// Errors are logged and swallowed, so callers cannot tell whether the history was
			// cleared.
			deleteAll(syncMapType, null, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}
	}

}
