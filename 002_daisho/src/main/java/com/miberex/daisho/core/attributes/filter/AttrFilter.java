package com.miberex.daisho.core.attributes.filter;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;

import java.util.List;

/**
 * A filter that uses two attributes as filter in an expression
 * This means that the number of fields for the Attributetype must be equal in number
 *
 */
public class AttrFilter extends FilterExpr {
	
	final private DA_DaishoAttrType attrType1;
	final private DA_DaishoAttrType attrType2;

	
	public AttrFilter(DA_DaishoAttrType attrType1,DA_DaishoAttrType attrType2){
		// These checks run only with assertions enabled. Otherwise mismatched attribute types pass
		// silently.
		assert(attrType1.getClass()== attrType2.getClass());				
		this.attrType1 = attrType1;
		this.attrType2 = attrType2;
	}
	
	
	@Override
	public String getExpression(){
		List<String> fieldsAttrType1 = attrType1.getSQL_ColumNames();
		List<String> fieldsAttrType2 = attrType2.getSQL_ColumNames();
		assert(fieldsAttrType1.size()== fieldsAttrType2.size());				
		FilterComposition sqlFilter = null;		
		// Pairs columns by position into a left-nested AND chain. The first step has a null left
		// side, which renders as (1 = 1). For columns a,b against x,y this compares a = x and b =
		// y.
		for (int i =0; i < fieldsAttrType1.size(); i++){
			sqlFilter= new FilterComposition(sqlFilter,E_LogOp.AND,
					new StringFilter(fieldsAttrType1.get(i),E_FilterOp.EQ,fieldsAttrType2.get(i)));	
		}		
		return  sqlFilter.getExpression();
	}	
	
	
	
}
