package com.miberex.tools.DB;

/**
 * The database schemas. Derby reserves names starting with "SYS".
 */
public enum Schema {
	/**
	 * Upper-case names match what Derby stores. toString gives the same text for use in SQL.
	 */
	SYS_SCHEMA("DAISHO"), PERS_SCHEMA("PERSONAL");

	private final String name;

	Schema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
