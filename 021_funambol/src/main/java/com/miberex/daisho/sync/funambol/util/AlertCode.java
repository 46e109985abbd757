/*
 * SyncML sync alert codes, each constant carrying its numeric value.
 */
package com.miberex.daisho.sync.funambol.util;

public enum AlertCode
{
	TWO_WAY( 200 ),
	SLOW( 201 ),
	TWO_WAY_BY_SERVER( 206 ),
	ONE_WAY_FROM_CLIENT( 202 ),
	REFRESH_FROM_CLIENT( 203 ),
	ONE_WAY_FROM_SERVER( 204 ),
	REFRESH_FROM_SERVER( 205 ),
	ONE_WAY_FROM_CLIENT_BY_SERVER( 207 ),
	REFRESH_FROM_CLIENT_BY_SERVER( 208 ),
	ONE_WAY_FROM_SERVER_BY_SERVER( 209 ),
	REFRESH_FROM_SERVER_BY_SERVER( 210 );

	public final int alertCode;

	private AlertCode( int alertCode )
	{
		this.alertCode = alertCode;
	}

	/**
	 * Maps by value rather than by ordinal, because the declaration order differs from numeric
	 * order; for example 206 gives TWO_WAY_BY_SERVER although it is declared third. An unknown
	 * code returns null, so callers must check.
	 */
	public static AlertCode getAlertCode( int alertCode )
	{
		switch( alertCode )
		{
		case 200:
			return TWO_WAY;
		case 201:
			return SLOW;
		case 202:
			return ONE_WAY_FROM_CLIENT;
		case 203:
			return REFRESH_FROM_CLIENT;
		case 204:
			return ONE_WAY_FROM_SERVER;
		case 205:
			return REFRESH_FROM_SERVER;
		case 206:
			return TWO_WAY_BY_SERVER;
		case 207:
			return ONE_WAY_FROM_CLIENT_BY_SERVER;
		case 208:
			return REFRESH_FROM_CLIENT_BY_SERVER;
		case 209:
			return ONE_WAY_FROM_SERVER_BY_SERVER;
		case 210:
			return REFRESH_FROM_SERVER_BY_SERVER;

		default:
			return null;
		}
	}
}
