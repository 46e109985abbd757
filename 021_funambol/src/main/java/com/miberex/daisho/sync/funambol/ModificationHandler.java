/*
 * Writes sync-map changes from an IModificationDataSource into the Daisho database in four fixed
 * phases, ignored, new, updated and deleted, and then fires a bulk-update notification. Each phase
 * gets a quarter of a SubMonitor built from the caller's progress monitor. Every database call
 * runs on the SWT display thread through Display.syncExec, and HandlerCall turns a checked
 * DaishoDB_Exception into DBRuntimeException. In the new, updated and deleted phases, a failing
 * mapping is logged and the loop moves on. Local changes are detected by comparing an object's
 * update counter with the config's last full sync version.
 */
package com.miberex.daisho.sync.funambol;

import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.core.interfaces.ISyncMapHandler;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.sync.funambol.prefs.MimeType;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.util.ParsingException;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Handles updates to the Daisho database.
 */
public class ModificationHandler implements IModificationHandler {
    private static final Logger log = Logger.getLogger(ModificationHandler.class);

    private static final String STORING_IGNORED = Messages.getString("ModificationHandler.0"); //$NON-NLS-1$

    private static final String STORING_NEW = Messages.getString("ModificationHandler.1"); //$NON-NLS-1$

    private static final String STORING_UPDATED = Messages.getString("ModificationHandler.2"); //$NON-NLS-1$

    private static final String STORING_DELETED = Messages.getString("ModificationHandler.3"); //$NON-NLS-1$

    protected final IModificationDataSource ds;
    protected final IObjectBuilder<? extends DO_DaishoObject> builder;

    protected final DH_DaishoObjectHandler objectHandler;

    protected final ISyncMapHandler mapHandler;

    protected final SyncSourceConfig config;

    /**
     * Default so applyModifications works even if setProgressMonitor is never called.
     */
    protected IProgressMonitor progressMonitor = new NullProgressMonitor();
    /**
     * Stays null until setupProgressMonitor; each phase calls newChild on it, so calling a phase
     * method directly before applyModifications throws NullPointerException.
     */
    protected SubMonitor subMonitor = null;

    public ModificationHandler(final IModificationDataSource ds,
	    final IObjectHandlerProvider provider,
	    final IObjectBuilder<? extends DO_DaishoObject> builder, final SyncSourceConfig config) {
	this.ds = ds;
	this.builder = builder;
	objectHandler = provider.getObjectHandler();
	mapHandler = provider.getSyncMapHandler();
	this.config = config;
    }

    @Override
    public void setProgressMonitor(final IProgressMonitor progressMonitor) {
	this.progressMonitor = progressMonitor;
    }

    protected void setupProgressMonitor() {
	// Four units, one per phase, so each phase fills a quarter of the caller's monitor.
	subMonitor = SubMonitor.convert(progressMonitor, 4);
    }

    @Override
    public void applyModifications() {
	// Must run first because every phase below takes its child monitor from subMonitor.
	setupProgressMonitor();
	applyIgnored();
	applyNew();
	applyUpdates();
	applyDeletions();
	// Runs once after all four phases, not once per item.
	notifyListeners();
    }

    /**
     * Has no cancel check and no per-item catch: the whole list is always processed, and store
     * failures are logged inside run.
     */
    protected void applyIgnored() {
	final SubMonitor monitor = subMonitor.newChild(1);
	final List<ISyncItemMapping> mappings = ds.getIgnoredMappings();
	// Splits this phase's quarter by item count; with 8 mappings each one advances the total by
	// 1/32.
	monitor.beginTask(STORING_IGNORED, mappings.size());
	for (final ISyncItemMapping mapping : mappings) {
	    applyIgnored(mapping);
	    monitor.worked(1);
	}
	monitor.done();
    }

    protected void applyIgnored(final ISyncItemMapping mapping) {
	mapping.setIgnored(true);
	store(mapping);
    }

    protected void applyNew() {
	final List<ISyncItemMapping> mappings = ds.getNewMappings();
	final SubMonitor monitor = subMonitor.newChild(1);
	monitor.beginTask(STORING_NEW, mappings.size());
	for (final ISyncItemMapping mapping : mappings) {
	    // Cancelling skips the rest of this phase's mappings.
	    if (monitor.isCanceled()) {
		break;
	    }
	    try {
		applyNew(mapping);
	    } catch (final Exception e) {
		log.error(e.getMessage(), e);
	    }
	    monitor.worked(1);
	}
	monitor.done();
    }

    /**
     * Parses the cached data using the MIME type from the mapping's data type. On success it
     * stores the new object, links the mapping to it and marks it SYNCED. A ParsingException
     * instead sets the mapping's error flag. The mapping is stored in both cases, but a failed
     * object store skips that final store.
     */
    protected void applyNew(final ISyncItemMapping mapping) {
	final String dataCache = mapping.getDataCache();
	final MimeType mimeType = MimeType.fromMimeType(mapping.getDataType());
	try {
	    final DO_DaishoObject object = builder.toObject(dataCache, mimeType);
	    store(object);
	    // Runs only after the object store has returned, so the mapping is never linked to an
	    // object that failed to store.
	    mapping.setMappedObject(object);
	    mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
	} catch (final ParsingException e) {
	    mapping.setError(true);
	}
	store(mapping);
    }

    protected void applyUpdates() {
	final List<ISyncItemMapping> mappings = ds.getUpdatedMappings();
	final SubMonitor monitor = subMonitor.newChild(1);
	monitor.beginTask(STORING_UPDATED, mappings.size());
	for (final ISyncItemMapping mapping : mappings) {
	    if (monitor.isCanceled()) {
		break;
	    }
	    try {
		// Conflict rule: if the linked Daisho object changed since the last full sync, the local
		// version wins and the incoming data is not applied.
		if (isUpdatedInDaisho(mapping)) {
		    overrideUpdate(mapping);
		} else {
		    applyUpdate(mapping);
		}

	    } catch (final Exception e) {
		log.error(e.getMessage(), e);
	    }
	    monitor.worked(1);
	}
	monitor.done();
    }

    /**
     * Builds a fresh object from the updated data cache and gives it the existing object's primary
     * key before storing it. The updated cache becomes the current data cache and the state
     * becomes SYNCED only if parsing and storing succeed. A parse failure sets the error flag.
     */
    protected void applyUpdate(final ISyncItemMapping mapping) {
	final String updatedDataCache = mapping.getUpdatedDataCache();
	final MimeType mimeType = MimeType.fromMimeType(mapping.getDataType());
	try {
	    final PrimaryKey pk = mapping.getMappedObjectPK();
	    final DO_DaishoObject object = builder.toObject(updatedDataCache, mimeType);
	    object.setPrimaryKey(pk, false);
	    store(object);
	    mapping.setDataCache(mapping.getUpdatedDataCache());
	    mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
	} catch (final ParsingException e) {
	    mapping.setError(true);
	}
	store(mapping);
    }

    /**
     * Marks the mapping SYNCED without writing the Daisho object and without copying the updated
     * data cache.
     */
    protected void overrideUpdate(final ISyncItemMapping mapping) {
	mapping.setState(ISyncItemMapping.SyncMapState.SYNCED);
	store(mapping);
    }

    protected void applyDeletions() {
	final List<ISyncItemMapping> mappings = ds.getDeletedMappings();
	final SubMonitor monitor = subMonitor.newChild(1);
	monitor.beginTask(STORING_DELETED, mappings.size());
	for (final ISyncItemMapping mapping : mappings) {
	    if (monitor.isCanceled()) {
		break;
	    }
	    try {
		applyDelete(mapping);
	    } catch (final Exception e) {
		log.error(e.getMessage(), e);
	    }
	    monitor.worked(1);
	}
	monitor.done();
    }

    /**
     * The mapping is deleted whatever happens, but the Daisho object is deleted only when
     * canDelete allows it.
     */
    protected void applyDelete(final ISyncItemMapping mapping) {
	final PrimaryKey pk = mapping.getMappedObjectPK();
	final DO_DaishoObject object = getOne(pk);
	delete(object);
	delete(mapping);
    }

    /**
     * A database error gives null, which isUpdatedInDaisho treats as not updated and canDelete
     * treats as not deletable.
     */
    protected DO_DaishoObject getOne(final PrimaryKey pk) {
	DO_DaishoObject object;
	try {
	    object = objectHandler.getOne(pk);
	} catch (final DaishoDB_Exception e) {
	    object = null;
	}
	return object;
    }

    /**
     * Goes through run, so a failed mapping store is logged and swallowed instead of reaching the
     * caller.
     */
    protected void store(final ISyncItemMapping mapping) {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		mapHandler.store(mapping);
	    }
	};
	run(runnable);
    }

    protected void store(final DO_DaishoObject object) {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		objectHandler.store(object, null);
	    }
	};
	// Failures propagate so the caller does not mark the mapping as synced.
	Display.getDefault().syncExec(runnable);
    }

    protected void delete(final ISyncItemMapping mapping) {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		mapHandler.delete(mapping);
	    }
	};
	run(runnable);
    }

    protected void delete(final DO_DaishoObject object) {
	if (canDelete(object)) {
	    final Runnable runnable = new HandlerCall() {
		@Override
		protected void doHandlerCall() throws DaishoDB_Exception {
		    objectHandler.delete(object, null);
		}
	    };
	    run(runnable);
	}
    }

    /**
     * Skips a missing object or one changed locally since the last full sync, so local edits
     * survive a remote delete.
     */
    private boolean canDelete(final DO_DaishoObject object) {
	if (object == null || isUpdatedInDaisho(object)) {
	    return false;
	}
	return true;
    }

    /**
     * Strictly greater counts as updated: counter 42 with last full sync 40 gives true, 40 with 40
     * gives false; null gives false.
     */
    protected boolean isUpdatedInDaisho(final DO_DaishoObject object) {
	if (object != null) {
	    final long updateCount = object.getUpdateCtr();
	    final long lastSyncVersion = config.getLastFullSyncVersion();
	    if (updateCount > lastSyncVersion) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /**
     * If the object can't be loaded, this gives false, so applyUpdates takes the applyUpdate path.
     */
    protected boolean isUpdatedInDaisho(final ISyncItemMapping mapping) {
	final PrimaryKey pk = mapping.getMappedObjectPK();
	final DO_DaishoObject object = getOne(pk);
	return isUpdatedInDaisho(object);
    }

    /**
     * Makes the same handler call as startTypeListenerNotifications.
     */
    protected void notifyListeners() {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		objectHandler.startTypeListener_andNotifyForBulkUpdate(null);
	    }
	};
	run(runnable);
    }

    /**
     * syncExec blocks until the runnable has finished on the display thread; any exception that
     * comes out is logged here and not rethrown.
     */
    protected void run(final Runnable runnable) {
	try {
	    Display.getDefault().syncExec(runnable);
	} catch (final Exception e) {
	    log.error(e.getMessage(), e);
	}
    }

    /**
     * Adapts a handler call that throws the checked DaishoDB_Exception to Runnable for syncExec,
     * rethrowing it as DBRuntimeException.
     */
    public abstract class HandlerCall implements Runnable {

	protected HandlerCall() {
	    // protected access
	}

	@Override
	public void run() {
	    try {
		doHandlerCall();
	    } catch (final DaishoDB_Exception e) {
		throw new DBRuntimeException(e);
	    }
	}

	protected abstract void doHandlerCall() throws DaishoDB_Exception;
    }

    /**
     * Counterpart of startTypeListenerNotifications below, which also notifies listeners of a bulk
     * update.
     */
    protected void stopTypeListenerNotifications() {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		objectHandler.stopTypeListenerNotifications();
	    }
	};
	run(runnable);
    }

    protected void startTypeListenerNotifications() {
	final Runnable runnable = new HandlerCall() {
	    @Override
	    protected void doHandlerCall() throws DaishoDB_Exception {
		objectHandler.startTypeListener_andNotifyForBulkUpdate(null);
	    }
	};
	run(runnable);
    }

}
