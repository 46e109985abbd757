package com.miberex.daisho.sync.funambol.prefs;

/**
 * Data formats a sync source can exchange: the MIME type sent to the server and a label.
 */
public enum MimeType {
    X_VCARD( "text/x-vcard" ), //$NON-NLS-1$
    ICALENDAR( "text/calendar" ), //$NON-NLS-1$
    VCALENDAR( "text/x-vcalendar" ), //$NON-NLS-1$
    PLAIN( "text/plain" ), //$NON-NLS-1$
    SIF_NOTE( "text/x-s4j-sifn" ); //$NON-NLS-1$

    public final String mimeType;
    public final String decode;

    private MimeType( String mimeType ) {
        this.mimeType = mimeType;
        // Read while the enum initialises; a missing key yields a '!'-marked label, not an
        // exception.
        this.decode = Messages.getString( "MimeType." + name() ); //$NON-NLS-1$
    }

    /**
     * Returns null for an unknown or null type.
     */
    public static MimeType fromMimeType( String mimeType ) {
        for ( MimeType type : values() ) {
            // String.valueOf turns null into "null", which no type matches; case is ignored, so
            // TEXT/PLAIN finds PLAIN.
            if ( type.mimeType.equalsIgnoreCase( String.valueOf( mimeType ) ) ) {
                return type;
            }
        }
        return null;
    }
}
