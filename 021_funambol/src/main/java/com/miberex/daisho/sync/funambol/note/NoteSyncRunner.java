/*
 * Sync runner for notes, built on the note sync-source config taken from the preferences
 * singleton.
 */
package com.miberex.daisho.sync.funambol.note;

import com.miberex.daisho.sync.funambol.SyncRunner;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

public class NoteSyncRunner extends SyncRunner
{
    public NoteSyncRunner()
    {
        super(SyncSourcePreferences.getInstance().getNoteConfig());
    }
}
