/*
 * Manages work environment objects through one handler per thread, which getInstance keys by
 * thread ID. It reports which environment is currently selected and switches that selection. The
 * selection is held in a static field shared by every handler instance, and only
 * setAsCurrentWorkEnvironment fills it. When that field is empty, getCurrentWorkEnvironment
 * queries the IS_SELECTED attribute instead. Lists come from the inherited getAll, optionally
 * sorted by name through the order field.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_WorkEnvironment_Handler extends DH_DaishoObjectHandler {

	/**
	 * Static, so one selected environment is shared by the handlers of all threads; only
	 * setAsCurrentWorkEnvironment assigns it.
	 */
	private static DO_WorkEnvironment currentWorkEnvironment = null;

	private static ConcurrentHashMap<Long,DH_WorkEnvironment_Handler> instanceMap = new ConcurrentHashMap<Long,DH_WorkEnvironment_Handler>();
	
	public static DH_WorkEnvironment_Handler getInstance() {
		
		// Each thread gets its own handler, created on its first call and returned again on later
		// calls from the same thread.
		Long threadID = Thread.currentThread().getId();
		DH_WorkEnvironment_Handler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_WorkEnvironment_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	private final DO_WorkEnvironment_Type objType = DO_WorkEnvironment_Type.getInstance();
	/**
	 * Sorts by name, ascending, for getAllOrdered; it is built from objType, so it must stay
	 * declared after that field, because field initializers run in textual order.
	 */
	private final ConcreteOrder order = new ConcreteOrder(
				objType.getOrderable(DO_WorkEnvironment_Type.E_WorkEnvOrderables.WORKENV_NAME.def),
				E_OrderModifier.ASC);
	
	private DH_WorkEnvironment_Handler() {
		super();
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	@Override
	public List<DO_DaishoObject> getAll(DO_DaishoObjectType objType) throws DaishoDB_Exception {
		return super.getAll(objType);
	}

	public DO_WorkEnvironment getCurrentWorkEnvironment() {
		
		// Once a selection has been set in this run, it is returned without touching the database.
		if (currentWorkEnvironment != null) {
			return currentWorkEnvironment;
		}
		
		FilterExpr filter = null;
		
		filter = new BLeafFilter(
				DO_WorkEnvironment_Type.getInstance().getAttrType(
					DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.IS_SELECTED.def.getAttrID()), 
					E_FilterOp.EQ, 
					true);
		
		try {
			// Takes the first environment whose IS_SELECTED is true and does not cache it. Returns
			// null when none match or the query throws.
			List<DO_DaishoObject> env = getAll(DO_WorkEnvironment_Type.getInstance(), filter);
			if (env.isEmpty()) {
				return null;
			}
			else 
				return (DO_WorkEnvironment) env.get(0);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Sets the specified environment as current, and unsets any other environment, if it was
	 * set as current.
	 * @param selected
	 * @param source
	 */
	public void setAsCurrentWorkEnvironment(DO_WorkEnvironment selected, IObjectTypeListener source) {
		
		FilterExpr filter = null;
		
		filter = new BLeafFilter(
				DO_WorkEnvironment_Type.getInstance().getAttrType(
					DO_WorkEnvironment_Type.E_DaishoWorkEnvironmentAttr.IS_SELECTED.def.getAttrID()), 
					E_FilterOp.EQ, 
					true);
		
		try {
			// Notifications pause while previous selections are cleared, so listeners don't see
			// each intermediate store; the restart comes after the catch, so a DaishoDB_Exception
			// still re-enables them before the new selection is stored.
			stopTypeListenerNotifications();
			List<DO_DaishoObject> envs = getAll(DO_WorkEnvironment_Type.getInstance(), filter);
			for(DO_DaishoObject env : envs) {
				((DO_WorkEnvironment) env).setDefault(false);
				store(env, source);
			}
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		startTypeListenerNotifications();
		try {
			// The cached selection is updated before the store, so it points to selected even if
			// storing fails.
			currentWorkEnvironment = selected;
			selected.setDefault(true);
			store(selected, source);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}

	public void setAsCurrentWorkEnvironment(DO_WorkEnvironment data) {
		
		setAsCurrentWorkEnvironment(data, null);
	}

	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception {
		return getAll(objType);
	}
	
	/**
	 * Returns all work environments in ascending order, 
	 * according to their name.
	 */
	public List<DO_WorkEnvironment> getAllOrdered() 
    {
    	try {
    		// Passes a null filter with the name order, casts each result, and rethrows the
    		// checked exception as DBRuntimeException so callers need not declare it.
    		List<DO_DaishoObject> list = getAll(objType, null, order);
    		
    		ArrayList<DO_WorkEnvironment> ret = new ArrayList<DO_WorkEnvironment>(list.size());
    	
    		for(DO_DaishoObject obj: list) {
    			ret.add((DO_WorkEnvironment)obj);
    		}
    		
    		return ret;
    		
    	} catch (DaishoDB_Exception e) {
    		throw new DBRuntimeException(e);
    	}
    }
}
