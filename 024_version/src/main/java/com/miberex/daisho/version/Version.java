package com.miberex.daisho.version;

import org.apache.log4j.Logger;

/**
 * A version of Daisho.
 * <p>
 * The version is expected to consist of 3 parts separated by a dot. The first
 * part is called <i>major</i> version, the second the <i>minor</i> version, and
 * the last is the <i>patch</i> version.
 * <p>
 * An Exception is thrown during instantiation if the version string is null
 * or empty. If a part is missing or not an integer, the integer 0 is returned
 * for that part.
 * 
 */
public class Version implements Comparable<Version> {

	private static final Logger log = Logger.getLogger(Version.class);

	private final String versionString;
	private final String[] parts;

	private int major = -1;
	private int minor = -1;
	private int patch = -1;

	/**
	 * Create new version instance from a version string expected to contain at
	 * least 3 dot values.
	 * 
	 * @param version
	 *            A string such as 1.3.7, where the first part is the major
	 *            version, the second the minor and the third the patch version.
	 * 
	 * @throws InvalidVersionException
	 *             Thrown if the version string is null or empty.
	 */
	public Version(String version) throws InvalidVersionException {
		// Only null and empty are rejected, so "abc" or " " still constructs and every part then
		// reads as 0.
		if (version == null || version.isEmpty()) {
			throw new InvalidVersionException(version);
		}
		versionString = version.trim();
		// Splits the untrimmed input, so "1.2.3 " gives a patch part "3 " that fails to parse and
		// becomes 0.
		parts = version.split("\\.");
	}

	/**
	 * Get the 1st part of the version.
	 * 
	 * @return The <i>major</i> version.
	 */
	public int getMajorVersion() {
		// The value -1 marks a part as not yet parsed, so each part is parsed at most once and
		// then cached.
		if (major < 0) {
			major = getIntAtIndex(0);
		}
		return major;
	}

	/**
	 * Get the 2nd part of the version.
	 * 
	 * @return The <i>minor</i> version.
	 */
	public int getMinorVersion() {
		if (minor < 0) {
			minor = getIntAtIndex(1);
		}
		return minor;
	}

	/**
	 * Get the 3rd part of the version.
	 * 
	 * @return The <i>patch</i> version.
	 */
	public int getPatchVersion() {
		if (patch < 0) {
			patch = getIntAtIndex(2);
		}
		return patch;
	}

	/**
	 * Returns 0 for a missing index or a non-integer part, so "2" compares like "2.0.0" and
	 * "1.x.3" like "1.0.3".
	 */
	private int getIntAtIndex(int index) {
		int version = 0;
		if (parts.length > index) {
			String part = parts[index];
			try {
				version = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				log.warn("Could not convert string at index [" + index
						+ "] to version number. " + "Offending string: "
						+ versionString);
				log.warn(e.getMessage(), e);
			}
		}
		return version;
	}

	@Override
	public String toString() {
		return versionString;
	}

	/**
	 * Equality follows compareTo, so "1.2" equals "1.2.0". hashCode is not overridden, so equal
	 * versions can hash differently.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Version) {
			Version v = (Version) o;
			if (this.compareTo(v) == 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Compares major, then minor, then patch. A result of -1 for 1.2.3 vs 1.2.4 means "older", and
	 * only the sign is meaningful.
	 */
	@Override
	public int compareTo(Version v) {
		int diff = getMajorVersion() - v.getMajorVersion();
		if (diff != 0) {
			return diff;
		}
		diff = getMinorVersion() - v.getMinorVersion();
		if (diff != 0) {
			return diff;
		}
		return getPatchVersion() - v.getPatchVersion();
	}
}
