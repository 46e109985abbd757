/*
 * Gives access to the database-information record, creating and storing one when none exists. The
 * record that is found or created is held in a static field, so it is shared by every thread's
 * handler even though getInstance gives each thread its own instance. get, exists and getAll all
 * query the object type through the base class getAll.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_DatabaseInformation_Handler extends DH_DaishoObjectHandler {

	Logger log = Logger.getLogger(DH_DatabaseInformation_Handler.class);
	
	private static DO_DatabaseInformation dbInformation = null;
	
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_DatabaseInformation_Handler> instanceMap = new ConcurrentHashMap<Long,DH_DatabaseInformation_Handler>();
	public static DH_DatabaseInformation_Handler getInstance() {
		DH_DatabaseInformation_Handler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());		
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_DatabaseInformation_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	/**
	 * multi threading helper structures - end
	 */
	
	@Override
	public DO_DaishoObjectType getType() {
		return DO_DatabaseInformation_Type.getInstance();
	}
	
	public DO_DatabaseInformation get() {
		if (dbInformation==null) {
			List<DO_DaishoObject> list = null;
			try {
				list = this.getAll(DO_DatabaseInformation_Type.getInstance());
				// Exactly one row is taken directly. With several rows, the loop keeps the first,
				// because dbInformation is only set while it is still null. With none, a new
				// record stamped with the current time is stored and kept.
				if (list.size() == 1) {
					dbInformation = (DO_DatabaseInformation)list.get(0);
				}
				else if (list.size() > 1) {
					Iterator<DO_DaishoObject> it = list.iterator();
					while (it.hasNext()) {
						DO_DatabaseInformation dbObj = (DO_DatabaseInformation)it.next();
						if (dbInformation == null) {
							dbInformation = dbObj;
						}
					}	
				}
				else {
					DO_DatabaseInformation dbInfo = DO_DatabaseInformation_Type.getInstance().createNewObj();
					dbInfo.setDateOfCreation(new GregorianCalendar());					
					this.getInstance().store(dbInfo, null);
					dbInformation = dbInfo;					
				}				
			}
			catch (Exception e) {
				// Any failure, including one during the store, is only logged, so get returns null
				// when nothing was cached.
				log.error( "Unable to retrieve database information object", e);
			}
		}
		return dbInformation;
	}
	
	public List<DO_DatabaseInformation> getAll() {
		List<DO_DaishoObject> list = null;
		try {
			list = this.getAll(DO_DatabaseInformation_Type.getInstance());
			List<DO_DatabaseInformation> result = new ArrayList<DO_DatabaseInformation>();
			Iterator<DO_DaishoObject> it = list.iterator();
			while (it.hasNext()) {
				DO_DatabaseInformation dbObj = (DO_DatabaseInformation)it.next();
				result.add(dbObj);
			}		
			return result;
		}
		catch (Exception e) {
			log.error( "Unable to retrieve database information object", e);
		}
		// Null is returned only when the query or a cast failed; an empty table gives an empty
		// list.
		return null;
	}
	
	public boolean exists() {
		if (dbInformation != null) {
			return true;
		}
		else {
			List<DO_DaishoObject> list = null;
			try {
				list = this.getAll(DO_DatabaseInformation_Type.getInstance());
			}
			catch (DaishoDB_Exception e) {
				log.error( "Unable to retrieve database information object", e);
			}
			// Without a cached record, this returns true only when exactly one row exists; zero or
			// several rows give false. This path does not fill the cache.
			if (list.size()==1){
				return true;
			}
			else {
				return false;
			}
		}
	}

}
