package com.miberex.daisho.sync.funambol.prefs;

/**
 * Authentication types of the SyncML client; code as written to its configuration.
 */
public enum AuthenticationType {
    BASIC( "syncml:auth-basic" ), //$NON-NLS-1$
    MD5( "syncml:auth-md5" ); //$NON-NLS-1$

    /**
     * The code, not the constant name, is what the configuration receives.
     */
    public final String code;

    private AuthenticationType( String code ) {
        this.code = code;
    }
}
