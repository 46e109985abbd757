/*
 * Describes a foreign-key attribute type for a one-to-one relationship that maps no database
 * columns. Its SQL mapping adds nothing, and its column-name, filter and order-by strings are all
 * empty. The instances it creates are DA_ForeignKeyForOneToOne objects linked to the same
 * relationship.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.utils.PrimaryKey;

public class DA_ForeignKeyForOneToOneType extends DA_ForeignKeyType 
	implements Indexable, Orderable {

	private final RelationshipDef relationship;
	
	/**
	 * The parent constructor calls initSQLMapping through virtual dispatch, so it reaches the
	 * empty override here and no BIGINT columns are added.
	 */
	DA_ForeignKeyForOneToOneType(DO_DaishoObjectType conatinerType,
			int attrID, String internalName, String semanticDesc,
			String optionString, RelationshipDef relDef) {
		super(conatinerType, attrID, internalName, semanticDesc,
				optionString, relDef);
		
        // Replaces the FOREIGN_KEY id that the parent constructor assigned.
        this.attrTypeID = E_DA_AttrType.FOREIGN_KEY_EMPTY;
        this.attrID = attrID;
        this.internalName = internalName;
        this.semanticDesc = semanticDesc;
        this.relationship = relDef;

        if(optionString != null) {
        	this.dbOptions = optionString;
        }
        this.visibility = E_DataVisibility.INHERITED;

        initSQLMapping();		
	}

	/**
	 * Narrower than the parent, which also accepts key attribute types.
	 */
	public boolean canBeComparedTo(Object compareParam) {
		// Only primary keys can be compared
		return (compareParam instanceof PrimaryKey);
	}
	
	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject container) {
		return new DA_ForeignKeyForOneToOne(container, this, this.relationship);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Returns an empty expression for any operator or value instead of throwing.
		return "";
	}

	@Override
	protected void initSQLMapping() {
	}

	@Override
	public RelationshipDef getRelationship() {
		return this.relationship;
	}
	
	@Override
	public String getSQL_NodeID() {
		return "";
	}

	@Override
	public String getSQL_LocalObjID() {
		return "";
	}

	public String getStringForOrderByStatement(E_OrderModifier modifier) {
		// We don't order on a one to one relation
		return "";
	}


}
