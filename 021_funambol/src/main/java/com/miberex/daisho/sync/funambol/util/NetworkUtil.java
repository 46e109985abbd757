/*
 * Reachability checks that open a URL connection with a five-second connect timeout. Any failure,
 * including a malformed or missing URL, is logged as a warning and yields false.
 */
package com.miberex.daisho.sync.funambol.util;

import com.miberex.daisho.sync.funambol.prefs.SyncPreferences;

import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public class NetworkUtil
{
	private static final Logger log = Logger.getLogger( NetworkUtil.class );

	public static boolean canConnectToDaishoWebServer()
	{
		return testConnectionToURL( "http://www.vendor-site.example" );
	}

	public static boolean canConnectToFunambolServer()
	{
		SyncPreferences syncPrefs = SyncPreferences.getInstance();
		// The URL comes from the sync preferences at the time of each call.
		String urlString = syncPrefs.getSyncmlUrl();
		return testConnectionToURL( urlString );
	}

	private static boolean testConnectionToURL( String urlString )
	{
		try
		{
			URL url = new URL( urlString );
			URLConnection connection = url.openConnection();
			// The timeout limits only connection setup in milliseconds; no read timeout is set.
			connection.setConnectTimeout( 5000 );
			connection.connect();
			return true;
		}
		catch( Exception e )
		{
			log.warn( e );
		}
		return false;
	}
}
