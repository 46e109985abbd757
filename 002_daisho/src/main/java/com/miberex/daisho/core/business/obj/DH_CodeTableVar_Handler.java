package com.miberex.daisho.core.business.obj;

import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of CodeTable Var objects.
 */
public class DH_CodeTableVar_Handler extends DH_DaishoObjectHandler {
	private final DO_CodeTableVar_Type objType;

	/**
	 * Private constructor used for creating the singleton.
	 */
	private DH_CodeTableVar_Handler() {
		// The type is fixed at construction and reused by every query this handler builds.
		objType = DO_CodeTableVar_Type.getInstance();
	}
	
	/**
	 * One handler per thread, keyed by thread id, so a thread always gets back the same instance.
	 */
	private static ConcurrentHashMap<Long , DH_CodeTableVar_Handler> instanceMap = new ConcurrentHashMap<Long , DH_CodeTableVar_Handler>();
	/**
	 * @return the instance
	 */
	public static DH_CodeTableVar_Handler getInstance() {
		Long threadID = Thread.currentThread().getId();

		DH_CodeTableVar_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_CodeTableVar_Handler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}
	
	/**
	 * @return List of DO_CodeTableVar objects that represent industry codes.
	 */
	public List<DO_CodeTableVar> getIndustryCodes() {
		// Type 1 selects industry codes; 2 and 3 below select level and area of work codes.
		return getCodesForType(1);
	}

	/**
	 * @return List of DO_CodeTableVar objects that represent level codes.
	 */
	public List<DO_CodeTableVar> getLevelCodes() {
		return getCodesForType(2);
	}

	/**
	 * @return List of DO_CodeTableVar objects that represent area of work codes.
	 */
	public List<DO_CodeTableVar> getAreaOfWorkCodes() {
		return getCodesForType(3);
	}
	
	/**
	 * Get code objects that match the specified type.
	 * @param type Type of code objects to return.
	 * @return List of DO_CodeTableVar objects that match the passed type.
	 */
	private List<DO_CodeTableVar> getCodesForType(int type) {
		List<DO_CodeTableVar> codes = new ArrayList<DO_CodeTableVar>();
		try {
			// Null filter and null order fetch all objects of the type.
			List<DO_DaishoObject> objects = getAll(objType, null, null);
			Iterator<DO_DaishoObject> iObj = objects.iterator();
			
			while (iObj.hasNext()) {
				DO_CodeTableVar code =(DO_CodeTableVar)iObj.next();
				if (code.getType() == type)
					codes.add(code);
			}
			
		} catch (DaishoDB_Exception e) {
			// A database failure is printed and swallowed, so callers get an empty or partial list
			// instead of an exception.
			e.printStackTrace();
		}
		
		return codes;
	}
}
