package com.miberex.tools.DB.DaishoDataTypes;

import java.util.Locale;

/**
 * One table column: its name, SQL type and options (e.g. "DEFAULT '0'").
 */
public abstract class DaishoDataType {

	private final String name;
	private final String options;

	protected DaishoDataType(String name, String options) {
		this.name = name;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	/** @return the full SQL type, e.g. "VARCHAR(128)" */
	public abstract String getType();

	/**
	 * @return the column as written in CREATE TABLE; options starting with "ON DELETE" belong to the
	 *         foreign key constraint and are left out
	 */
	public String getColumnDefinition() {
		// Null, blank or ON DELETE options give just the name and type. ON DELETE is matched after
		// trimming and in any case, e.g. " on delete cascade".
		if (options == null || options.trim().isEmpty() || options.trim().toUpperCase(Locale.ENGLISH).startsWith("ON DELETE")) {
			return name + " " + getType();
		}
		// Options are appended exactly as given, without trimming.
		return name + " " + getType() + " " + options;
	}
}
