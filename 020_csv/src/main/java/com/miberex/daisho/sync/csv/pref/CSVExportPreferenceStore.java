/*
 * Wraps the Daisho_Core preference store with typed boolean accessors for the CSV export options:
 * a header flag, comma, semicolon and tab separator flags, and a surround flag with single and
 * double variants. The constructor registers the defaults first, so every getter afterwards falls
 * back to them for keys never set. getInstance returns one lazily created shared instance, and
 * getStore exposes the underlying store to callers that need it directly.
 */
package com.miberex.daisho.sync.csv.pref;

import com.miberex.daisho.core.Daisho_Core;

import org.eclipse.jface.preference.IPreferenceStore;

public class CSVExportPreferenceStore {

	/**
	 * Preference keys; each holds its own boolean, so setting one separator or surround variant
	 * here does not reset the others.
	 */
	public static final String OPTIONS_HEADER = "csv.options.header"; //$NON-NLS-1$
	public static final String OPTIONS_SEPARATOR_COMMA = "csv.options.separator.comma"; //$NON-NLS-1$
	public static final String OPTIONS_SEPARATOR_SEMICOLON = "csv.options.separator.semicolon"; //$NON-NLS-1$
	public static final String OPTIONS_SEPARATOR_TAB = "csv.options.separator.tab"; //$NON-NLS-1$
	public static final String OPTIONS_SURROUND = "csv.options.surround"; //$NON-NLS-1$
	public static final String OPTIONS_SURROUND_SINGLE = "csv.options.surround.single"; //$NON-NLS-1$
	public static final String OPTIONS_SURROUND_DOUBLE = "csv.options.surround.double"; //$NON-NLS-1$
	
	/**
	 * Values registered by setDefaults: header on, comma on, semicolon and tab off, surround off,
	 * single off and double on.
	 */
	public static final boolean DEFAULT_OPTIONS_HEADER = true;
	public static final boolean DEFAULT_OPTIONS_COMMA = true;
	public static final boolean DEFAULT_OPTIONS_SEMICOLON = false;
	public static final boolean DEFAULT_OPTIONS_TAB = false;
	public static final boolean DEFAULT_OPTIONS_SURROUND = false;
	public static final boolean DEFAULT_OPTIONS_SINGLE = false;
	public static final boolean DEFAULT_OPTIONS_DOUBLE = true;

	/**
	 * Built by the first getInstance call and returned by every later one.
	 */
	private static CSVExportPreferenceStore instance = null;
	private IPreferenceStore store = null;
	
	/**
	 * setDefaults runs here so the defaults exist before any getter reads; without it, getBoolean
	 * on an unset key would return false, even for the header and comma options.
	 */
	public CSVExportPreferenceStore() {
		this.store = Daisho_Core.getDefault().getPreferenceStore();
		this.setDefaults();
	}

	/**
	 * Returns the cached instance, creating it on first use.
	 */
	public static CSVExportPreferenceStore getInstance() {
		if (instance == null) {
			instance = new CSVExportPreferenceStore();
		}
		return instance;
	}
	
	public IPreferenceStore getStore() {
		return this.store;
	}
	
	/**
	 * setDefault changes only the fallback value, never a value already stored, so calling this
	 * again leaves user choices intact.
	 */
	public void setDefaults() {
		this.store.setDefault(OPTIONS_HEADER,
				DEFAULT_OPTIONS_HEADER);
		this.store.setDefault(OPTIONS_SEPARATOR_COMMA,
				DEFAULT_OPTIONS_COMMA);
		this.store.setDefault(OPTIONS_SEPARATOR_SEMICOLON,
				DEFAULT_OPTIONS_SEMICOLON);
		this.store.setDefault(OPTIONS_SEPARATOR_TAB,
				DEFAULT_OPTIONS_TAB);
		this.store.setDefault(OPTIONS_SURROUND,
				DEFAULT_OPTIONS_SURROUND);
		this.store.setDefault(OPTIONS_SURROUND_SINGLE,
				DEFAULT_OPTIONS_SINGLE);
		this.store.setDefault(OPTIONS_SURROUND_DOUBLE,
				DEFAULT_OPTIONS_DOUBLE);
	}
	
	/**
	 * Reads only the registered default and ignores any stored value, e.g. true for the header
	 * option whatever the user chose.
	 */
	public boolean getDefaultHeaderOption() {
		return this.store.getDefaultBoolean(OPTIONS_HEADER);
	}

	public boolean getDefaultSeparatorOption_Comma() {
		return this.store.getDefaultBoolean(OPTIONS_SEPARATOR_COMMA);
	}
	
	public boolean getDefaultSeparatorOption_Semi() {
		return this.store.getDefaultBoolean(OPTIONS_SEPARATOR_SEMICOLON);
	}

	public boolean getDefaultSeparatorOption_Tab() {
		return this.store.getDefaultBoolean(OPTIONS_SEPARATOR_TAB);
	}

	public boolean getDefaultSurroundOption() {
		return this.store.getDefaultBoolean(OPTIONS_SURROUND);
	}
	
	public boolean getDefaultSurroundOption_Single() {
		return this.store.getDefaultBoolean(OPTIONS_SURROUND_SINGLE);
	}

	public boolean getDefaultSurroundOption_Double() {
		return this.store.getDefaultBoolean(OPTIONS_SURROUND_DOUBLE);
	}
	
	/**
	 * Returns the stored value, or the registered default when the key has never been set.
	 */
	public boolean getHeaderOption() {
		return this.store.getBoolean(OPTIONS_HEADER);
	}

	/**
	 * Writes the value into the store; nothing here saves the store to disk.
	 */
	public void setHeaderOption(boolean value) {
		this.store.setValue(OPTIONS_HEADER, value);
	}
	
	public boolean getSeparatorOption_Comma() {
		return this.store.getBoolean(OPTIONS_SEPARATOR_COMMA);
	}

	public void setSeparatorOption_Comma(boolean value) {
		this.store.setValue(OPTIONS_SEPARATOR_COMMA, value);
	}
	
	public boolean getSeparatorOption_Semi() {
		return this.store.getBoolean(OPTIONS_SEPARATOR_SEMICOLON);
	}

	public void setSeparatorOption_Semi(boolean value) {
		this.store.setValue(OPTIONS_SEPARATOR_SEMICOLON, value);
	}

	public boolean getSeparatorOption_Tab() {
		return this.store.getBoolean(OPTIONS_SEPARATOR_TAB);
	}
	
	public void setSeparatorOption_Tab(boolean value) {
		this.store.setValue(OPTIONS_SEPARATOR_TAB, value);
	}

	public boolean getSurroundOption() {
		return this.store.getBoolean(OPTIONS_SURROUND);
	}

	public void setSurroundOption(boolean value) {
		this.store.setValue(OPTIONS_SURROUND, value);
	}
	
	public boolean getSurroundOption_Single() {
		return this.store.getBoolean(OPTIONS_SURROUND_SINGLE);
	}
	
	public void setSurroundOption_Single(boolean value) {
		this.store.setValue(OPTIONS_SURROUND_SINGLE, value);
	}

	public boolean getSurroundOption_Double() {
		return this.store.getBoolean(OPTIONS_SURROUND_DOUBLE);
	}
	
	public void setSurroundOption_Double(boolean value) {
		this.store.setValue(OPTIONS_SURROUND_DOUBLE, value);
	}

}
