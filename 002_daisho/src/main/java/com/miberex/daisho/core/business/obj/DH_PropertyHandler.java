/*
 * Looks up property objects by namespace and key, with one handler per thread. getPropertiesWith
 * builds a filter from whichever of the two arguments is non-empty. The key-only, namespace-only
 * and single-result methods all delegate to it.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_PropertyHandler extends DH_DaishoObjectHandler {

	private static ConcurrentHashMap<Long,DH_PropertyHandler> instanceMap = new ConcurrentHashMap<Long,DH_PropertyHandler>(); //Thread-local

	public static DH_PropertyHandler getInstance() {
		DH_PropertyHandler instance = null;
		Long threadID = Thread.currentThread().getId();
		instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_PropertyHandler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}

	private final DO_PropertyType type = DO_PropertyType.getInstance();
	/**
	 * The attribute types for the two filterable columns are resolved once per instance. type must
	 * stay declared above them, because field initializers run in textual order.
	 */
	private final DA_DaishoAttrType namespaceType = type.getAttrType(DO_PropertyType.E_DaishoPropertyAttr.NAMESPACE.def.getAttrID());
	private final DA_DaishoAttrType keyType = type.getAttrType(DO_PropertyType.E_DaishoPropertyAttr.KEY.def.getAttrID());

	private DH_PropertyHandler() {}

	@Override
	public DO_DaishoObjectType getType() {
		return this.type;
	}


	public List<DO_DaishoObject> getAll() throws DaishoDB_Exception {
		return super.getAll(type);
	}

	public List<DO_DaishoObject> getPropertiesWith(String namespace, String key) throws DaishoDB_Exception {
		FilterExpr filter = null;
		// A null or empty argument adds no condition; if both are empty, the filter stays null and
		// is passed to getAll as is.
		if ((namespace != null) && (!namespace.isEmpty())) {
			filter = new BLeafFilter(namespaceType, E_FilterOp.EQ, namespace);
		}
		if ((key  != null) && (!key.isEmpty())) {
			FilterExpr filter2 = new BLeafFilter(keyType, E_FilterOp.EQ, key);
			if (filter == null) {
				filter = filter2;
			} else {
				// When both arguments are given, namespace AND key must match; for example, ("ui",
				// "theme") selects properties with namespace "ui" and key "theme".
				filter = new FilterComposition(filter, E_LogOp.AND, filter2);
			}
		}
		return getAll(type, filter);
	}

	public List<DO_DaishoObject> getPropertiesWithKey(String key)  throws DaishoDB_Exception {
		return getPropertiesWith(null, key);
	}

	public List<DO_DaishoObject> getPropertiesWithNamespace(String namespace)  throws DaishoDB_Exception {
		return getPropertiesWith(namespace, null);
	}

	public DO_Property getProperty(String namespace, String key)  throws DaishoDB_Exception {
		List<DO_DaishoObject> objects= getPropertiesWith(namespace, key);
		// No match gives null; with several matches, the first in getAll's returned order is taken
		// and the rest are ignored.
		if (objects.isEmpty()) {
			return null;
		}
		return  (DO_Property)objects.get(0);
	}

}
