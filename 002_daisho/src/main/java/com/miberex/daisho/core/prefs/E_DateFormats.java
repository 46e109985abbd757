package com.miberex.daisho.core.prefs;

/**
 * Date formats, each pairing an internal pattern such as "DD.MM.YYYY" with a localised display
 * text.
 */
public enum E_DateFormats {
	DD_MM_YYYY("DD.MM.YYYY", Messages.getString("E_DateFormats.DD_MM_YYYY")), //$NON-NLS-1$ //$NON-NLS-2$
	MM_DD_YYYY("MM.DD.YYYY", Messages.getString("E_DateFormats.MM_DD_YYYY")), //$NON-NLS-1$ //$NON-NLS-2$
	YYYY_MM_DD("YYYY.MM.DD", Messages.getString("E_DateFormats.YYYY_MM_DD")), //$NON-NLS-1$ //$NON-NLS-2$
	YYYY_DD_MM("YYYY.DD.MM", Messages.getString("E_DateFormats.YYYY_DD_MM")), //$NON-NLS-1$ //$NON-NLS-2$
	DD_MM_YY("DD/MM/YY", Messages.getString("E_DateFormats.DD_MM_YY")), //$NON-NLS-1$ //$NON-NLS-2$
	MM_DD_YY("MM/DD/YY", Messages.getString("E_DateFormats.MM_DD_YY")), //$NON-NLS-1$ //$NON-NLS-2$
	YY_MM_DD("YY/MM/DD", Messages.getString("E_DateFormats.YY_MM_DD")), //$NON-NLS-1$ //$NON-NLS-2$
	YY_DD_MM("YY/DD/MM", Messages.getString("E_DateFormats.YY_DD_MM")); //$NON-NLS-1$ //$NON-NLS-2$

	private final String internalFormat;
	private final String displayFormat;

	E_DateFormats(String par_Format, String par_Display) {
		this.internalFormat = par_Format;
		this.displayFormat = par_Display;
	}

	public String getInternalFormat() {
		return this.internalFormat;
	}

	/**
	 * Returns the internal format of the first entry, in declaration order, whose display text
	 * matches, or "" when none matches.
	 */
	public static String getInternalFormat(String par_DisplayFormat) {
		for (E_DateFormats iterForm : E_DateFormats.values()) {
			if (iterForm.displayFormat.equals(par_DisplayFormat)) {
				return iterForm.internalFormat;
			}
		}

		return ""; //$NON-NLS-1$
	}

	public String getDisplayFormat() {
		return this.displayFormat;
	}

	/**
	 * Returns the display text of the first entry whose internal format matches. Returns "" when
	 * none matches.
	 */
	public static String getDisplayFormat(String par_InternalFormat) {
		for (E_DateFormats iterForm : E_DateFormats.values()) {
			if (iterForm.internalFormat.equals(par_InternalFormat)) {
				return iterForm.displayFormat;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns an array of all displayFormats (not internal formats)
	 * 
	 * @return the display formats in declaration order
	 */
	public static String[] getAllDisplayFormats() {
		String[] formats = new String[E_DateFormats.values().length];

		int tempIndex = 0;
		for (E_DateFormats iterForm : E_DateFormats.values()) {
			formats[tempIndex++] = iterForm.getDisplayFormat();
		}

		return formats;
	}
}
