/*
 * Note-specific sync delegate. It hands the shared note handler provider, the data source and the
 * error checker to the base delegate. It reads the last full and fetch sync versions from the note
 * sync-source config and builds note modification handlers on request.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.sync.funambol.IModificationDataSource;
import com.miberex.daisho.sync.funambol.IModificationHandler;
import com.miberex.daisho.sync.funambol.IObjectHandlerProvider;
import com.miberex.daisho.sync.funambol.ModificationHandlerFactory;
import com.miberex.daisho.sync.funambol.SyncDelegate;
import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;
import com.miberex.daisho.sync.model.IErrorChecker;
import com.miberex.daisho.sync.model.ISyncDataSource;

public class NoteSyncDelegate extends SyncDelegate
{
    private static final IObjectHandlerProvider provider = new NoteObjectHandlerProvider();
    /**
     * Looked up once per instance from the preferences singleton; both version getters read
     * through this reference on each call.
     */
    private final SyncSourceConfig              config   = SyncSourcePreferences.getInstance().getNoteConfig();

    public NoteSyncDelegate(final ISyncDataSource ds, final IErrorChecker<?> errorChecker)
    {
        super(provider, ds, errorChecker);
    }

    @Override
    public long getLastFullSyncVersion()
    {
        return config.getLastFullSyncVersion();
    }

    @Override
    public long getLastFetchSyncVersion()
    {
        return config.getLastFetchSyncVersion();
    }

    /**
     * Each call asks the factory for a note handler bound to the given data source.
     */
    @Override
    public IModificationHandler getModificationHandler(final IModificationDataSource ds)
    {
        return ModificationHandlerFactory.getNoteHandler(ds);
    }
}
