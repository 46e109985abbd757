/*
 * Supplies the sync engine with the new, updated and deleted item mappings for one external system
 * by asking the map handler for items in each state. Ignored mappings are always excluded from the
 * queries. Checked database exceptions are logged and rethrown unchecked.
 */
package com.miberex.daisho.sync.funambol.background;

import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncItemMapping.SyncMapState;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.util.SyncSourceUtil;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BackgroundDataSource implements IModificationDataSource {
	private static final Logger log = Logger.getLogger(BackgroundDataSource.class);
	
	/**
	 * Resolved once when the source is built; every state query is limited to this system.
	 */
	private final DO_ExternalSystem system = SyncSourceUtil.getExternalSystem();
	/**
	 * Always true, so each query asks the handler to leave out mappings marked as ignored.
	 */
	private final boolean onlyNotIgnored = true;

	private final ISyncMapHandler mapHandler;
	
	public BackgroundDataSource(ISyncMapHandler mapHandler) {
		this.mapHandler = mapHandler;
	}
	
	/**
	 * Returns a new empty list on each call, so this source reports no ignored mappings and
	 * callers may change the result.
	 */
	public List<ISyncItemMapping> getIgnoredMappings() {
		return new ArrayList<ISyncItemMapping>();
	}

	public List<ISyncItemMapping> getNewMappings() {
		return getItems(SyncMapState.NEW);
	}

	public List<ISyncItemMapping> getUpdatedMappings() {
		return getItems(SyncMapState.UPDATED);
	}

	public List<ISyncItemMapping> getDeletedMappings() {
		return getItems(SyncMapState.DELETED);
	}
	
	private List<ISyncItemMapping> getItems(SyncMapState state) {
		try {
			// The three public getters differ only in the state passed here.
			return mapHandler.getMapItemsWithState(state, onlyNotIgnored, system);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			// Wrapping lets the interface methods stay free of the checked exception.
			throw new DBRuntimeException(e);
		}
	}

}
