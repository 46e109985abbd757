/*
 * Connects to the database described by a DBData, runs the one-time schema and data setup, then
 * tells registered listeners the database has started. connect(IProgressMonitor) takes its
 * settings from the preferences, and create passes the create flag, so both end in the
 * four-argument connect. That method builds the config, opens a connection, initialises and
 * notifies, in that order. The listener list and the initialised flag are static and shared by
 * every caller.
 */
package com.miberex.daisho.core.startup;

import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DB_Utils;
import com.miberex.tools.DB.DBConfig;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public class DBStartup {
	
	/**
	 * Becomes null after the first notification; from then on addDBStartupListener drops new
	 * listeners.
	 */
	private static List<IDBStartupListener> startupListeners = new ArrayList<IDBStartupListener>();
	private static Core_Preferences prefs = Core_Preferences.getInstance();
	
	/**
	 * Set only after initializeDatabase returns without throwing, so a failed setup runs again on
	 * the next connect.
	 */
	private static boolean alreadyInitialized = false;
	
	/**
	 * When DaishoDB already reports a connection nothing happens, and no listener is notified
	 * either.
	 */
	public static void connect(IProgressMonitor monitor) throws DaishoDB_Exception {
		if (!DaishoDB.isConnected()) {
			DBData data = prefs.getDBData();
			connect(data, false, true, monitor);
		}
	}

	public static void create(DBData data, IProgressMonitor monitor) throws DaishoDB_Exception {
		connect(data, true, true, monitor);
	}
	
	/**
	 * Initialisation comes before notification, so listeners see a set-up database; if
	 * initialisation throws, no listener is called.
	 */
	public static void connect(final DBData data, final boolean create, final boolean initialize, IProgressMonitor monitor) throws DBRuntimeException, DaishoDB_Exception {
		DBConfig config = data.toDBConfig(create);
		DaishoDB db = DaishoDB.getInstance(config);
		Connection con = db.getConnection();
		if (initialize && !alreadyInitialized) {
			initializeDatabase(con, monitor);
			alreadyInitialized = true;
		}
		notifyDBStartupListeners();
	}
	
	private static void initializeDatabase(Connection con, IProgressMonitor pmonitor) throws DaishoDB_Exception {
		SubMonitor monitor = null;
		// A null monitor is swapped for a NullProgressMonitor so the progress calls below need no
		// null checks.
		if (pmonitor == null) {
			monitor = SubMonitor.convert(new NullProgressMonitor(), 10);
		}
		else {
			// Ten units in all: one after the schemas, six for initDB's child monitor, one after
			// initDB and one after the keystore; done() reports the rest.
			monitor = SubMonitor.convert(pmonitor, 10);
		}
		DBUtils.initSchemas(con);
		DB_Utils.initSysDBStructure(con);
		monitor.worked(1);
		yield();
		
		DB_Utils.initDB(con, monitor.newChild(6));
		monitor.worked(1); 
		yield(); 
		
		DB_Utils.initKeystore("password");
		monitor.worked(1);
		yield();
		
		DH_Database_Owner_Handler.getInstance().resetDBOwnerCache();
		
		monitor.done();
		yield();
	}
	
	/**
	 * Lets the UI process pending events while the startup runs on the display thread.
	 */
	private static void yield() {
		// getCurrent returns null off the UI thread, so calls from background threads skip event
		// pumping.
		Display d = Display.getCurrent();
		if (d != null) {
			while (d.readAndDispatch()); 
		}
	}
	
	public static void addDBStartupListener(IDBStartupListener listener) {
		// Once listeners have been notified the list is null, so a listener added later is never
		// called.
		if (startupListeners != null) {
			startupListeners.add(listener);
		}
	}
	
	/**
	 * Notifies the listeners once; afterwards no more listeners are accepted.
	 */
	private static void notifyDBStartupListeners() {
		if (startupListeners == null) {
			return;
		}
		// Listeners run in the order they were added; an exception from one is logged and the rest
		// still run.
		for (IDBStartupListener listener : startupListeners) {
			notifyListener(listener);
		}
		startupListeners.clear();
		startupListeners = null;
	}
	
	/**
	 * Only Exception is caught; an Error thrown by a listener leaves the notification loop.
	 */
	private static void notifyListener(IDBStartupListener listener) {
		try {
			listener.dbStarted();
		}
		catch (Exception e) {
			Logger.getLogger(DBStartup.class).error(e.getMessage(), e);
		}
	}
}
