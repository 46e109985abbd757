/*
 * Looks up and creates folder attribute records by name through a per-thread handler. getAttribute
 * queries with an equality filter on the name, and addAttribute creates and stores a new record.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_StringType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DH_FolderAttribute_Handler extends DH_DaishoObjectHandler {

	private static final Logger log = Logger.getLogger(DH_FolderAttribute_Handler.class);

	
	private  DO_FolderAttribute_Type objType;
	
	private DH_FolderAttribute_Handler(){
		objType = DO_FolderAttribute_Type.getInstance();
	}
	
	private static ConcurrentHashMap<Long, DH_FolderAttribute_Handler> instanceMap = new ConcurrentHashMap<Long, DH_FolderAttribute_Handler>();

	public static DH_FolderAttribute_Handler getInstance(){
		Long threadID = Thread.currentThread().getId();
		DH_FolderAttribute_Handler instance =instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_FolderAttribute_Handler();
			instanceMap.put(threadID, instance);
		}
		return instance;
	}
	
	@Override
	public DO_DaishoObjectType getType() {
		return objType;
	}

	public DO_FolderAttribute getAttribute(String attrName){
		try{
		    DA_StringType strType = (DA_StringType) objType.getAttrType(DO_FolderAttribute_Type.E_DaishoFolderAttr.ATTR_NAME.getDef().getAttrID());
		    FilterExpr expr = new BLeafFilter(strType,E_FilterOp.EQ,attrName);
		    
		    // If several records share the name, only the first one returned is used; an empty or
		    // null result gives null.
		    List<DO_DaishoObject> retList = getAll(objType,expr);
		    if(retList == null || retList.isEmpty()) return null;
		    return (DO_FolderAttribute)retList.get(0);
		}catch(Exception e){
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	public void addAttribute(String attrName){
		try{
			DO_FolderAttribute attr = objType.createNewObj();
			attr.setName(attrName);
			// Stored with no listener source; a failure is logged and not passed on to the caller.
			store(attr,null);
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
	}
}
