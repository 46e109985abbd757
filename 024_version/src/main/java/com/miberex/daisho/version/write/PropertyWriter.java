/*
 * Turns a validated VersionInfo into properties text. The constructor validates the info once.
 * Each writeTo call builds a fresh Properties from the version and both URLs and stores it with a
 * generated timestamp comment.
 */
package com.miberex.daisho.version.write;

import com.miberex.daisho.version.InvalidVersionInfoException;
import com.miberex.daisho.version.VersionInfo;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class PropertyWriter {

	private final VersionInfo info;

	public PropertyWriter(VersionInfo info) throws InvalidVersionInfoException {
		this.info = info;
		// The field is assigned before validation, but a failed validate() throws out of the
		// constructor, so no writer ever holds invalid info.
		info.validate();
	}

	public void writeTo(Writer writer) throws IOException {

		Properties properties = getProperties();
		String comments = getComments();
		properties.store(writer, comments);
	}

	private String getComments() {
		// Uses the JVM default locale's date-time style, so the header text differs between
		// machines; Properties.store writes its own date line below it.
		DateFormat format = DateFormat.getDateTimeInstance();
		String date = format.format(new Date());
		return new StringBuilder().append("Version info generated on: ").append(date).toString();
	}

	private Properties getProperties() {
		Properties properties = new Properties();
		writeToProperties(info, properties);
		return properties;
	}

	private void writeToProperties(VersionInfo info, Properties properties) {
		// The version is stored as its toString() form under the key "version".
		properties.put("version", info.getVersion().toString());
		properties.put("url.de", info.getGermanURL());
		properties.put("url.en", info.getEnglishURL());
	}

}
