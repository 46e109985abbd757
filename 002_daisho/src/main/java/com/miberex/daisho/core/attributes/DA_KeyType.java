/*
 * Defines a primary-key attribute type stored as two BIGINT columns, a node id and a local object
 * id. It builds the SQL fragments for them: order-by clauses, literal and prepared filters, and
 * join conditions with another key type. The constructor fixes the column names once, and each
 * DA_Key created here reads and binds them in node-then-local order.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDataTypes.DT_BigInt;

public class DA_KeyType extends DA_DaishoAttrType {

	private final String nodeIDName;
	private final String objectIDName;

	/**
	 * These are column suffixes; with a prefix "t_" and the name "parent", the columns become
	 * t_parent_node_id and t_parent_local_obj_id.
	 */
	static final String NODE_ID   = "node_id";
	static final String LOCAL_OBJ_ID = "local_obj_id";
	
	/*******************************************
	 * ORDERABLE IMPLEMENTATION
	 *******************************************/

	public String getStringForOrderByStatement(E_OrderModifier modifier) {
		// Produces the node column and then the object column, each followed by the modifier's SQL
		// text.
		StringBuilder builder = new StringBuilder();
		builder.append(getNodeID_Name());
		builder.append(" ");
		builder.append(modifier.sql);
		builder.append(", ");
		builder.append(getObjID_Name());
		builder.append(" ");
		builder.append(modifier.sql);
		return builder.toString();
	}
	
	/*******************************************
	 * ATTR_TYPE IMPLEMENTAION ABSTRACT
	 *******************************************/
	public boolean canBeComparedTo(Object compareParam) {
		return compareParam instanceof PrimaryKey;
	}

	public DA_DaishoAttr createInstance(DO_DaishoObject container) {
		return new DA_Key(container, this);
	}

	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Only a PrimaryKey with EQ or NE yields a filter; a null value fails the instanceof test
		// and, like any other operator, ends in IllegalArgumentException.
		if(canBeComparedTo(value) && opr == E_FilterOp.EQ) {
			long compareNodeID = ((PrimaryKey)value).getNodeId();
			long compareLocalObjID = ((PrimaryKey)value).getLocalObjId();

			return "(" 
				+ this.getSQL_ColumNames().get(0) 
				+ " "
				+ opr.getValue()
				+ " "
				+ compareNodeID 
				+" "+E_LogOp.AND.getValue()+" "
				+ this.getSQL_ColumNames().get(1) 
				+ " "
				+ opr.getValue()
				+ " "
				+ compareLocalObjID
				+" )";
		} else {
			// A key differs when either part differs, so NE joins the two comparisons with OR
			// where EQ uses AND.
			if(canBeComparedTo(value) && opr == E_FilterOp.NE) {
				long compareNodeID = ((PrimaryKey)value).getNodeId();
				long compareLocalObjID = ((PrimaryKey)value).getLocalObjId();

				return "(" 
					+ this.getSQL_ColumNames().get(0) 
					+ " "
					+ opr.getValue()
					+ " "
					+ compareNodeID 
					+" "+E_LogOp.OR.getValue()+" "
					+ this.getSQL_ColumNames().get(1) 
					+ " "
					+ opr.getValue()
					+ " "
					+ compareLocalObjID
					+" )";
			}
		}

		throw new IllegalArgumentException();
	}

	@Override
	protected void initSQLMapping() {
		this.partTableDesc.add(new DT_BigInt(this.objType.getDBPrefix()+this.internalName+NODE_ID, this.dbOptions));
		this.partTableDesc.add(new DT_BigInt(this.objType.getDBPrefix()+this.internalName+LOCAL_OBJ_ID, this.dbOptions));
	}

	/*******************************************
	 * ATTR_TYPE IMPLEMENTAION
	 *******************************************/
	public DA_KeyType(DO_DaishoObjectType conatinerType, int attrID,
			String internalName, String semanticDesc, String optionString) {

		super(conatinerType);
        this.attrTypeID = E_DA_AttrType.KEY;
        this.attrID = attrID;

        this.semanticDesc = semanticDesc;
        this.internalName = internalName;
        
        // A non-empty name is separated from the column suffix
        if(!this.internalName.equals("")) {
        	this.internalName += "_";
        }
        
        if(optionString != null) {
        	this.dbOptions = optionString;
        }
        this.visibility = E_DataVisibility.INHERITED;

        // Runs after the separator is appended, so the mapped column names match the cached names
        // built below.
        this.initSQLMapping();
        
        // Built the same way as in initSQLMapping, so the names DA_Key reads and binds match the
        // mapped columns.
        this.nodeIDName = this.objType.getDBPrefix()+this.internalName+NODE_ID;
        this.objectIDName = this.objType.getDBPrefix()+this.internalName+LOCAL_OBJ_ID;
	}

	/*******************************************
	 * KEY TYPE IMPLEMENTATION
	 *******************************************/

    public String getNodeID_Name() {
    	return this.nodeIDName;
    }
    
    public String getObjID_Name() {
    	return this.objectIDName;
    }
    
    /**
     * Returns null when the argument is not a DA_KeyType, and string concatenation would turn that
     * into the text null.
     */
    public String getJoinClause(DA_DaishoAttrType attrType) {
    	String ret=null;
    	
    	// Only key types can be joined
    	if( attrType instanceof DA_KeyType) {
    		DA_KeyType keyType = (DA_KeyType)attrType;
    		ret =
    		"("
    		+ this.getNodeID_Name()
    		+ " = "
    		+ keyType.getNodeID_Name()
    		+ " AND "
    		+ this.getObjID_Name()
    		+ " = "
    		+ keyType.getObjID_Name()
    		+ ")";
    	}
    	
    	return ret;
    }
    
    public String getPrepStatementFilterExpr(E_FilterOp opr) {
        // Each comparison gets a placeholder, bound node id first and then local object id;
        // IS_NULL needs no operand, so both placeholders become plain spaces and the result binds
        // nothing.
        String Q_MARK = " ? ";
        if(opr == E_FilterOp.IS_NULL) {
        	Q_MARK = " ";
        }

    	return 
    		"(" 
			+ this.getSQL_ColumNames().get(0) 
			+ opr.getValue()
			+ Q_MARK
			+ (opr == E_FilterOp.NE ? E_LogOp.OR : E_LogOp.AND).getValue() 
			+ " "
			+ this.getSQL_ColumNames().get(1) 
			+ opr.getValue()
			+ Q_MARK
			+ ")"
            ;

    }

}
