package com.miberex.daisho.core.attributes.filter;

/**
 * BasicFilter
 * A filter for simple contstructs used to build the query from a perspective purpose
 * Purpose could (for example) be only to use foldername.
 *
 */
public class BasicFilter extends FilterExpr {
	
	private String filter;
	public BasicFilter (String filter){
		this.filter = filter;
	}
	
	@Override
	public String getExpression(){
		// The parentheses keep the raw text as one operand when it is joined with and/or.
		return "("+filter + ")";
	}
}
