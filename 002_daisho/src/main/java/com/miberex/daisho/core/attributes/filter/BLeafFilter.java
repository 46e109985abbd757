package com.miberex.daisho.core.attributes.filter;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;

/**
 * Represents a logical leaf in the boolean expression tree
 * 
 * A leaf is an expression using a daishoattrtype a filter operation and 
 * a value to filter on.  
 *
 */
public class BLeafFilter<T> extends FilterExpr {
	
	final private DA_DaishoAttrType attrType;
	final private E_FilterOp opr;
	final private Object value;
	
	public BLeafFilter(DA_DaishoAttrType attrType,E_FilterOp opr,Object value){	
		assert(attrType.canBeComparedTo(value));		
		this.attrType = attrType;
		this.opr = opr;
		this.value = value;
	}

	/**
	 * Initialize filter with prepared statements
	 * Constructor for filter expressions that uses prepared statements
	 * @param attrType
	 * @param opr 
	 */
	public BLeafFilter(DA_DaishoAttrType attrType,E_FilterOp opr) {
		this.attrType = attrType;
		this.opr = opr;
		this.value = null;	
	}


	@Override
	public String getExpression(){
		// A null value selects the prepared-statement form, and the caller must bind the
		// parameter. Passing null to the value constructor has the same effect.
		if (value!= null)
			return attrType.getFilterExpr(opr, value);
		else
			return attrType.getPrepStatementFilterExpr(opr);
	}	
	
	
	
}
