package com.miberex.tools.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The open database: one auto-commit connection per {@link DBConnectionType}, opened when first
 * asked for.
 */
public class DaishoDB {

	private static final Logger log = Logger.getLogger(DaishoDB.class);
	private static final DaishoDB instance = new DaishoDB();

	private final Map<DBConnectionType, Connection> connections = new EnumMap<DBConnectionType, Connection>(DBConnectionType.class);
	private DBConfig config;

	private DaishoDB() {
	}

	public static DaishoDB getInstance() {
		return instance;
	}

	/**
	 * Opens the database with this configuration.
	 * 
	 * @throws DBRuntimeException if the database cannot be opened
	 */
	public static DaishoDB getInstance(DBConfig config) {
		synchronized (instance) {
			instance.config = config;
			instance.getConnection();
		}
		return instance;
	}

	public static boolean isConnected() {
		synchronized (instance) {
			return instance.connections.containsKey(DBConnectionType.DEFAULT);
		}
	}

	public Connection getConnection() {
		return getConnection(DBConnectionType.DEFAULT);
	}

	/** A null type (DO_DaishoObject.store() without a type) means DEFAULT. */
	public synchronized Connection getConnection(DBConnectionType type) {
		if (type == null)
			type = DBConnectionType.DEFAULT;
		Connection con = connections.get(type);
		if (con == null) {
			try {
				con = DBUtils.connect(config);
			} catch (SQLException e) {
				throw new DBRuntimeException(e);
			}
			connections.put(type, con);
		}
		return con;
	}

	/**
	 * Closes all connections and stops Derby.
	 */
	public synchronized void shutdown() {
		for (Connection con : connections.values()) {
			try {
				con.close();
			} catch (SQLException e) {
				log.warn(e.getMessage(), e);
			}
		}
		connections.clear();
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// Derby always reports a shutdown as an exception (XJ015)
			log.debug(e.getMessage());
		}
	}
}
