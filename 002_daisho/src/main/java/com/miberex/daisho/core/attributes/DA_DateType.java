/*
 * Describes a date-only attribute mapped to a single date column and builds the filter expressions
 * for it. The constructor sets the shared fields and then registers the column in initSQLMapping.
 * Filters cut the column with DATE() and compare it with a 'yyyy-MM-dd' literal, or with one bound
 * parameter for prepared statements, and two attribute values are ordered by their dates.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_Date;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class DA_DateType extends DA_DaishoAttrType {

	private Logger log = Logger.getLogger(DA_DateType.class);
	
	
	public DA_DateType(DO_DaishoObjectType objType, int attrID, String name,
			String desc, String options) {
		super(objType);
		this.attrID = attrID;
		this.attrTypeID = E_DA_AttrType.DATE;
		this.internalName = name;
		this.semanticDesc = desc;
		if (options != null)
			this.dbOptions = options;
		this.visibility = E_DataVisibility.INHERITED;	
		
		initSQLMapping();
	}

	@Override
	protected void initSQLMapping() {
		partTableDesc.add(new DT_Date(objType.getDBPrefix()+internalName, dbOptions));

	}

	@Override
	public boolean canBeComparedTo(Object o) {
		// Uses exact class equality, so subclasses of java.util.Date such as java.sql.Timestamp
		// are rejected, as are calendars.
		if ((o.getClass() == Date.class) ||
				(o.getClass() == java.sql.Date.class))
			return true;
		else 
			return false;
	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_Date(object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		if (canBeComparedTo(value)) {
			// Both accepted classes are read through getTime into a calendar in the default time
			// zone, and %tF then prints that day.
			GregorianCalendar tempDT = new GregorianCalendar();
			if (value.getClass() == Date.class)
				tempDT.setTimeInMillis(((Date)value).getTime());
			else 
				tempDT.setTimeInMillis(((java.sql.Date)value).getTime());
			return "(DATE(" + getSQL_ColumNames().get(0) + ")" + opr.getValue() +
					String.format("'%1$tF')", tempDT);
		} else { 
			// A rejected value is only logged and yields an empty fragment.
			log.error(String.format("Invalid compare parameter %s for DA_DateType", value.getClass()));
			return "";
		}
	}

	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Both arguments must be DA_Date instances, or the casts throw ClassCastException.
		return ((DA_Date)value1).getDate().compareTo(
				((DA_Date)value2).getDate());
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return "(DATE(" + getSQL_ColumNames().get(0) + ")" + opr.getValue() +
				"?)";
	}

}
