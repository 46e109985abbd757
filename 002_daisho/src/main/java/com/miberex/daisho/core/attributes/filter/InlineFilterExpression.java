/*
 * Joins a list of filters with one logical operator into a single bracketed string; appendFilter
 * skips nulls and returns this for chaining.
 */
package com.miberex.daisho.core.attributes.filter;

import java.util.ArrayList;

public class InlineFilterExpression extends FilterExpr {
	
	final private ArrayList<FilterExpr> filterList;
	final private E_LogOp op;
	
	public InlineFilterExpression(E_LogOp op){
		filterList = new ArrayList<FilterExpr>();
		this.op = op;
	}
	
	/**
	 * 
	 * @param filter (if filter is null skip)
	 * @return this expression
	 */
	public InlineFilterExpression appendFilter(FilterExpr filter){
		if (filter!=null)
			filterList.add(filter);
		return this;
	}
	
	@Override
	public String getExpression(){
		if (!filterList.isEmpty()){
			// The first filter opens the string and the loop skips it via firstTime, so A, B, C
			// with AND give "( A and B and C )".
			String expression = "( "+ filterList.get(0).getExpression();
			boolean firstTime = true;
			for (FilterExpr filter : filterList) {
				if (!firstTime)
					expression+=" "+op.getValue()+" "+ filter.getExpression();
				else
					firstTime = false;
			}
			expression+= " )";
			return expression;			
		}
		// With no filters this returns null, so callers check isEmpty first.
		return null;
	}

	public boolean isEmpty() {
		return filterList.isEmpty();
	}
	
	
}
