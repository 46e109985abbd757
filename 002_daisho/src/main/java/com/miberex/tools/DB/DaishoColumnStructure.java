package com.miberex.tools.DB;

/**
 * One column of an existing table, as the database metadata describes it.
 */
public class DaishoColumnStructure {

	private final String sqlColName;
	private final String type;
	private final int precision;

	/**
	 * The name is as the metadata reports it, upper case for unquoted names. Precision is the
	 * metadata's COLUMN_SIZE.
	 */
	DaishoColumnStructure(String sqlColName, String type, int precision) {
		this.sqlColName = sqlColName;
		this.type = type;
		this.precision = precision;
	}

	public String getSqlColName() {
		return sqlColName;
	}

	/** @return the type name without length, e.g. "VARCHAR" */
	public String getType() {
		return type;
	}

	/** @return the column size, e.g. the length of a VARCHAR */
	public int getPrecision() {
		return precision;
	}
}
