/*
 * Minimal per-thread handler for external object mappings. It binds the inherited
 * DH_DaishoObjectHandler operations to DO_ObjMappingExternal_Type through getType, and its private
 * constructor makes getInstance the only way to obtain one per thread ID.
 */
package com.miberex.daisho.core.business.obj;

import java.util.concurrent.ConcurrentHashMap;

public class DH_ObjMappingExternal_Handler extends DH_DaishoObjectHandler {
	private DO_ObjMappingExternal_Type objType = DO_ObjMappingExternal_Type.getInstance();

	private DH_ObjMappingExternal_Handler () {
	};

	private static ConcurrentHashMap<Long,DH_ObjMappingExternal_Handler> instanceMap = new ConcurrentHashMap<Long,DH_ObjMappingExternal_Handler>(); //Thread-local

	public static DH_ObjMappingExternal_Handler getInstance() {
		DH_ObjMappingExternal_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ObjMappingExternal_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

}
