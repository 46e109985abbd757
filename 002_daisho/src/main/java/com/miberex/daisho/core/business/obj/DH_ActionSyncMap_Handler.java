/*
 * Sync map handler for actions. It passes the action sync map type, the action type and the
 * mapped-object foreign key to the base class, then filters the base list of unmapped actions by
 * deletion mark and entry kind. getInstance returns one handler per thread, kept in a map keyed by
 * thread id.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DH_ActionSyncMap_Handler extends AbstractDH_SyncMap_Handler {

	private static ConcurrentHashMap<Long, DH_ActionSyncMap_Handler> instanceMap = 
	    new ConcurrentHashMap<Long, DH_ActionSyncMap_Handler>();
	
	/**
	   * a per-thread singleton get method
	   */
	  public static DH_ActionSyncMap_Handler getInstance() {
	    Long threadID = Thread.currentThread().getId();
	    DH_ActionSyncMap_Handler instance = instanceMap.get(threadID);
	    // Same per-thread pattern as the relationship handler: only the calling thread creates and
	    // stores its own entry.
	    if (instance == null) {
	      instance = new DH_ActionSyncMap_Handler();
	      instanceMap.put(threadID, instance);
	    }
	    return instance;
	  }
	
	/**
	 * contructor
	 */
	private DH_ActionSyncMap_Handler() {
		super(DO_ActionSyncMap_Type.getInstance(), DO_Action_Type.getInstance(), DO_ActionSyncMap_Type.DA_MAPPED_OBJ_FK);
	}

	@Override
	public List<DO_DaishoObject> getUnmappedObjects(DO_ExternalSystem system) throws DaishoDB_Exception {
		// Passing null keeps every entry kind, so only actions marked deleted are dropped.
		return getUnmappedObjects(system, null);
	}

	/**
	 * The unmapped actions of one kind: the to-dos when todos is true, the other entries when it is
	 * false, every kind when it is null.
	 */
	public List<DO_DaishoObject> getUnmappedObjects(DO_ExternalSystem system, Boolean todos) throws DaishoDB_Exception {
		// The base result must be non-null and hold only DO_Action objects, because it is sized
		// and cast below.
		List<DO_DaishoObject> objects = super.getUnmappedObjects(system);
		List<DO_DaishoObject> nonExceptions = new ArrayList<DO_DaishoObject>(objects.size());
		for(DO_DaishoObject object:objects) {
			DO_Action action = (DO_Action)object;
			if(!action.isMarkedDeleted() && (todos == null || todos == (action.getEntryType() == E_Action_Entry_Type.TODO))) {
				nonExceptions.add(action);
			}
		}
		return nonExceptions;
	}
	
	
}
