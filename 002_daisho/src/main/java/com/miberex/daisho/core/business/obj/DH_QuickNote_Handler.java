/*
 * Per-thread handler for quick notes whose getAll overloads only forward to the superclass.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.IConcreteOrder;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_QuickNote_Handler extends DH_DaishoObjectHandler {
	private DO_QuickNote_Type objType = DO_QuickNote_Type.getInstance();

	private static ConcurrentHashMap<Long,DH_QuickNote_Handler> instanceMap = new ConcurrentHashMap<Long,DH_QuickNote_Handler>(); //Thread-local

	public static DH_QuickNote_Handler getInstance() {
		DH_QuickNote_Handler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_QuickNote_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	/**
	 * This calls the one-argument getAll with the objType field, so any change to that override
	 * also affects this no-argument form.
	 */
	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception {
		return getAll(objType);
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter, IConcreteOrder order) throws DaishoDB_Exception {
		return super.getAll(objType, filter, order);
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType, FilterExpr filter)
			throws DaishoDB_Exception {
		return super.getAll(objType, filter);
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType) throws DaishoDB_Exception {
		return super.getAll(objType);
	}

}
