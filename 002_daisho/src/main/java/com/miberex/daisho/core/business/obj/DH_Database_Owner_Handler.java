/*
 * Gives each thread a handler that finds the database-owner record, creating and storing one if
 * none is found. The record is cached per handler until resetDBOwnerCache clears it, after which
 * the next getDBOwner call queries again.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_Database_Owner_Handler extends DH_DaishoObjectHandler {

	private final DO_Database_Owner_Type dbOwnerType = DO_Database_Owner_Type.getInstance();
	
	private DO_Database_Owner dbOwner = null;
	
	private DH_Database_Owner_Handler() {}
	
	
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_Database_Owner_Handler> instanceMap = new ConcurrentHashMap<Long,DH_Database_Owner_Handler>();
	public static DH_Database_Owner_Handler getInstance() {
		DH_Database_Owner_Handler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());		
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_Database_Owner_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	/**
	 * multi threading helper structures - end
	 */
	
	@Override
	public DO_DaishoObjectType getType() {
		return dbOwnerType;
	}
	
	public void resetDBOwnerCache() {
		this.dbOwner = null;
	}

	public DO_Database_Owner getDBOwner() {
		if (this.dbOwner != null)
			return this.dbOwner;
		
		List<DO_DaishoObject> databaseOwnerList = null;
		try {
			databaseOwnerList = this.getAll(dbOwnerType);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		// A null list means the query threw, and that exception was only printed. That case, like
		// an empty result, creates and stores a fresh owner. Otherwise the first row is used and
		// any others are ignored; store failures are also only printed.
		if(databaseOwnerList == null  || databaseOwnerList.size()<1) {
			dbOwner = dbOwnerType.createNewObj();
			try {
				dbOwner.store();
			} catch (DaishoDB_Exception e) {
				e.printStackTrace();
			}
		} else{
			dbOwner = (DO_Database_Owner) databaseOwnerList.get(0);
		}
		return dbOwner;
	}


	/**
	 * Only delegates to the base class store, passing the listener source through unchanged.
	 */
	@Override
	public void store(DO_DaishoObject obj, IObjectTypeListener source) throws DaishoDB_Exception {
		super.store(obj, source);
	}


}
