/*
 * Describes one sync source and keeps its settings in a shared preference store, under keys made
 * of the source name plus a fixed suffix. Callers register defaults with setDefaults and then read
 * and write the enabled flag, sync mode, remote name and data format; restoreDefaults resets those
 * four. writeToManagementNode hands the settings to the Funambol engine, and readManagementNode
 * takes back only the last value. Two version numbers are also tracked: a full-sync version kept
 * in the store and a fetch version held only in memory.
 */
package com.miberex.daisho.sync.funambol.prefs;

import com.miberex.daisho.core.dbPrefs.DBPreferenceStore;
import com.miberex.daisho.core.utils.DB_Utils;
import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spdm.ManagementNode;

import java.util.Date;

import org.apache.log4j.Logger;

public class SyncSourceConfig {
    @SuppressWarnings("hiding")
    private static final Logger     log               = Logger.getLogger( SyncSourceConfig.class );

    /**
     * Suffixes appended to the source name; a source named cal gets keys such as cal-do-sync and
     * cal-last, so two sources with the same name would share settings.
     */
    private static final String     DO_SYNC           = "-do-sync";                                //$NON-NLS-1$
    private static final String     SYNC_MODE         = "-sync-mode";                              //$NON-NLS-1$
    private static final String     REMOTE_NAME       = "-remote-name";                            //$NON-NLS-1$
    private static final String     MIME_TYPE         = "-data-format";                            //$NON-NLS-1$
    private static final String     LAST              = "-last";                                   //$NON-NLS-1$
    private static final String     UPDATE            = "-update-version";                         //$NON-NLS-1$

    private final String            KEY_SYNC_ENABLED;
    private final String            KEY_SYNC_MODE;
    private final String            KEY_REMOTE_NAME;
    private final String            KEY_MIME_TYPE;
    private final String            KEY_LAST;
    private final String            KEY_UPDATE;

    private final SyncDataType      dataType;
    private final MimeType[]        availableMimeTypes;
    private final SyncMode[]        availableSyncModes;

    private final String            className;
    private final String            name;

    private final DBPreferenceStore store;

    /**
     * Kept only in this object, not in the store; Long.MAX_VALUE marks that no fetch version has
     * been taken, and resetLastFetchCount puts it back.
     */
    private long                    lastFetchCount    = Long.MAX_VALUE;
    
    /**
     * Key names are fixed here from name, so a source with a different name reads and writes an
     * entirely separate set of stored values.
     */
    public SyncSourceConfig( SyncDataType dataType, Class<?> klass, String name, MimeType[] availableMimeTypes,
                             SyncMode[] availableSyncModes, DBPreferenceStore store ) {
        this.dataType = dataType;
        className = klass.getCanonicalName();
        this.name = name;
        this.availableMimeTypes = availableMimeTypes;
        this.availableSyncModes = availableSyncModes;
        this.store = store;

        KEY_SYNC_ENABLED = name + DO_SYNC;
        KEY_SYNC_MODE = name + SYNC_MODE;
        KEY_REMOTE_NAME = name + REMOTE_NAME;
        KEY_MIME_TYPE = name + MIME_TYPE;
        KEY_LAST = name + LAST;
        KEY_UPDATE = name + UPDATE;
    }

    /**
     * Register these before the first read, because getSyncMode and getMimeType pass the stored
     * text to valueOf, which throws IllegalArgumentException unless the text names a constant.
     */
    public void setDefaults( boolean doSync, SyncMode syncMode, String remoteName, MimeType dataFormat ) {
        store.setDefault( KEY_SYNC_ENABLED, doSync );
        store.setDefault( KEY_SYNC_MODE, syncMode.toString() );
        store.setDefault( KEY_REMOTE_NAME, remoteName );
        store.setDefault( KEY_MIME_TYPE, dataFormat.toString() );
    }

    public SyncDataType getSyncDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public MimeType[] getAvailableMimeTypes() {
        return availableMimeTypes;
    }

    public SyncMode[] getAvailableSyncModes() {
        return availableSyncModes;
    }

    public boolean isEnabled() {
        return store.getBoolean( KEY_SYNC_ENABLED );
    }

    public void setEnabled( boolean enabled ) {
        store.setValue( KEY_SYNC_ENABLED, enabled );
    }

    public SyncMode getSyncMode() {
        String value = store.getString( KEY_SYNC_MODE );

        return SyncMode.valueOf( value );
    }

    public void setSyncMode( SyncMode value ) {
        store.setValue( KEY_SYNC_MODE, value.toString() );
    }

    public String getRemoteName() {
        return store.getString( KEY_REMOTE_NAME );
    }

    public void setRemoteName( String value ) {
        store.setValue( KEY_REMOTE_NAME, value );
    }

    public MimeType getMimeType() {
        String value = store.getString( KEY_MIME_TYPE );

        return MimeType.valueOf( value );
    }

    public void setMimeType( MimeType value ) {
        store.setValue( KEY_MIME_TYPE, value.toString() );
    }

    public void setLast( String last ) {
        store.setValue( KEY_LAST, last );
    }

    public String getLast() {
        return store.getString( KEY_LAST );
    }

    /**
     * Treats the last value as milliseconds. Null or empty gives null. Text that is not a number
     * is logged as two warnings and gives null, and zero or a negative number also gives null. For
     * example, 60000 gives a date one minute after the epoch.
     */
    public Date getLastDate() {
        String last = getLast();

        if ( last != null && !last.isEmpty() ) {
            try {
                long millis = Long.valueOf( last );

                if ( millis <= 0 ) {
                    return null;
                }

                return new Date( millis );
            } catch (Exception e) {
                log.warn( "Error converting string '" + last + "' to long." ); //$NON-NLS-1$ //$NON-NLS-2$
                log.warn( e );
            }
        }

        return null;
    }
    
    /**
     * Takes the next number from the database's update-version counter and persists it as the
     * full-sync version; resetLastSyncCount sets it back to zero.
     */
    public void incrementLastSyncCount() {
        long version = DB_Utils.getNextUpdateVersionNumber();
        store.setValue( KEY_UPDATE, version );
    }
    
    public long getLastFullSyncVersion() {
        long version = store.getLong( KEY_UPDATE );

        return version;
    }

    public long getLastFetchSyncVersion() {
        return lastFetchCount;
    }

    /**
     * Draws from the same counter as incrementLastSyncCount, but the result lives only in memory
     * until this object is dropped or reset.
     */
    public void incrementLastFetchCount() {
    	long version = DB_Utils.getNextUpdateVersionNumber();
        lastFetchCount = version;
    }
    
    public void resetLastSyncCount() {
        store.setValue( KEY_UPDATE, 0 );
    }
    
    public void resetLastFetchCount() {
        lastFetchCount = Long.MAX_VALUE;
    }

    /**
     * Leaves the last value and the full-sync version as they are.
     */
    public void restoreDefaults() {
        store.setToDefault( KEY_SYNC_ENABLED );
        store.setToDefault( KEY_SYNC_MODE );
        store.setToDefault( KEY_REMOTE_NAME );
        store.setToDefault( KEY_MIME_TYPE );
    }

    /**
     * String.valueOf turns a null value into the text null, which getLastDate then fails to read
     * as a number, so it returns null.
     */
    public void readManagementNode( ManagementNode node ) throws DMException {
        // Only the last sync time is read back from the node.
        Object last = node.getValue( "last" ); //$NON-NLS-1$

        setLast( String.valueOf( last ) );
    }

    /**
     * The sync entry carries the chosen mode's code only when the source is enabled, and otherwise
     * the code of SyncMode.NONE; syncModes is written on every call and lists each available mode.
     */
    public void writeToManagementNode( ManagementNode node ) throws DMException {
        node.setValue( "sourceClass", getClassName() ); //$NON-NLS-1$
        node.setValue( "name", getName() ); //$NON-NLS-1$
        node.setValue( "type", getMimeType().mimeType ); //$NON-NLS-1$

        node.setValue( "sourceURI", getRemoteName() ); //$NON-NLS-1$

        node.setValue( "syncModes", getSyncModesString() ); //$NON-NLS-1$

        node.setValue( "last", getLast() ); //$NON-NLS-1$

        if ( isEnabled() ) {
            node.setValue( "sync", getSyncMode().code ); //$NON-NLS-1$
        } else {
            node.setValue( "sync", SyncMode.NONE.code ); //$NON-NLS-1$
        }
    }

    /**
     * Joins the codes of availableSyncModes with a comma and a space; for example, two modes with
     * codes x and y give "x, y", and an empty array gives an empty string.
     */
    private String getSyncModesString() {
        String modes = ""; //$NON-NLS-1$

        boolean first = true;

        for ( SyncMode mode : availableSyncModes ) {
            if ( first ) {
                first = false;
            } else {
                modes += ", "; //$NON-NLS-1$
            }

            modes += mode.code;
        }

        return modes;
    }
}
