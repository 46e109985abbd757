package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.core.relations.RelationshipDef;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDataTypes.DT_BigInt;

import java.util.Locale;

/**
 * Attribute type referencing another object by its primary key.<br/>
 * The key is stored in two columns: node id and local object id.
 * @see DA_ForeignKey
 */
public class DA_ForeignKeyType extends DA_DaishoAttrType implements Indexable, Orderable {

	/**
	 * Relationship the key refers to.
	 */
	private final RelationshipDef relationship;
	
	/*******************************************
	 * ATTR_TYPE IMPLEMENTAION ABSTRACT
	 *******************************************/

	/**
	 * Compares two foreign key attributes by the upper-cased compare strings
	 * of their referenced objects.
	 * @param value1 First value for compare
	 * @param value2 Second value to compare it with
	 * @return The result of comparing the two compare strings
	 */
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Orders by the referenced objects' compare strings, not by key values.
		DO_DaishoObject relatedObj;

		relatedObj = ((DA_ForeignKey)value1).getObj();
		DO_DaishoObject relatedObj2 = ((DA_ForeignKey)value2).getObj();
		// Missing objects compare as empty strings
		String compareString1 = "";
		String compareString2 = "";

		if(relatedObj != null) {
			// Locale.ENGLISH keeps upper-casing independent of the default locale.
			compareString1 = relatedObj.getCompareString().toUpperCase(Locale.ENGLISH);
		}
		if(relatedObj2 != null) {
			compareString2 = relatedObj2.getCompareString().toUpperCase(Locale.ENGLISH);
		}
		
		return compareString1.compareTo(compareString2);
	}
	
	/**
	 * Accepts primary keys and key attribute types.
	 */
	public boolean canBeComparedTo(Object compareParam) {
		if((compareParam instanceof PrimaryKey) || (compareParam instanceof DA_KeyType)) {
			return true;
		}
		return false;
	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject container) {
		return new DA_ForeignKey(container, this, this.relationship);
	}

	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Only EQ and NE with a comparable value are accepted; anything else throws
		// IllegalArgumentException.
		if(canBeComparedTo(value) && ((opr == E_FilterOp.EQ) || (opr == E_FilterOp.NE))) {
			// Only works for EQ and NE
			// Compare against typed value 
			if(value instanceof PrimaryKey) {
				long compareNodeID = ((PrimaryKey)value).getNodeId();
				long compareLocalObjID = ((PrimaryKey)value).getLocalObjId();

				// Column 0 holds the node id and column 1 the local id, matching the order in
				// initSQLMapping.
				return "(" 
					+ this.getSQL_ColumNames().get(0) 
					+ opr.getValue()
					+ " "
					+ compareNodeID 
					+" "+(opr == E_FilterOp.NE ? E_LogOp.OR : E_LogOp.AND).getValue()+" "
					+ this.getSQL_ColumNames().get(1) 
					+ opr.getValue()
					+ " "
					+ compareLocalObjID
					+" )";
			} else {
				// Comparing against a key type puts its column names into the expression, giving a
				// column-to-column condition.
				DA_KeyType compareKey = (DA_KeyType)value;

				return "(" 
				+ this.getSQL_ColumNames().get(0) 
				+ opr.getValue()
				+ " "
				+ compareKey.getNodeID_Name()
				+" "+(opr == E_FilterOp.NE ? E_LogOp.OR : E_LogOp.AND).getValue()+" "
				+ this.getSQL_ColumNames().get(1) 
				+ opr.getValue()
				+ " "
				+ compareKey.getObjID_Name()
				+" )";
			}
		} else {
			// Do not allow filtering on this type
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void initSQLMapping() {
		// Order matters: getSQL_ColumNames().get(0) and get(1) rely on the node id column coming
		// first.
		this.partTableDesc.add(new DT_BigInt(getSQL_NodeID(),""));
		this.partTableDesc.add(new DT_BigInt(getSQL_LocalObjID(),""));
	}

	/*******************************************
	 * ATTR_TYPE IMPLEMENTAION
	 *******************************************/
	DA_ForeignKeyType(DO_DaishoObjectType conatinerType, int attrID,
			String internalName, String semanticDesc, String optionString, RelationshipDef relDef) {
		super(conatinerType);
        this.attrTypeID = E_DA_AttrType.FOREIGN_KEY;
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
	
	/*******************************************
	 * ATTR TYPE FOREIGN KEY IMPLEMENTATION
	 *******************************************/
	public RelationshipDef getRelationship() {
		return this.relationship;
	}

	public String getSQL_NodeID() {
		// Example: prefix "t_" and name "owner" give "t_owner_n_id".
		return this.objType.getDBPrefix() + this.internalName + "_n_id";
	}

	public String getSQL_LocalObjID() {
		return this.objType.getDBPrefix() + this.internalName + "_lo_id";
	}

	public String getStringForOrderByStatement(E_OrderModifier modifier)
	{
		// Both columns get the same modifier, so rows sort by node id first and by local id within
		// it.
		return getSQL_NodeID() + " " + modifier.sql + ", " + getSQL_LocalObjID() + " " + modifier.sql;
	}
	
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
        // Each non-null operator binds two parameters, node id first and then local id.
        if(opr != E_FilterOp.IS_NULL) {
        	return 
        		"(" 
    			+ this.getSQL_ColumNames().get(0) 
    			+ " "
    			+ opr.getValue()
    			+ " ? "
    			+ (opr == E_FilterOp.NE ? E_LogOp.OR : E_LogOp.AND).getValue() 
    			+ " "
    			+ this.getSQL_ColumNames().get(1) 
    			+ opr.getValue()
    			+ " ? )";
        } else {
        	// IS_NULL binds no parameters; both columns must be null.
        	return "( " 
			+ this.getSQL_ColumNames().get(0)
			+ " "
			+ opr.getValue()
			+ " "
			+ E_LogOp.AND.getValue() 
			+ " "
			+ this.getSQL_ColumNames().get(1) 
			+ " "
			+ opr.getValue()
			+ " )";
        }
	}
	
}
