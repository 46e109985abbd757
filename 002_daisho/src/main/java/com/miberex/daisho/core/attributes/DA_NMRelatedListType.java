/*
 * Describes an N:M relationship attribute that has no column of its own. It stores the
 * relationship definition and the side this object type plays, and createInstance hands both to
 * each DA_NMRelatedList. That list uses them to find the relationship objects and the opposite
 * side when it is queried. Because the attribute maps no column, it cannot be compared or filtered
 * on.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.relations.E_RelationshipPart;
import com.miberex.daisho.core.relations.RelationshipDef;

public class DA_NMRelatedListType extends DA_DaishoAttrType
{
	
	private final RelationshipDef relationship;
	private final E_RelationshipPart relSide;
	
	public DA_NMRelatedListType(DO_DaishoObjectType objType, int attrID,String name, String desc,String options, RelationshipDef relationship,  E_RelationshipPart relSide)
	{
		super(objType);
		this.attrTypeID = E_DA_AttrType.NM_RELATED_LIST;
		this.attrID = attrID;
		this.semanticDesc = desc;
		this.internalName = name;
		this.relationship = relationship;
		this.relSide = relSide;
		
		if (options != null)
			dbOptions = options;
		this.visibility = E_DataVisibility.INHERITED;

		initSQLMapping();
	}

	@Override
	public boolean canBeComparedTo(Object o)
	{
		// Always false, so no value qualifies for filtering on this attribute, and both
		// filter-expression methods return null.
		return false;
	}

	@Override
	public 	DA_DaishoAttr 	createInstance(DO_DaishoObject object)
	{
		return new DA_NMRelatedList(object, this, relationship, relSide);
	}	
	
	@Override
	public String getFilterExpr(E_FilterOp opr, Object value)
	{
		return null;
	}

	@Override
	protected void initSQLMapping()
	{
		
	}
	
	public RelationshipDef getRelationship()
	{
		return relationship;
	}

	public E_RelationshipPart getRelSide()
	{
		return relSide;
	}
	
	
	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr)
	{
		return null;
	}
	
}
