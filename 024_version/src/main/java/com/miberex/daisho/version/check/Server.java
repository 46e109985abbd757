/*
 * Downloads and parses the version properties file. The URL is fixed at construction from the
 * VERSION_CHECK_URL argument or DEFAULT_URL. getProperties returns null on any failure.
 */
package com.miberex.daisho.version.check;

import com.miberex.tools.Args;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Server {

	public static final String DEFAULT_FILE_NAME = "version.properties";
	public static final String DEFAULT_URL = "http://updates.vendor.example/"
			+ DEFAULT_FILE_NAME;

	private final String urlString;

	private static final Logger log = Logger.getLogger(Server.class);

	public Server() {
		urlString = getURL();
	}

	private String getURL() {
		String url = Args.get(Args.Key.VERSION_CHECK_URL);
		// Only an absent (null) argument falls back to the default address.
		if (url == null) {
			url = DEFAULT_URL;
		}
		return url;
	}

	public Properties getProperties() {
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			// This bounds only the connect phase, to five seconds; no read timeout is set here.
			connection.setConnectTimeout(5 * 1000);
			connection.connect();
			InputStream in = connection.getInputStream();
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			return properties;
		} catch (Exception e) {
			log.warn(e.getMessage());
			return null;
		}
	}
}
