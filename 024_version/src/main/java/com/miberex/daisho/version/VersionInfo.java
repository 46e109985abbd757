package com.miberex.daisho.version;

import java.util.Locale;

/**
 * Class to hold version information.
 * <p>
 * A version of Daisho is required. If necessary, a german and an english link
 * are stored as well.
 * 
 */
public class VersionInfo {

	/**
	 * Compared with the default locale's language code, ignoring case.
	 */
	private final static String GERMAN = "de";
	private final Version version;
	private final String englishUrl;
	private final String germanUrl;

	/**
	 * Create new version info instance from the provided strings and links.
	 * 
	 * @param version
	 *            Must not be null.
	 * @param englishUrl
	 *            Must not be null.
	 * @param germanUrl
	 *            Must not be null.
	 * @throws InvalidVersionException
	 *             Thrown when a version could not be created from the submitted
	 *             version String.
	 */
	public VersionInfo(String version, String englishUrl, String germanUrl)
			throws InvalidVersionException {
		this(new Version(version), englishUrl, germanUrl);
	}

	/**
	 * Create new version info instance from the provided version and links.
	 * 
	 * @param version
	 *            Must not be null.
	 * @param englishUrl
	 *            Must not be null.
	 * @param germanUrl
	 *            Must not be null.
	 */
	public VersionInfo(Version version, String englishUrl, String germanUrl) {
		this.version = version;
		this.englishUrl = englishUrl;
		this.germanUrl = germanUrl;

	}

	public Version getVersion() {
		return version;
	}

	/**
	 * Picks the German URL when the JVM default locale's language is German and the English URL
	 * for any other language. The result may be null if validate was never called.
	 */
	public String getDefaultURL() {
		if (isLocaleGerman()) {
			return germanUrl;
		} else {
			return englishUrl;
		}
	}

	public String getGermanURL() {
		return germanUrl;
	}

	public String getEnglishURL() {
		return englishUrl;
	}

	private boolean isLocaleGerman() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		return GERMAN.equalsIgnoreCase(language);
	}

	@Override
	public String toString() {
		return "VersionInfo: v" + this.version + " en_url[" + this.englishUrl
				+ "] de_url[" + germanUrl + "]";
	}

	/**
	 * Call to check that all required values have been set. Values must not be
	 * null.
	 * 
	 * @throws InvalidVersionInfoException
	 *             Thrown when values are missing.
	 */
	public void validate() throws InvalidVersionInfoException {
		// Only null is checked, so empty or malformed URLs still pass validation.
		boolean valid = version != null && englishUrl != null
				&& germanUrl != null;
		if (!valid) {
			throw new InvalidVersionInfoException(this);
		}
	}

}
