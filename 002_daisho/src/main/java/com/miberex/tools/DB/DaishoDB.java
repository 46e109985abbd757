package com.miberex.tools.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The open database: one auto-commit connection per thread for {@link DBConnectionType#DEFAULT},
 * and one per other {@link DBConnectionType}, opened when first asked for. A statement commits
 * its connection, and with it ends the text values (Clobs) another thread reads through it.
 */
public class DaishoDB {

	private static final Logger log = Logger.getLogger(DaishoDB.class);
	private static final DaishoDB instance = new DaishoDB();

	private final Map<DBConnectionType, Connection> connections = new EnumMap<DBConnectionType, Connection>(DBConnectionType.class);
	/**
	 * Keyed by thread. Entries are removed only by shutdown, so each thread reuses its first
	 * connection until then.
	 */
	private final Map<Thread, Connection> threadConnections = new HashMap<Thread, Connection>();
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
		// This locks the same monitor as the synchronized methods. That way the config is set and
		// the first connection opened before another thread can get one.
		synchronized (instance) {
			instance.config = config;
			instance.getConnection();
		}
		return instance;
	}

	public static boolean isConnected() {
		synchronized (instance) {
			// True once any thread holds a DEFAULT connection; connections of other types alone do
			// not count.
			return !instance.threadConnections.isEmpty();
		}
	}

	public Connection getConnection() {
		return getConnection(DBConnectionType.DEFAULT);
	}

	/** A null type (DO_DaishoObject.store() without a type) means DEFAULT. */
	public synchronized Connection getConnection(DBConnectionType type) {
		if (type == null)
			type = DBConnectionType.DEFAULT;
		boolean perThread = type == DBConnectionType.DEFAULT;
		Connection con = perThread ? threadConnections.get(Thread.currentThread()) : connections.get(type);
		// Opened with the config current at first request. A config set later only affects
		// connections not yet open.
		if (con == null) {
			try {
				con = DBUtils.connect(config);
			} catch (SQLException e) {
				throw new DBRuntimeException(e);
			}
			if (perThread)
				threadConnections.put(Thread.currentThread(), con);
			else
				connections.put(type, con);
		}
		return con;
	}

	/**
	 * Closes all connections and stops Derby.
	 */
	public synchronized void shutdown() {
		// Both maps are emptied, so the next getConnection opens new connections, and connect
		// registers the driver again.
		for (Map<?, Connection> open : Arrays.asList(connections, threadConnections)) {
			for (Connection con : open.values()) {
				try {
					con.close();
				} catch (SQLException e) {
					log.warn(e.getMessage(), e);
				}
			}
			open.clear();
		}
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// Derby always reports a shutdown as an exception (XJ015)
			log.debug(e.getMessage());
		}
	}
}
