/*
 * Handler for the TAG_MAIL relationship. It binds the inherited relationship operations to the
 * TagMail relationship record type and to the TAG_MAIL definition, and it keeps one handler per
 * thread.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.concurrent.ConcurrentHashMap;

public class DH_TagMail_RelationshipHandler extends DH_RelationshipHandler
{
	private static final DO_TagMail_RelationshipType objType = DO_TagMail_RelationshipType.getInstance();
	private static DH_TagMail_RelationshipHandler instance;
	/**
	 * Maps each thread id to its own handler, which that thread creates on its first call to
	 * getInstance.
	 */
	private static ConcurrentHashMap<Long,DH_TagMail_RelationshipHandler> instanceMap = new ConcurrentHashMap<Long, DH_TagMail_RelationshipHandler>();
    public static DH_TagMail_RelationshipHandler getInstance()
    {
    	Long threadID = Thread.currentThread().getId();
    	DH_TagMail_RelationshipHandler instance = instanceMap.get(threadID);
    	if(instance == null)
    	{
    		instance = new DH_TagMail_RelationshipHandler();
    		instanceMap.put(threadID, instance);
    	}
    	return instance;
    }
	@Override
	public DO_TagMail_RelationshipType getType()
	{
		return objType;
	}
	/**
	 * getAllFromSide passes this definition to the registry to find which object type lies on each
	 * side of a tag-mail link.
	 */
	@Override
	public RelationshipDef getRelation() 
	{
		return E_DaishoRelationship.TAG_MAIL.def;
	}
	
}
