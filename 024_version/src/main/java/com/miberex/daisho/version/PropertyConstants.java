package com.miberex.daisho.version;

/**
 * Contains the keys used by the version.properties property file.
 * 
 */
public class PropertyConstants {

	/**
	 * Contains the value of the version string.
	 * <p>
	 * Example: <code>version=1.2.3</code><br>
	 * with "1.2.3" being the latest version of Daisho
	 */
	public static final String VERSION_KEY = "version";

	/**
	 * Contains the value of the url where the information about the latest
	 * German version can be downloaded from.
	 * <p>
	 * Example: <code>url.de=http://.../index.html</code> <br>
	 * Note: must contain the protocol, i.e. "http://...", never just "www.
	 * <b>Do not</b> use "www"!
	 */
	public static final String URL_DE_KEY = "url.de";

	/**
	 * Contains the value of the url where the information about the latest
	 * English version can be downloaded from.
	 * <p>
	 * Example: <code>url.en=http://.../index.html</code> <br>
	 * Note: must contain the protocol, i.e. "http://...", never just "www.
	 * <b>Do not</b> use "www"!
	 */
	public static final String URL_EN_KEY = "url.en";

}
