/*
 * Describes a 1:N relationship attribute that exists only in the related objects' foreign key, not
 * in this type's table. It keeps the relationship definition and passes it to each DA_RelatedList,
 * which queries the N-side type by that key whenever the list is accessed. It cannot be compared
 * or filtered on, so every filter method returns false or null.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.relations.RelationshipDef;

public class  DA_RelatedListType extends DA_DaishoAttrType
{
	
	private final RelationshipDef relationship;
	
	public DA_RelatedListType(DO_DaishoObjectType objType, int attrID,String name, String desc,String options, RelationshipDef relationship)
	{
		super(objType);
		this.attrTypeID = E_DA_AttrType.RELATED_LIST;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		this.relationship = relationship;
		
		if (options != null)
			dbOptions = options;
		this.visibility = E_DataVisibility.INHERITED;

		initSQLMapping();
	}

	@Override
	public boolean canBeComparedTo(Object o)
	{
		return false;
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value)
	{
		return null;
	}
	
	@Override
	protected final void initSQLMapping()
	{
		// part-table-desc and sqlColumnNames stay empty,
		// as this kind of relation doesn't have any representation within the table
	}

	@Override
	public 	DA_DaishoAttr 	createInstance(DO_DaishoObject object)
	{
		// Each instance shares this type's relationship definition, so all lists of this attribute
		// follow the same relation.
		return new DA_RelatedList(object, this, relationship);
	}
	
	public RelationshipDef getRelationship()
	{
		return relationship;
	}
	
	
	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr)
	{
		return null;
	}
	
}
