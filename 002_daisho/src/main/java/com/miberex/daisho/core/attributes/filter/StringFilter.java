package com.miberex.daisho.core.attributes.filter;

/**
 * StringFilter
 * 
 * Filter class , shows the relation between two strings, how the strings are related
 * is symbilized by opr. (<,>,=)
 *
 */
public class StringFilter extends FilterExpr {
	
	private final String expr1;
	private final E_FilterOp opr;
	private final String expr2;

	public StringFilter(String expr1,E_FilterOp opr,String expr2){
		this.expr1 = expr1;
		this.opr = opr;
		this.expr2 = expr2;
	}
	
	@Override
	public String getExpression(){
		// Both sides are inserted verbatim, so expr2 may be a column name or a literal. For
		// example, a, EQ, b gives "( a = b )".
		return "( "+ expr1 +" " + opr.getValue() +" "+expr2+" )";
	}
}
