package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_Int;

import org.apache.log4j.Logger;

public class DA_IntType extends DA_DaishoAttrType implements Orderable, Indexable {

	/** Logging service */
	private Logger log = Logger.getLogger(DA_IntType.class);

	/*******************************************
	 * ATTR_TYPE IMPLEMENTAION ABSTRACT
	 *******************************************/

	public boolean canBeComparedTo(Object compareParam) {
		// An exact class check: only Integer passes, and a null argument throws
		// NullPointerException.
		if(compareParam.getClass() == Integer.class) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a new Instance of the class.<br/>
	 * For a new object the method is at the same time a Factory.
	 * One type thus has many instances which have a pointer to the Type.
	 * @return A new object of class DA_Int
	 */
	public DA_DaishoAttr createInstance(DO_DaishoObject container) {
		return new DA_Int(container, this);
	}

	public String getFilterExpr(E_FilterOp opr, Object value) {
		if(canBeComparedTo(value)) {
			// The value is written into the SQL as a literal; only Integer instances reach this
			// point.
			return "(" 
				+ this.getSQL_ColumNames().get(0) 
				+ opr.getValue() 
				+ ((Integer)value).toString()+")";
		} else {
			// On an invalid parameter an empty expression is returned after logging, not an
			// exception.
			log.error(String.format("Invalid compare parameter %s for DA_IntType", value.getClass()));
			return "";
		}
	}

	@Override
	protected void initSQLMapping() {
		this.partTableDesc.add(new DT_Int(this.objType.getDBPrefix()+this.internalName, this.dbOptions));
	}

	public DA_IntType(DO_DaishoObjectType conatinerType, int attrID,
			String internalName, String semanticDesc, String optionString) {
		super(conatinerType);
        this.attrTypeID = E_DA_AttrType.INT;
        this.attrID = attrID;
        this.internalName = internalName;
        this.semanticDesc = semanticDesc;

        if(optionString != null) {
        	this.dbOptions = optionString;
        }
        this.visibility = E_DataVisibility.INHERITED;

        this.initSQLMapping();
	}

	/*******************************************
	 * ATTR TYPE INTEGER IMPLEMENTATION
	 *******************************************/
	
    /**
     * Compares two integer attributes.
     * @param value1 First value for compare
     * @param value2 Second value to compare it with
     * @return The difference of the first and the second value
     */
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Subtraction can overflow for operands far apart, for example MAX_VALUE - (-1) gives a
		// negative result and so the wrong sign.
		return ((DA_Int)value1).getInt() - ((DA_Int)value2).getInt();
	}

	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return "(" 
		+ this.getSQL_ColumNames().get(0) 
		+ opr.getValue() 
		+ "?)";
	}

}
