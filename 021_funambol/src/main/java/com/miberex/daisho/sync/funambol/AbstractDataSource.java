/*
 * Reads sync mappings and Daisho objects through an ISyncMapHandler, limited to the external
 * system that SyncSourceUtil returns when the instance is built. Each query passes that system to
 * the map handler. A checked DaishoDB_Exception is logged and rethrown as an unchecked
 * DBRuntimeException, so callers need no database exception handling. The map handler is protected
 * so that ErrorChecker can store mappings through it directly.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ExternalSystem;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.sync.funambol.util.SyncSourceUtil;
import com.miberex.daisho.sync.model.ISyncDataSource;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;

public class AbstractDataSource implements ISyncDataSource {
    private final static Logger log = Logger.getLogger(AbstractDataSource.class);

    protected final ISyncMapHandler mapHandler;
    /**
     * Resolved once, at construction, and passed to every query below; a source never switches
     * systems later.
     */
    private final DO_ExternalSystem system = SyncSourceUtil.getExternalSystem();

    public AbstractDataSource(final ISyncMapHandler mapHandler) {
	super();
	this.mapHandler = mapHandler;
    }

    @Override
    public List<ISyncItemMapping> getSyncItemMappings(final ISyncItemMapping.SyncMapState state, final boolean notIgnored,
	    final boolean includeItemsWithErrors) {
	try {
	    return mapHandler.getMapItemsWithState(state, notIgnored, includeItemsWithErrors, system);
	} catch (final DaishoDB_Exception e) {
	    log.error(e.getMessage(), e);
	    throw new DBRuntimeException(e);
	}
    }

    @Override
    public List<DO_DaishoObject> getNewDaishoObjects() {
	try {
	    return mapHandler.getUnmappedObjects(system);
	} catch (final DaishoDB_Exception e) {
	    log.error(e.getMessage(), e);
	    throw new DBRuntimeException(e);
	}
    }

    @Override
    public List<Pair<ISyncItemMapping, DO_DaishoObject>> getUdatedDaishoObjects(final long lastFetchSyncVersion,
	    final long lastFullSyncVersion) {
	try {
	    return mapHandler.getModifiedObjects(lastFetchSyncVersion, lastFullSyncVersion, system);
	} catch (final DaishoDB_Exception e) {
	    log.error(e.getMessage(), e);
	    throw new DBRuntimeException(e);
	}
    }

    @Override
    public List<ISyncItemMapping> getDeletedObjectMappings() {
	try {
	    return mapHandler.getDeletedObjectMappings(system);
	} catch (final DaishoDB_Exception e) {
	    log.error(e.getMessage(), e);
	    throw new DBRuntimeException(e);
	}
    }

}
