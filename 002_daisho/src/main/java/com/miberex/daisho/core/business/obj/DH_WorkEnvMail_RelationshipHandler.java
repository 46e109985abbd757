/*
 * Gives the inherited relationship handling its object type and the work-environment/mail
 * relationship definition, one handler per thread. Repeated calls on a thread return the same
 * instance, and entries stay in the map.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.concurrent.ConcurrentHashMap;

public class DH_WorkEnvMail_RelationshipHandler extends DH_RelationshipHandler{

	private DO_WorkEnvMail_RelationshipType objType = DO_WorkEnvMail_RelationshipType.getInstance();

	private DH_WorkEnvMail_RelationshipHandler(){}

	private static ConcurrentHashMap<Long, DH_WorkEnvMail_RelationshipHandler> instanceMap = new ConcurrentHashMap<Long, DH_WorkEnvMail_RelationshipHandler>();

	public static DH_WorkEnvMail_RelationshipHandler getInstance(){
		Long threadID = Thread.currentThread().getId();

		DH_WorkEnvMail_RelationshipHandler instance = instanceMap.get(threadID);
		if( instance== null ){
			instance = new DH_WorkEnvMail_RelationshipHandler();
			instanceMap.put(threadID,instance);
		}
		return instance;
	}



	@Override
	public DO_WorkEnvMail_RelationshipType getType() {
		return objType;
	}

	/**
	 * Chooses the relationship this handler serves; the base class works with it in place of a
	 * hard-coded relationship.
	 */
	@Override
	public RelationshipDef getRelation(){
		return E_DaishoRelationship.WORKENV_MAIL_RELATIONSHIP.def;
	}


}
