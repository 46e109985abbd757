/*
 * Handler for the TAGNODE_FOLDERATTR_RELATIONSHIP relationship. It binds the inherited
 * relationship operations to its own relationship record type and definition, and keeps one
 * handler per thread in the same way as the other handlers.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.relations.E_DaishoRelationship;
import com.miberex.daisho.core.relations.RelationshipDef;

import java.util.concurrent.ConcurrentHashMap;

public class DH_TagNode_FolderAttr_Relationship_Handler extends DH_RelationshipHandler
{private static final DO_TagNode_FolderAttr_RelationShip_Type objType = DO_TagNode_FolderAttr_RelationShip_Type.getInstance();
private static DH_TagNode_FolderAttr_Relationship_Handler instance;
/**
 * Maps each thread id to its own handler, which that thread creates on its first call to
 * getInstance, so threads do not share a handler or its connection.
 */
private static ConcurrentHashMap<Long,DH_TagNode_FolderAttr_Relationship_Handler> instanceMap 
		= new ConcurrentHashMap<Long, DH_TagNode_FolderAttr_Relationship_Handler>();
    public static DH_TagNode_FolderAttr_Relationship_Handler getInstance()
    {
    	Long threadID = Thread.currentThread().getId();
    	DH_TagNode_FolderAttr_Relationship_Handler instance = instanceMap.get(threadID);
    	if(instance == null)
    	{
    		instance = new DH_TagNode_FolderAttr_Relationship_Handler();
    		instanceMap.put(threadID, instance);
    	}
    	return instance;
    }
	@Override
	public DO_RelationshipType getType()
	{
		return objType;
	}
	/**
	 * The registry resolves the object type on each side of this relationship from this definition
	 * when getAllFromSide builds its join.
	 */
	@Override
	protected RelationshipDef getRelation() 
	{
		return E_DaishoRelationship.TAGNODE_FOLDERATTR_RELATIONSHIP.def;
	}
	
}
