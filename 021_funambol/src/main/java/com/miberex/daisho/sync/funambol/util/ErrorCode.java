/*
 * Error codes for failed initialization; the constants carry no values.
 */
package com.miberex.daisho.sync.funambol.util;

public enum ErrorCode
{
	// Initialization
	INITIALIZATION_FAILED_DB( ),
	INITIALIZATION_FAILED_VCARD(),
	;
}
