package com.miberex.daisho.core;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.DBStartup;
import com.miberex.tools.DB.DaishoDB;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;

/**
 * Creates the test database once per run as the first-start wizard does (encrypted, in a new
 * folder below user.home), keeps its data in the preferences and connects. Under the test
 * application, which created its database that way (user tester, PASSWORD) before the workbench
 * started, it uses that one.
 */
public final class TestDB {

	public static final String PASSWORD = "secret-pw";
	public static DBData data;
	/** set by the DBStartup listener registered before the creation */
	public static boolean started;

	private TestDB() {
	}

	public static synchronized Connection open() throws Exception {
		if (data == null && DaishoDB.isConnected()) {
			data = Core_Preferences.getInstance().getDBData();
			started = true; // its DBStartup.create notified the listeners then
		}
		if (data == null) {
			File dir = Files.createTempDirectory(new File(System.getProperty("user.home")).toPath(), "db").toFile();
			DBData d = new DBData();
			d.setPath(dir.getAbsolutePath());
			d.setName("daisho");
			d.setUsername("tester");
			d.setPassword(PASSWORD);
			d.setEncrypted(true);
			d.setAutoLogin(true);
			DBStartup.addDBStartupListener(() -> started = true);
			DBStartup.create(d, null);
			Core_Preferences prefs = Core_Preferences.getInstance();
			prefs.setDBData(d);
			prefs.save();
			data = d;
		}
		return DaishoDB.getInstance().getConnection();
	}

	/** Runs the listener callbacks the handlers queued with asyncExec. */
	public static void pump() {
		Display d = Display.getCurrent();
		if (d != null)
			while (d.readAndDispatch())
				;
	}

	public static String query(String sql) throws Exception {
		try (Statement st = open().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Locks a table (mode SHARE or EXCLUSIVE) from another thread's connection until the returned
	 * lock is closed; meanwhile a statement that waits for it fails after one second.
	 */
	public static AutoCloseable lockTable(String table, String mode) throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		setWaitTimeout("1");
		other.submit(() -> {
			Connection con = open();
			con.setAutoCommit(false);
			con.createStatement().execute("LOCK TABLE " + table + " IN " + mode + " MODE");
			return null;
		}).get();
		return () -> {
			other.submit(() -> {
				open().rollback();
				open().setAutoCommit(true);
				return null;
			}).get();
			other.shutdown();
			setWaitTimeout(null);
		};
	}

	private static void setWaitTimeout(String seconds) throws Exception {
		try (PreparedStatement ps = open()
				.prepareStatement("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.locks.waitTimeout', ?)")) {
			ps.setString(1, seconds);
			ps.execute();
		}
	}

	/** Records the POST events a handler sends to its listeners. */
	public static class Events extends DO_ObjectTypeListener_Adapter {
		public final List<String> seen = new ArrayList<String>();

		public void postStore_created(Long id, List<? extends DO_DaishoObject> l) {
			seen.add("created" + l.size());
		}

		public void postStore_updated(Long id, List<? extends DO_DaishoObject> l) {
			seen.add("updated" + l.size());
		}

		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> l) {
			seen.add("deleted" + l.size());
		}
	}
}
