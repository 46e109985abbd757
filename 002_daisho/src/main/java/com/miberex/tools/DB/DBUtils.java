package com.miberex.tools.DB;

import com.miberex.tools.DB.DaishoDataTypes.DT_StringType;
import com.miberex.tools.DB.DaishoDataTypes.DaishoDataType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Table and schema handling. Names are looked up in upper case, as Derby stores unquoted names.
 * Failures other than those of {@link #executeQuery} are thrown as {@link DBRuntimeException}.
 */
public class DBUtils {

	private static final Logger log = Logger.getLogger(DBUtils.class);

	/**
	 * Opens a connection. A database that this call creates gets its creator as its only user
	 * (Derby NATIVE authentication), so the password is checked.
	 */
	static Connection connect(DBConfig config) throws SQLException {
		try {
			// a new instance registers the driver again after a Derby shutdown
			Class.forName(config.getDriver()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException(e);
		}
		// The code below reads this connection's warnings, so nothing may run on it before that
		// check.
		Connection con = DriverManager.getConnection(config.getURL(), config.getProperties());
		// An existing database answers create=true with warning 01J01. Creating the credentials of
		// the database owner turns NATIVE authentication on from the next boot of the database.
		if (config.isCreate() && con.getWarnings() == null) {
			// Only a database this call created gets the user; an existing one keeps its users.
			// The name and password are bound as parameters, not written into the SQL text.
			CallableStatement call = con.prepareCall("CALL SYSCS_UTIL.SYSCS_CREATE_USER(?, ?)");
			call.setString(1, config.getUsername());
			call.setString(2, config.getPassword());
			call.execute();
			call.close();
		}
		return con;
	}

	/**
	 * Opens a connection only to learn the outcome and closes it at once. With create set in the
	 * config, this can create the database. A failure gives its known state, else UNKNOWN.
	 */
	public static SQLUtil.SQLState canConnect(DBConfig config) {
		try {
			connect(config).close();
			return SQLUtil.SQLState.OK;
		} catch (SQLException e) {
			log.info(e.getMessage(), e);
			return SQLUtil.getSQLState(e);
		}
	}

	/**
	 * Creates the database (the config must ask for creation).
	 * 
	 * @return OK, or DB_EXISTS if there is a database already
	 */
	public static SQLUtil.SQLState createEmptyDB(DBConfig config) {
		try {
			Connection con = connect(config);
			SQLWarning warning = con.getWarnings();
			con.close();
			// A warning here is normally 01J01, meaning create=true found an existing database
			// (DB_EXISTS). Any other warning maps through getSQLState, falling back to UNKNOWN.
			return warning == null ? SQLUtil.SQLState.OK : SQLUtil.getSQLState(warning);
		} catch (SQLException e) {
			log.info(e.getMessage(), e);
			return SQLUtil.getSQLState(e);
		}
	}

	public static void initSchemas(Connection connection) {
		try {
			for (Schema schema : Schema.values()) {
				ResultSet rs = connection.getMetaData().getSchemas(null, schema.getName());
				boolean exists = rs.next();
				rs.close();
				if (!exists) {
					// The schema prints as its name, the same text getName gives, so calling this
					// again creates nothing new.
					executeCommand(connection, "CREATE SCHEMA " + schema);
				}
			}
		} catch (SQLException e) {
			throw new DBRuntimeException(e);
		}
	}

	public static boolean tableExists(Connection connection, Schema schema, String table) {
		try {
			// the name is a pattern in which "_" matches any character
			ResultSet rs = connection.getMetaData().getTables(null, schema.getName(), table.toUpperCase(Locale.ENGLISH), null);
			boolean exists = false;
			// The pattern can match other tables: "OBJ_ID_CTR" also matches "OBJXIDXCTR". So only
			// an exact name counts, and the loop stops at the first one.
			while (rs.next() && !exists) {
				exists = table.equalsIgnoreCase(rs.getString("TABLE_NAME"));
			}
			rs.close();
			return exists;
		} catch (SQLException e) {
			throw new DBRuntimeException(e);
		}
	}

	public static void createTable(Connection connection, DBTableDescriptor table) {
		executeCommand(connection, table.getCreateStatement());
	}

	/**
	 * Drops the table; a missing table is no error.
	 */
	public static void dropTable(Connection connection, Schema schema, String table) {
		try {
			Statement stmt = connection.createStatement();
			// The table name goes in unquoted, so Derby upper-cases it, as the lookups here do.
			stmt.execute("DROP TABLE " + schema + "." + table);
			stmt.close();
		} catch (SQLException e) {
			// 42Y55: the table does not exist
			if (!"42Y55".equals(e.getSQLState())) {
				throw new DBRuntimeException(e);
			}
		}
	}

	/**
	 * The failing SQL is logged with its error before the exception is rethrown.
	 */
	public static void executeCommand(Connection connection, String command) {
		try {
			Statement stmt = connection.createStatement();
			stmt.execute(command);
			stmt.close();
		} catch (SQLException e) {
			log.error(command, e);
			throw new DBRuntimeException(e);
		}
	}

	/**
	 * @return a scrollable result set; closing it closes its statement
	 */
	public static ResultSet executeQuery(Connection connection, String query) throws SQLException {
		Statement stmt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = stmt.executeQuery(query);
		// The statement closes once its result set is closed, so the caller must close the result
		// set.
		stmt.closeOnCompletion();
		return rs;
	}

	public static boolean indexExists(Connection connection, Schema schema, String table, String index) {
		try {
			// unique=false lists every index, not only unique ones. The index name is compared
			// ignoring case.
			ResultSet rs = connection.getMetaData().getIndexInfo(null, schema.getName(), table.toUpperCase(Locale.ENGLISH), false, true);
			boolean exists = false;
			while (rs.next() && !exists) {
				exists = index.equalsIgnoreCase(rs.getString("INDEX_NAME"));
			}
			rs.close();
			return exists;
		} catch (SQLException e) {
			throw new DBRuntimeException(e);
		}
	}

	public static boolean constraintExists(Connection connection, Schema schema, String table, String constraint) {
		// The names are compared exactly, so the table and constraint are upper-cased below.
		// Schema names are already stored in upper case.
		String query = "SELECT c.CONSTRAINTNAME FROM SYS.SYSCONSTRAINTS c, SYS.SYSTABLES t, SYS.SYSSCHEMAS s"
				+ " WHERE c.TABLEID = t.TABLEID AND t.SCHEMAID = s.SCHEMAID"
				+ " AND s.SCHEMANAME = ? AND t.TABLENAME = ? AND c.CONSTRAINTNAME = ?";
		try {
			PreparedStatement stmt = connection.prepareStatement(query);
			stmt.setString(1, schema.getName());
			stmt.setString(2, table.toUpperCase(Locale.ENGLISH));
			stmt.setString(3, constraint.toUpperCase(Locale.ENGLISH));
			ResultSet rs = stmt.executeQuery();
			boolean exists = rs.next();
			// Closing the statement closes its result set too.
			stmt.close();
			return exists;
		} catch (SQLException e) {
			throw new DBRuntimeException(e);
		}
	}

	/**
	 * @return the columns of the table by upper-case name; empty if there is no such table
	 */
	public static HashMap<String, DaishoColumnStructure> getTableStructure(Connection connection, Schema schema, String table) {
		HashMap<String, DaishoColumnStructure> columns = new HashMap<String, DaishoColumnStructure>();
		try {
			ResultSet rs = connection.getMetaData().getColumns(null, schema.getName(), table.toUpperCase(Locale.ENGLISH), null);
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				// The table name is used as a pattern, so rows of similarly named tables are
				// dropped. Keys are the names as stored.
				if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					columns.put(name, new DaishoColumnStructure(name, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE")));
				}
			}
			rs.close();
			return columns;
		} catch (SQLException e) {
			throw new DBRuntimeException(e);
		}
	}

	public static void addColumn(Connection connection, Schema schema, String table, DaishoDataType column) {
		// Options such as a DEFAULT come with the definition. ON DELETE options are left out by
		// getColumnDefinition.
		executeCommand(connection, "ALTER TABLE " + schema + "." + table + " ADD COLUMN " + column.getColumnDefinition());
	}

	/**
	 * Widens a VARCHAR column to the length of the column type.
	 */
	public static void alterWidth(Connection connection, Schema schema, String table, DT_StringType column) {
		// getType includes the new length, e.g. "VARCHAR(128)" for a length of 128.
		executeCommand(connection, "ALTER TABLE " + schema + "." + table + " ALTER COLUMN " + column.getName()
				+ " SET DATA TYPE " + column.getType());
	}
}
