/*
 * Describes a time attribute kept in a timestamp column and creates DA_Time values. It builds
 * filter expressions only for GregorianCalendar values and orders values through
 * DT_Utils.compare_time.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DaishoDataTypes.DT_TimeStamp;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DA_TimeType extends DA_DaishoAttrType {
	Timestamp value;

	public DA_TimeType(DO_DaishoObjectType objType, int attrID, String name, String desc, String dbOptions) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.TIME;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if(dbOptions!=null) this.dbOptions = dbOptions;
		this.visibility = E_DataVisibility.INHERITED;
		
		initSQLMapping();
	}
	
	@Override
	public boolean canBeComparedTo(Object value) {
		// Requires exactly the GregorianCalendar class; subclasses do not pass.
		if ( value.getClass() == GregorianCalendar.class ) 
			return true;

		return false;
	}

	@Override
	public DA_DaishoAttr createInstance( DO_DaishoObject object) {
		return new DA_Time( object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		boolean isValueCorrect = canBeComparedTo(value);
		if (isValueCorrect) {
			GregorianCalendar gmtDT =
				(GregorianCalendar) value;
			
			// The calendar is formatted directly into the SQL text; a value that fails the check
			// gets null instead of an expression.
			return "( " + this.getSQL_ColumNames().get(0) + opr.getValue() + String.format("'%1$T')", gmtDT) ;
		}
		return null;
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// The prepared form binds the value at the ? placeholder, with the column left unwrapped.
		return "( " + this.getSQL_ColumNames().get(0) + opr.getValue() + "?)";
	}

	
	@Override
	protected void initSQLMapping() {
		// A timestamp column, which matches DA_Time.storeValue writing a Timestamp.
		partTableDesc.add( new DT_TimeStamp( objType.getDBPrefix() + internalName, dbOptions ));
	}
	
	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Passes copies from getGregorianCalender, so the comparison cannot alter either stored
		// value.
		return DT_Utils.compare_time( ((DA_Time)value1).getGregorianCalender(), ((DA_Time)value2).getGregorianCalender() );
	}


}
