/*
 * Turns a Properties object into a validated VersionInfo. The version key is parsed into a
 * Version, and the two URL keys are read as plain strings. The assembled object is then checked
 * for nulls before it is returned.
 */
package com.miberex.daisho.version;

import java.util.Properties;

/**
 * Reads version information from a provided java properties object and builds
 * the corresponding <code>VersionInfo</code> object.
 * 
 */
public class PropertyReader {

	private final Properties properties;

	public PropertyReader(Properties properties) {
		this.properties = properties;
	}

	public VersionInfo getVersionInfo() throws InvalidVersionInfoException,
			InvalidVersionException {
		Version version = getVersion();
		String germanURL = getGermanURL();
		String englishURL = getEnglishURL();
		// The arguments go in the constructor's order of English then German, which differs from
		// the order in which the URLs were read.
		VersionInfo info = new VersionInfo(version, englishURL, germanURL);
		// A missing URL key leaves that URL null, so this throws InvalidVersionInfoException; a
		// missing or empty version key already failed in the Version constructor.
		info.validate();
		return info;
	}

	private Version getVersion() throws InvalidVersionException {
		String version = properties.getProperty(PropertyConstants.VERSION_KEY);
		return new Version(version);
	}

	private String getGermanURL() {
		return properties.getProperty(PropertyConstants.URL_DE_KEY);
	}

	private String getEnglishURL() {
		return properties.getProperty(PropertyConstants.URL_EN_KEY);
	}

}
