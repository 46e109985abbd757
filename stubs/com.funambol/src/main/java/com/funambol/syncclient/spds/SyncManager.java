/*
 * Stand-in for the Funambol SyncML client library (outside code that no registry serves).
 * The sync engine. The SyncML server is outside, so this engine plays both ends against a folder named by the
 * "syncml-url" setting (file:/...): each source URI is a sub-folder holding one file per item and an index
 * (key = created;modified;device-id;deleted;type;format). A two-way sync sends the client's new, updated and
 * deleted items, then hands the client what other devices changed since its last anchor; a slow sync sends all
 * client items and hands over every stored item the client did not send. Other URLs fail as a server that
 * cannot be reached: the sync's initialisation fails with a SyncException.
 */
package com.funambol.syncclient.spds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.funambol.syncclient.spdm.DMException;
import com.funambol.syncclient.spdm.ManagementNode;
import com.funambol.syncclient.spdm.SimpleDeviceManager;
import com.funambol.syncclient.spds.engine.SyncItem;
import com.funambol.syncclient.spds.engine.SyncItemImpl;
import com.funambol.syncclient.spds.engine.SyncItemProperty;
import com.funambol.syncclient.spds.engine.SyncSource;
import com.funambol.syncclient.spds.event.SyncEvent;
import com.funambol.syncclient.spds.event.SyncItemEvent;
import com.funambol.syncclient.spds.event.SyncItemListener;
import com.funambol.syncclient.spds.event.SyncListener;

public class SyncManager {

	public static final String CONFIG_NODE = "spds/syncml";
	public static final String SOURCES_NODE = "spds/sources";

	private static final int ALERT_TWO_WAY = 200;
	private static final int ALERT_SLOW = 201;
	private static final String INDEX = "index.properties";

	private final List<SyncListener> syncListeners = new ArrayList<SyncListener>();
	private final List<SyncItemListener> itemListeners = new ArrayList<SyncItemListener>();

	/** The configuration comes from the device manager tree; the file name is not used. */
	public static SyncManager getSyncManager(String configFile) throws SyncException, DMException {
		return new SyncManager();
	}

	public void addSyncListener(SyncListener listener) {
		syncListeners.add(listener);
	}

	public void addSyncItemListener(SyncItemListener listener) {
		itemListeners.add(listener);
	}

	public void sync() throws SyncException {
		SimpleDeviceManager dm = SimpleDeviceManager.getDeviceManager();
		fire(SyncEvent.SYNC_BEGIN, null);
		try {
			ManagementNode config = dm.getManagementTree(CONFIG_NODE);
			File store = getStore(String.valueOf(config.getValue("syncml-url")));
			String device = String.valueOf(config.getValue("device-id"));
			fire(SyncEvent.SEND_INITIALIZATION, null);
			for (ManagementNode node : dm.getManagementTree(SOURCES_NODE).getChildren()) {
				String sync = (String) node.getValue("sync");
				if (sync == null || "none".equals(sync)) {
					continue;
				}
				syncSource(node, new File(store, String.valueOf(node.getValue("sourceURI"))), device);
			}
			fire(SyncEvent.SEND_FINALIZATION, null);
			fire(SyncEvent.SYNC_END, null);
		}
		catch (SyncException e) {
			fire(SyncEvent.SYNC_ERROR, e.getMessage());
			throw e;
		}
		catch (Exception e) {
			fire(SyncEvent.SYNC_ERROR, e.getMessage());
			throw new SyncException(e.getMessage(), e);
		}
	}

	private File getStore(String url) throws SyncException {
		if (!url.startsWith("file:")) {
			// no SyncML transport here: the server is never reached, and the sync fails in its initialisation
			throw new SyncException("Error initializing the sync: no SyncML server reached at " + url);
		}
		File dir = new File(URI.create(url));
		if (!dir.isDirectory()) {
			throw new SyncException("Sync folder not found: " + dir);
		}
		return dir;
	}

	private void syncSource(ManagementNode node, File dir, String device) throws Exception {
		SyncSource source = createSource(node);
		String last = (String) node.getValue("last");
		long since = parseLong(last);
		boolean slow = since <= 0 || "slow".equals(node.getValue("sync"));
		dir.mkdirs();
		Properties index = loadIndex(dir);
		source.beginSync(slow ? ALERT_SLOW : ALERT_TWO_WAY);
		fire(SyncEvent.SEND_MODIFICATION, source.getSourceURI());

		// the client's changes
		Set<String> sent = new HashSet<String>();
		if (slow) {
			for (SyncItem item : source.getAllSyncItems(null)) {
				if (item.getState() == SyncItem.STATE_DELETED) {
					continue;
				}
				store(dir, index, item, device, false);
				sent.add(item.getKey().getKeyAsString());
				fireItem(source, item, 'N', false);
			}
		}
		else {
			Date lastDate = new Date(since);
			for (SyncItem item : source.getNewSyncItems(null, lastDate)) {
				store(dir, index, item, device, false);
				fireItem(source, item, 'N', false);
			}
			for (SyncItem item : source.getUpdatedSyncItems(null, lastDate)) {
				store(dir, index, item, device, false);
				fireItem(source, item, 'U', false);
			}
			for (SyncItem item : source.getDeletedSyncItems(null, lastDate)) {
				store(dir, index, item, device, true);
				fireItem(source, item, 'D', false);
			}
		}
		saveIndex(dir, index);

		// the server's changes
		for (String key : index.stringPropertyNames()) {
			String[] meta = index.getProperty(key).split(";", -1);
			long created = parseLong(meta[0]);
			long modified = parseLong(meta[1]);
			boolean deleted = "1".equals(meta[3]);
			if (slow ? (deleted || sent.contains(key)) : (modified <= since || device.equals(meta[2]))) {
				continue;
			}
			char state = deleted ? SyncItem.STATE_DELETED : (slow || created > since ? SyncItem.STATE_NEW : SyncItem.STATE_UPDATED);
			SyncItemImpl item = new SyncItemImpl(source, key, state);
			item.setProperty(new SyncItemProperty("TYPE", meta[4]));
			if (meta[5].length() > 0) {
				item.setProperty(new SyncItemProperty("FORMAT", meta[5]));
			}
			if (deleted) {
				source.removeSyncItem(null, item);
			}
			else {
				item.setProperty(new SyncItemProperty("BINARY_CONTENT", Files.readAllBytes(itemFile(dir, key).toPath())));
				source.setSyncItem(null, item);
			}
			fireItem(source, item, state, true);
		}

		source.commitSync();
		node.setValue("last", String.valueOf(System.currentTimeMillis()));
	}

	/** Makes the source class the configuration names and sets its bean properties. */
	private SyncSource createSource(ManagementNode node) throws Exception {
		String className = (String) node.getValue("sourceClass");
		SyncSource source = (SyncSource) Class.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
		for (String name : new String[] { "sourceClass", "name", "type", "sourceURI", "syncModes", "sync", "last" }) {
			Object value = node.getValue(name);
			try {
				Method setter = source.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class);
				setter.invoke(source, value == null ? null : String.valueOf(value));
			}
			catch (NoSuchMethodException e) {
				// the source does not take this property
			}
		}
		return source;
	}

	private void store(File dir, Properties index, SyncItem item, String device, boolean deleted) throws IOException {
		String key = item.getKey().getKeyAsString();
		long now = System.currentTimeMillis();
		String old = index.getProperty(key);
		String created = old == null ? String.valueOf(now) : old.split(";", -1)[0];
		File file = itemFile(dir, key);
		if (deleted) {
			file.delete();
		}
		else {
			SyncItemProperty content = item.getProperty("BINARY_CONTENT");
			OutputStream out = new FileOutputStream(file);
			try {
				if (content != null) {
					out.write((byte[]) content.getValue());
				}
			}
			finally {
				out.close();
			}
		}
		index.setProperty(key, created + ";" + now + ";" + device + ";" + (deleted ? "1" : "0") + ";"
				+ value(item, "TYPE", item.getSyncSource() == null ? "" : item.getSyncSource().getType()) + ";" + value(item, "FORMAT", ""));
	}

	private static String value(SyncItem item, String name, String fallback) {
		SyncItemProperty property = item.getProperty(name);
		return property == null || property.getValue() == null ? fallback : String.valueOf(property.getValue());
	}

	private static File itemFile(File dir, String key) throws IOException {
		return new File(dir, URLEncoder.encode(key, "UTF-8") + ".item");
	}

	private static Properties loadIndex(File dir) throws IOException {
		Properties index = new Properties();
		File file = new File(dir, INDEX);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				index.load(in);
			}
			finally {
				in.close();
			}
		}
		return index;
	}

	private static void saveIndex(File dir, Properties index) throws IOException {
		OutputStream out = new FileOutputStream(new File(dir, INDEX));
		try {
			index.store(out, "sync store");
		}
		finally {
			out.close();
		}
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text);
		}
		catch (Exception e) {
			return 0;
		}
	}

	private void fire(int type, String message) {
		SyncEvent event = new SyncEvent(type, message);
		for (SyncListener l : new ArrayList<SyncListener>(syncListeners)) {
			switch (type) {
				case SyncEvent.SYNC_BEGIN: l.syncBegin(event); break;
				case SyncEvent.SEND_INITIALIZATION: l.sendInitialization(event); break;
				case SyncEvent.SEND_MODIFICATION: l.sendModification(event); break;
				case SyncEvent.SEND_FINALIZATION: l.sendFinalization(event); break;
				case SyncEvent.SYNC_END: l.syncEnd(event); break;
				default: l.syncError(event);
			}
		}
	}

	private void fireItem(SyncSource source, SyncItem item, char state, boolean byServer) {
		SyncItemEvent event = new SyncItemEvent(source.getSourceURI(), item.getKey().getKeyValue());
		for (SyncItemListener l : new ArrayList<SyncItemListener>(itemListeners)) {
			if (state == 'N') {
				if (byServer) l.itemAddedByServer(event); else l.itemAddedByClient(event);
			}
			else if (state == 'U') {
				if (byServer) l.itemUpdatedByServer(event); else l.itemUpdatedByClient(event);
			}
			else {
				if (byServer) l.itemDeletedByServer(event); else l.itemDeletedByClient(event);
			}
		}
	}
}
