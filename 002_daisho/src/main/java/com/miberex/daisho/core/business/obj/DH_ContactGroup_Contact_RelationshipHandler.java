/*
 * Provides a per-thread handler for the contact-group-to-contact relationship on top of the shared
 * relationship handler logic. The constructor fetches the relationship type once and getType
 * returns it. getRelation names the relationship definition that the base handler works with.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Functionality specific for the handling of ContactGroup_to_Contact relationships.
 */
public class DH_ContactGroup_Contact_RelationshipHandler extends
		DH_RelationshipHandler {
	private DO_ContactGroup_Contact_RelationshipType objType;
	
	private DH_ContactGroup_Contact_RelationshipHandler() {
		objType = DO_ContactGroup_Contact_RelationshipType.getInstance();
	}
	
	private static ConcurrentHashMap<Long , DH_ContactGroup_Contact_RelationshipHandler> instanceMap = new ConcurrentHashMap<Long , DH_ContactGroup_Contact_RelationshipHandler>();
	/**
	 * @return the instance
	 */
	public static DH_ContactGroup_Contact_RelationshipHandler getInstance() {
		Long threadID = Thread.currentThread().getId();

		// Keyed by the calling thread's id, so each thread gets its own handler and its own cached
		// type reference; only that thread writes its key, so get-then-put cannot create two
		// handlers for it.
		DH_ContactGroup_Contact_RelationshipHandler instance = instanceMap.get(threadID);
		if (instance == null) {
			instance = new DH_ContactGroup_Contact_RelationshipHandler();
			instanceMap.put(threadID, instance);
		}

		return instance;
	}

	/**
	 * The narrower return type lets callers use the relationship type without a cast.
	 */
	@Override
	public DO_ContactGroup_Contact_RelationshipType getType() {
		return objType;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.DH_RelationshipHandler#getRelation()
	 */
	@Override
	public RelationshipDef getRelation() {
		return  E_DaishoRelationship.CONTACTGROUP_CONTACT_RELATIONSHIP.def;
	}

}
