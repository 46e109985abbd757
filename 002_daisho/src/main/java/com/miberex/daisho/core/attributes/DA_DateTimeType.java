/*
 * Describes a date-time attribute stored in two columns, a timestamp and a timezone, and builds
 * the SQL fragments that filter and sort on it. The constructor fills the shared fields and then
 * calls initSQLMapping, which derives both column names from the object type's prefix and the
 * internal name. Filtering and ordering use only the timestamp column. Calendar values are shifted
 * to GMT+0 before they are formatted, while plain Date values are compared by day.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DaishoDataTypes.DT_TimeStamp;
import com.miberex.tools.DB.DaishoDataTypes.DT_Timezone;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Attribute for type Calendar (pseudo).
 * Saves the date normalized to GMT+0 and the timezone in separate columns.
 * @see DT_Utils#convertToGMT0
 *
 */
public class DA_DateTimeType extends DA_DaishoAttrType {

	private Logger log = Logger.getLogger(DA_StringType.class);
	
	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_DateTime(object, this);
	}
	
	/**
	 * initSQLMapping must run last, because the column names and options it uses come from the
	 * fields assigned here; a null dbOptions keeps the inherited value.
	 */
	public DA_DateTimeType(DO_DaishoObjectType objType, int attrID, String name, String desc, String dbOptions) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.DATETIME;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if (dbOptions != null)
			this.dbOptions = dbOptions;
		this.visibility = E_DataVisibility.INHERITED;
		initSQLMapping();
	}
	
	@Override
	protected void initSQLMapping() {
		// The timestamp column is added before the timezone column, so it comes first in the table
		// description.
		partTableDesc.add(new DT_TimeStamp(getDateTimeSQL_name(), dbOptions));
		partTableDesc.add(new DT_Timezone(getTimezoneSQL_name(), dbOptions));
	}
	
	/**
	 * For prefix "p_" and name "start" this yields "p_start_dt", and the timezone column would be
	 * "p_start_z".
	 */
	public String getDateTimeSQL_name() {
		return objType.getDBPrefix() + internalName + "_dt";
	}
	
	public String getTimezoneSQL_name() {
		return objType.getDBPrefix() + internalName + "_z";
	}
	
	@Override
	public boolean canBeComparedTo(Object o) {
		// GregorianCalendar compares date and time, Date compares the date only
		if ((o instanceof GregorianCalendar) || (o instanceof Date))
			return true;
		else return false;
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Stays empty when the operator or value is rejected, so callers get an empty string
		// rather than null.
		String ret = "";
		
		if (canBeComparedTo(value)) {
			/*
			 * when both datetime and pure time is needed
			 * split and process separately
			 */
			if (value instanceof GregorianCalendar) {		
				// The calendar is shifted to GMT+0 and printed as 'yyyy-MM-dd HH:mm:ss', matching
				// how the timestamp column is stored; the timezone column is not consulted.
				GregorianCalendar gmtDT = DT_Utils.convertToGMT0((GregorianCalendar)value);
			
				switch (opr) {
					case GE:
					case GT:
					case LE:
					case LT:
					case EQ: {
						ret = "(" + getDateTimeSQL_name() + opr.getValue() +
							String.format("'%1$tF %1$tT')", gmtDT);
						break;
					}
					// Any other operator is only logged, leaving the result empty.
					default: {
						log.error(String.format("Invalid compare operand %s for DA_DateTimeType", opr.getValue()));
					}
				}
			} else if (value instanceof Date) {
				// The Date is copied into a calendar in the default time zone so that %tF can
				// print its day; DATE() cuts the column to its day, so the time of day is ignored
				// and no operator is rejected.
				GregorianCalendar tempDT = new GregorianCalendar();
				tempDT.setTimeInMillis(((Date) value).getTime());
				ret = "(DATE(" + getDateTimeSQL_name() + ")" + opr.getValue() +
					String.format("'%1$tF')", tempDT);	
			}
		} else {
			log.error(String.format("Invalid compare parameter %s for DA_DateTimeType", value.getClass()));
		}
		return ret;
	}

	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		return ((DA_DateTime) value1).getObj().compareTo(((DA_DateTime) value2).getObj());
	}

	@Override
	public String getStringForOrderByStatement(E_OrderModifier modifier) {
		
		// Sorting uses only the timestamp column, so rows sort by their GMT+0 instant whatever
		// their stored timezone.
		return getDateTimeSQL_name() + " " + modifier.sql;
	}

	@Override
	public boolean isCompoundAttr() {
		return true;
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		
		// No GMT+0 conversion happens here, so the bound value is compared with the timestamp
		// column as given.
		return "(" + getDateTimeSQL_name() + opr.getValue() + "?)";
	}

}
