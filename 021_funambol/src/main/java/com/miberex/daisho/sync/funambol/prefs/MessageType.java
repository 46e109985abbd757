package com.miberex.daisho.sync.funambol.prefs;

/**
 * Message encodings of the SyncML client; code as written to its configuration.
 */
public enum MessageType {
    XML( "application/vnd.syncml+xml" ), //$NON-NLS-1$
    /**
     * WBXML is the binary encoding of the same SyncML messages.
     */
    WBXML( "application/vnd.syncml+wbxml" ); //$NON-NLS-1$

    public final String code;

    private MessageType( String code ) {
        this.code = code;
    }
}
