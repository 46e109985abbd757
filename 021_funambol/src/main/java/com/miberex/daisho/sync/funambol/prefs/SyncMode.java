package com.miberex.daisho.sync.funambol.prefs;

/**
 * Sync modes: the code written to the SyncML client configuration and a label.
 */
public enum SyncMode {
    NONE( "none" ), //$NON-NLS-1$
    SLOW( "slow" ), //$NON-NLS-1$
    /**
     * The code two-way differs from the name TWOWAY, so the configuration must get code, never
     * name().
     */
    TWOWAY( "two-way" ); //$NON-NLS-1$

    public final String code;
    public final String decode;

    private SyncMode( String code ) {
        this.code = code;
        this.decode = Messages.getString( "SyncMode." + name() ); //$NON-NLS-1$
    }
}
