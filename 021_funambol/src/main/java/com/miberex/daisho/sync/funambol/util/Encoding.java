/*
 * Content encodings for item data; DaishoSyncItem writes a FORMAT tag only for BASE64.
 */
package com.miberex.daisho.sync.funambol.util;

public enum Encoding
{
	NONE( "" ),
	UNKNOWN( "" ),
	BASE64( "b64" );

	public final String encoding;

	private Encoding( String encoding )
	{
		this.encoding = encoding;
	}
}
