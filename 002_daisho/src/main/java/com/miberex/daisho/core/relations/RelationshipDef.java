package com.miberex.daisho.core.relations;

/**
 * Immutable pair of id and type; the id is the registry key.
 */
public class RelationshipDef 
{
	
	//all relationships have an unique id
	public final int id;
	//one of ONE_TO_N, N_TO_M or ONE_TO_ONE:
	public final E_RelationshipType relType;

	public RelationshipDef(int id, E_RelationshipType relType) {		
		this.id = id;
		this.relType = relType;
	}
	

}
