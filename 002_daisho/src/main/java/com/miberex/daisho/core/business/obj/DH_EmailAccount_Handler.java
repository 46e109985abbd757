/*
 * Gives each thread its own handler for email-account records, keyed by thread id. It lists all of
 * those records through the base class getAll, using this handler's object type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_EmailAccount_Handler extends DH_DaishoObjectHandler {
	private DO_EmailAccount_Type objType = DO_EmailAccount_Type.getInstance();
	
	/**
	 * multi threading helper structures - begin
	 */
	private static ConcurrentHashMap<Long,DH_EmailAccount_Handler> instanceMap = new ConcurrentHashMap<Long,DH_EmailAccount_Handler>();
	public static DH_EmailAccount_Handler getInstance() {
		DH_EmailAccount_Handler instance = null;
		Long threadID = Long.valueOf(Thread.currentThread().getId());		
		instance = instanceMap.get(threadID);
		if (instance==null) {
			instance = new DH_EmailAccount_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	/**
	 * multi threading helper structures - end
	 */
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * Database failures propagate to the caller as DaishoDB_Exception rather than being caught and
	 * logged here.
	 */
	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception{
		return this.getAll(getType());
	}

}
