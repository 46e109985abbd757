package com.miberex.daisho.core.attributes.filter;

/**
 * FilterComposition
 * 
 * Composition of filters using the three-valued standard logic. 
 * Always on 'classic' DNF that means as follows:
 * A o B where both A and B are leafs in the boolean expr tree represented by filterExpression (FilterBasicExpr).
 * o can be any mathematical operator comparing A and B
 *
 */
public class FilterComposition extends FilterExpr {
	
	private final FilterExpr leftFilter; // left
	private final FilterExpr rightFilter; // right
	private final E_LogOp logOp;
	/**
	 * An always-true placeholder for a missing operand. Under AND a null side has no effect, but
	 * under OR it makes the whole composition true.
	 */
	private static String EMPTY_FILTER = "(1 = 1)";
	
	
	public FilterComposition(FilterExpr filterE, E_LogOp logOp, FilterExpr filterS){
		this.leftFilter=filterE;
		this.rightFilter=filterS;
		this.logOp=logOp;
	}
	public FilterComposition(E_LogOp logOp, FilterExpr filterS){
		this.leftFilter=null;
		this.rightFilter=filterS;
		this.logOp=logOp;
	}
	
	@Override
	public String getExpression(){
		// NOT uses only the right operand. A left operand given to it is ignored.
		if (logOp == E_LogOp.NOT)
			return 
				"NOT(" +(rightFilter==null? EMPTY_FILTER: rightFilter.getExpression()) +")";
		else
			return 
				"((" + (leftFilter==null? EMPTY_FILTER: leftFilter.getExpression()) +")"
					+ logOp.getValue() +"(" +
					(rightFilter==null?EMPTY_FILTER : rightFilter.getExpression()) + "))";				
	}
	
	
	@Override
	public void putFilterExpression(E_Filter_Key key, FilterExpr filter){
		// A key may be registered at only one level. The check looks one level down only, and only
		// with assertions enabled.
		assert(leftFilter==null || !leftFilter.getFilterMap().containsKey(key));
		assert(rightFilter==null || !rightFilter.getFilterMap().containsKey(key));		
		super.putFilterExpression(key, filter);
	}
	
	@Override
	public void putSupportingObject(E_Filter_Key key, Object obj){
		assert(leftFilter==null || !leftFilter.getSupportingObjMap().containsKey(key));
		assert(rightFilter==null || !rightFilter.getSupportingObjMap().containsKey(key));				
		super.putSupportingObject(key, obj);
	}	
}
