package com.miberex.daisho.sync.funambol.prefs;

import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spdm.ManagementNode;
import com.funambol.syncclient.spdm.SimpleDeviceManager;

import java.io.IOException;

/**
 * Writes the sync settings into the SyncML client configuration and reads the sources' anchors back.
 */
public class Sync4jProperties {

    /**
     * Only the given sources are configured; sources of an earlier run are dropped.
     */
    public void writeConfiguration( SyncSourceConfig... configList ) throws IOException, DMException {
        SimpleDeviceManager dm = SimpleDeviceManager.getDeviceManager();

        SyncPreferences.getInstance().writeProperties( dm.getManagementTree( "spds/syncml" ) );

        ManagementNode sources = dm.getManagementTree( "spds/sources" );
        // Clearing first means each listed source holds only what writeToManagementNode puts into
        // it.
        sources.removeChildren();
        for ( SyncSourceConfig config : configList ) {
            config.writeToManagementNode( sources.getChildNode( config.getName() ) );
        }
    }

    public void updateSyncSourceConfig( SyncSourceConfig... configList ) throws IOException, DMException {
        ManagementNode sources = SimpleDeviceManager.getDeviceManager().getManagementTree( "spds/sources" );
        for ( SyncSourceConfig config : configList ) {
            // Nodes are found by getName, so a config must keep the name it was written under to
            // read its own values back.
            config.readManagementNode( sources.getChildNode( config.getName() ) );
        }
    }
}
