package com.miberex.daisho.core.attributes.filter;

/**
 * SetFilter
 * 
 * Filter Class wrapping set INS / OUTS operations on the list
 *
 */
public class SetFilter extends FilterExpr {
	
	private final String expr1;
	
	public SetFilter(String expr1){
		this.expr1 = expr1;
	}
	
	@Override
	public String getExpression(){
		// Wraps the set expression so it joins as a single operand.
		return "( "+ expr1 +")";
	}
	

}
