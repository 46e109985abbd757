/*
 * Holds the sync client's settings in one database-backed preference store: server address,
 * credentials, proxy, schedule, wizard option, last sync time and fixed client and logging values.
 * getInstance creates the single instance on first use, and the constructor registers a default
 * for every key except the last sync time. Typed getters and setters convert between stored
 * strings and enums, dates and numbers. writeProperties copies the values into a Funambol
 * ManagementNode for the sync engine, writing enum settings by their code rather than their name.
 */
package com.miberex.daisho.sync.funambol.prefs;

import com.miberex.daisho.core.dbPrefs.DBPreferenceStore;
import com.miberex.daisho.core.utils.DB_Utils;
import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spdm.ManagementNode;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class SyncPreferences extends DBPreferenceStore {
    /**
     * Key names shared with the preference page, which resets these keys through the constants.
     */
    public static final String     PARAM_IS_SCHEDULE_SYNC           = "sync.is.scheduled";             //$NON-NLS-1$
    public static final String     PARAM_SYNC_INTERVAL              = "sync.interval";                 //$NON-NLS-1$
    public static final String     PARAM_SYNC_LAST                  = "sync.last";                     //$NON-NLS-1$

    public static final String     NAME_USE_SYNC_WIZARD             = "sync.wizard.option";            //$NON-NLS-1$

    private static final String    DEFAULT_SYNCML_URL               = "";                              //$NON-NLS-1$
    private static final String    DEFAULT_AUTH_TYPE                = AuthenticationType.BASIC.toString();
    private static final String    DEFAULT_USERNAME                 = "";                              //$NON-NLS-1$
    private static final String    DEFAULT_PASSWORD                 = "";                              //$NON-NLS-1$
    private static final boolean   DEFAULT_USE_PROXY                = false;
    private static final String    DEFAULT_PROXY                    = "";                              //$NON-NLS-1$
    private static final int       DEFAULT_PROXY_PORT               = 8080;
    private static final boolean   DEFAULT_IS_SCHEDULE_SYNC         = false;
    /**
     * Stored by enum name so that getSyncInterval can turn it back with valueOf.
     */
    private static final String    DEFAULT_SYNC_INTERVAL            = SyncInterval._15_MINUTES.name();
    private static final boolean   DEFAULT_USE_SYNC_WIZARD          = true;

    /**
     * Read once when the class loads and registered as the device-id default.
     */
    private static final long      NODE_ID                          = DB_Utils.getLocalNodeID();
    private static final String    DEFAULT_SYNC_MODE                = SyncMode.TWOWAY.toString();
    private static final String    DEFAULT_MESSAGE_TYPE             = MessageType.XML.toString();
    private static final String    LOG_FILE                         = "sync.log";                      //$NON-NLS-1$
    private static final boolean   LOG_TO_CONSOLE                   = true;
    private static final String    LOG_LEVEL                        = "none";                          //$NON-NLS-1$
    
    /**
     * The same SHORT date and time style both writes and reads the last sync string, so the two
     * sides depend on this one format and the default locale.
     */
    private static final DateFormat format                          = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
    
    private static SyncPreferences instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SyncPreferences getInstance() {
        if (instance == null) {
            instance = new SyncPreferences();
        }
        
        return instance;
    }

    /**
     * Passes its own class to the database store and registers defaults right away, so getters on
     * those keys have a fallback from the start.
     */
    private SyncPreferences() {
        super( SyncPreferences.class );

        setDefaults();
    }

    private void setDefaults() {
        setDefault( "syncml-url", DEFAULT_SYNCML_URL ); //$NON-NLS-1$
        setDefault( "target-local-uri", DEFAULT_SYNCML_URL ); //$NON-NLS-1$
        setDefault( "authentication", DEFAULT_AUTH_TYPE ); //$NON-NLS-1$
        setDefault( "username", DEFAULT_USERNAME ); //$NON-NLS-1$
        setDefault( "password", DEFAULT_PASSWORD ); //$NON-NLS-1$
        setDefault( "use-proxy", DEFAULT_USE_PROXY ); //$NON-NLS-1$
        setDefault( "proxy-host", DEFAULT_PROXY ); //$NON-NLS-1$
        setDefault( "proxy-port", DEFAULT_PROXY_PORT ); //$NON-NLS-1$
        setDefault( PARAM_IS_SCHEDULE_SYNC, DEFAULT_IS_SCHEDULE_SYNC );
        setDefault( PARAM_SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL );
        setDefault( NAME_USE_SYNC_WIZARD, DEFAULT_USE_SYNC_WIZARD );

        setDefault( "device-id", NODE_ID ); //$NON-NLS-1$
        setDefault( "first-time-sync-mode", DEFAULT_SYNC_MODE ); //$NON-NLS-1$
        setDefault( "message-type", DEFAULT_MESSAGE_TYPE ); //$NON-NLS-1$
        setDefault( "log-file", LOG_FILE ); //$NON-NLS-1$
        setDefault( "log-console", LOG_TO_CONSOLE ); //$NON-NLS-1$
        setDefault( "log-level", LOG_LEVEL ); //$NON-NLS-1$
    }
    
    public String getSyncmlUrl() {
        return getString( "syncml-url" ); //$NON-NLS-1$
    }

    /**
     * Writes the same address under both the URL key and the target local URI key so the two stay
     * equal.
     */
    public void setSyncmlUrl( String value ) {
        setValue( "syncml-url", value ); //$NON-NLS-1$
        setValue( "target-local-uri", value ); //$NON-NLS-1$
    }

    /**
     * The stored text must be the name of an AuthenticationType constant, since Enum.valueOf
     * throws IllegalArgumentException for anything else; getMessageType and getFirstSyncMode
     * follow the same rule.
     */
    public AuthenticationType getAuthenticationType() {
        String type = getString( "authentication" ); //$NON-NLS-1$

        return AuthenticationType.valueOf( type );
    }

    public void setAuthenticationType( AuthenticationType value ) {
        setValue( "authentication", value.toString() ); //$NON-NLS-1$
    }

    public String getUsername() {
        return getString( "username" ); //$NON-NLS-1$
    }

    public void setUsername( String value ) {
        setValue( "username", value ); //$NON-NLS-1$
    }

    public String getPassword() {
        return getString( "password" ); //$NON-NLS-1$
    }

    /**
     * No default is registered for this key. Text that does not parse in the SHORT format gives
     * null, which the page replaces with its own fallback text.
     */
    public Date getLastSync() {
        String dt = getString( SyncPreferences.PARAM_SYNC_LAST );

        try {
            return format.parse( dt );
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats with the same SHORT style that getLastSync parses with, so any detail that style
     * does not print is lost on the round trip.
     */
    public void setLastSync( Date date ) {
        String dt = format.format( date );

        setValue( SyncPreferences.PARAM_SYNC_LAST, dt );
    }

    public void setPassword( String value ) {
        setValue( "password", value ); //$NON-NLS-1$
    }

    public boolean isUseProxy() {
        return getBoolean( "use-proxy" ); //$NON-NLS-1$
    }

    public void setUseProxy( boolean value ) {
        setValue( "use-proxy", value ); //$NON-NLS-1$
    }

    public String getProxyHost() {
        return getString( "proxy-host" ); //$NON-NLS-1$
    }

    public void setProxyHost( String value ) {
        setValue( "proxy-host", value ); //$NON-NLS-1$
    }

    public int getProxyPort() {
        return getInt( "proxy-port" ); //$NON-NLS-1$
    }

    public void setProxyPort( int value ) {
        setValue( "proxy-port", value ); //$NON-NLS-1$
    }

    public MessageType getMessageType() {
        String value = getString( "message-type" ); //$NON-NLS-1$

        return MessageType.valueOf( value );
    }

    public SyncMode getFirstSyncMode() {
        String value = getString( "first-time-sync-mode" ); //$NON-NLS-1$

        return SyncMode.valueOf( value );
    }

    public boolean isScheduleSync() {
        return getBoolean( PARAM_IS_SCHEDULE_SYNC );
    }

    public void setScheduleSync( boolean scheduleSync ) {
        setValue( PARAM_IS_SCHEDULE_SYNC, scheduleSync );
    }

    /**
     * Starts from _1_HOUR and keeps it when valueOf fails on the stored text. A null stored value
     * raises NullPointerException, and that is caught too, so this never throws and never returns
     * null.
     */
    public SyncInterval getSyncInterval() {
        String value = getString( PARAM_SYNC_INTERVAL );

        SyncInterval interval = SyncInterval._1_HOUR;

        try {
            interval = SyncInterval.valueOf( value );
        } catch (Exception e) {
        }

        return interval;
    }

    /**
     * Stores name(), the form getSyncInterval parses back; a null interval throws here.
     */
    public void setSyncInterval( SyncInterval interval ) {
        String name = interval.name();

        setValue( PARAM_SYNC_INTERVAL, name );
    }

    public boolean getUseSyncWizardOption() {
        return getBoolean( NAME_USE_SYNC_WIZARD );
    }

    public void setUseSyncWizardOption( boolean value ) {
        setValue( NAME_USE_SYNC_WIZARD, value );
    }

    /**
     * Authentication, first sync mode and message type go out as each constant's code field. The
     * rest, including the proxy flag and port, are read with getString and written as text. A
     * DMException stops the copy partway, and keys already set in the node stay set.
     */
    public void writeProperties( ManagementNode node ) throws DMException {
        node.setValue( "syncml-url", getString( "syncml-url" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "authentication", getAuthenticationType().code ); //$NON-NLS-1$
        node.setValue( "username", getString( "username" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "password", getString( "password" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "use-proxy", getString( "use-proxy" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "proxy-host", getString( "proxy-host" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "proxy-port", getString( "proxy-port" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        node.setValue( "device-id", getString( "device-id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "first-time-sync-mode", getFirstSyncMode().code ); //$NON-NLS-1$
        node.setValue( "message-type", getMessageType().code ); //$NON-NLS-1$
        node.setValue( "log-file", getString( "log-file" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "log-console", getString( "log-console" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        node.setValue( "log-level", getString( "log-level" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
