/*
 * Collects column types in the order they are added, plus an optional primary key, and builds one
 * CREATE TABLE statement from them for DBUtils.createTable to run.
 */
package com.miberex.tools.DB;

import com.miberex.tools.DB.DaishoDataTypes.DaishoDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The columns and primary key of a table, for {@link DBUtils#createTable}.
 */
public class DBTableDescriptor {

	private final Schema schema;
	private final String tableName;
	private final List<DaishoDataType> columns = new ArrayList<DaishoDataType>();
	private String primaryKeyFields;

	public DBTableDescriptor(Schema schema, String tableName) {
		this.schema = schema;
		this.tableName = tableName;
	}

	public void add(DaishoDataType column) {
		columns.add(column);
	}

	public void addAll(Collection<DaishoDataType> newColumns) {
		columns.addAll(newColumns);
	}

	public List<DaishoDataType> getColumns() {
		return columns;
	}

	/** @param primaryKeyFields comma separated column names */
	public void setPrimaryKeyFields(String primaryKeyFields) {
		this.primaryKeyFields = primaryKeyFields;
	}

	String getCreateStatement() {
		// Schema's toString gives its SQL name, so PERS_SCHEMA with table NOTES starts the
		// statement as CREATE TABLE PERSONAL.NOTES (.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + schema + "." + tableName + " (");
		for (int i = 0; i < columns.size(); i++) {
			// A separator goes before every column except the first, so two columns give "A
			// INTEGER, B DATE".
			sql.append(i == 0 ? "" : ", ").append(columns.get(i).getColumnDefinition());
		}
		// With "ID, NODE" set, this appends ", PRIMARY KEY (ID, NODE)" before the closing
		// parenthesis.
		if (primaryKeyFields != null) {
			sql.append(", PRIMARY KEY (").append(primaryKeyFields).append(")");
		}
		return sql.append(")").toString();
	}
}
