/*
 * Per-thread handler that lists license objects by converting the generic result of the inherited
 * getAll into a typed list.
 */
package com.miberex.daisho.core.business.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_License_Handler extends DH_DaishoObjectHandler {

	Logger log = Logger.getLogger(DH_License_Handler.class);

	@Override
	public DO_DaishoObjectType getType() {
		return DO_License_Type.getInstance();
	}

	private static ConcurrentHashMap<Long,DH_License_Handler> instanceMap = new ConcurrentHashMap<Long,DH_License_Handler>(); //Thread-local

	public static DH_License_Handler getInstance() {
		DH_License_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_License_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	public List<DO_License> getAll() {
		// The list is created before the try, so a failure still yields a list rather than null.
		// It is empty if retrieval failed, or it holds the items converted before the error,
		// unlike the keystore handler's getAll, which returns null.
		ArrayList<DO_License> result = new ArrayList<DO_License>();
		try {
			List<DO_DaishoObject> list = getAll(DO_License_Type.getInstance());
			for (DO_DaishoObject obj : list) {
				result.add((DO_License)obj);
			}
			return result;
		} catch (Exception e) {
			log.error("Could not retrieve license list", e);
		}
		return result;
	}
}
