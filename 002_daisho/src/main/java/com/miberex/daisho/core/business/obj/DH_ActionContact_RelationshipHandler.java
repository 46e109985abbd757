/*
 * Supplies the action-to-contact relationship to the relationship handler base class, returning
 * its object type and its relationship definition, with one handler instance per thread.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.concurrent.ConcurrentHashMap;

public class DH_ActionContact_RelationshipHandler extends DH_RelationshipHandler{

	private DO_ActionContacts_RelationshipType objType = DO_ActionContacts_RelationshipType.getInstance();
	
	private DH_ActionContact_RelationshipHandler() {
		super();
	}
	
	/**
	 * Keyed by thread id. This class only adds entries and never removes them, so the map gains
	 * one handler for each new thread id that calls getInstance.
	 */
	private static ConcurrentHashMap<Long, DH_ActionContact_RelationshipHandler> instanceMap = 
	    new ConcurrentHashMap<Long, DH_ActionContact_RelationshipHandler>();
	
	/**
	   * a per-thread singleton get method
	   */
	  public static DH_ActionContact_RelationshipHandler getInstance() {
	    Long threadID = Thread.currentThread().getId();
	    DH_ActionContact_RelationshipHandler instance = instanceMap.get(threadID);
	    // The check and the put are not atomic, but the key is the caller's own thread id, so only
	    // that thread creates its entry. A later thread that receives a reused id gets the earlier
	    // handler.
	    if (instance == null) {
	      instance = new DH_ActionContact_RelationshipHandler();
	      instanceMap.put(threadID, instance);
	    }
	    return instance;
	  }
	
	@Override
	public DO_ActionContacts_RelationshipType getType() {
		return objType;
	}

	@Override
	public RelationshipDef getRelation() {
		return E_DaishoRelationship.ACTION_CONTACTS_RELATIONSHIP.def;
	}

}
