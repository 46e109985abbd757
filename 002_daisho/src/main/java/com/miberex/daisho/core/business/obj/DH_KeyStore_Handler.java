/*
 * Fetches keystore objects through the inherited generic getAll, with one handler instance kept
 * per thread ID. get expects exactly one stored keystore and treats zero or several as an error.
 * exists reports whether exactly one is present, and getAll returns every keystore cast to
 * DO_KeyStore. Each method logs failures and answers null or false instead of throwing.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_KeyStore_Handler extends DH_DaishoObjectHandler {

	Logger log = Logger.getLogger(DH_KeyStore_Handler.class);

	@Override
	public DO_DaishoObjectType getType() {
		return DO_KeyStore_Type.getInstance();
	}

	private static ConcurrentHashMap<Long,DH_KeyStore_Handler> instanceMap = new ConcurrentHashMap<Long,DH_KeyStore_Handler>(); //Thread-local

	public static DH_KeyStore_Handler getInstance() {
		DH_KeyStore_Handler instance = null;
		// The map is keyed by thread ID, so each key is read and written only by its own thread
		// and the separate get and put cannot race for it.
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_KeyStore_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	public DO_KeyStore get() {
		List<DO_DaishoObject> list = null;
		try {
			list = getAll(DO_KeyStore_Type.getInstance());
			// Both the empty case and the too-many case throw only to be caught below, so the
			// caller gets null and a logged error either way.
			if (list.size() != 1) {
				if (list.size() > 1) {
					throw new DaishoDB_Exception("There must not be more than one keystore");
				} else {
					throw new DaishoDB_Exception("No keystore has been created yet");
				}
			}
			return (DO_KeyStore) list.get(0);

		} catch (Exception e) {
			log.error("Unable to retrieve keystore", e);
		}
		return null;
	}

	public List<DO_KeyStore> getAll() {
		List<DO_DaishoObject> list = null;
		try {
			list = getAll(DO_KeyStore_Type.getInstance());
			ArrayList<DO_KeyStore> result = new ArrayList<DO_KeyStore>();
			for (DO_DaishoObject obj : list) {
				result.add((DO_KeyStore) obj);
			}
			return result;
		} catch (Exception e) {
			log.error("Unable to retrieve keystore", e);
		}
		return null;
	}

	public boolean exists() {
		List<DO_DaishoObject> list = null;
		try {
			list = getAll(DO_KeyStore_Type.getInstance());
		} catch (DaishoDB_Exception e) {
			log.error("Unable to retrieve keystore", e);
		}
		if (list != null && list.size() == 1)
			return true;

		return false;
	}
}
