/*
 * Describes a timestamp attribute in a single timestamp column and creates DA_Timestamp values. It
 * allows no comparison with raw values and no filter expressions, but orders two values by time
 * through their calendars.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_TimeStamp;

import java.sql.Timestamp;

public class DA_TimestampType extends DA_DaishoAttrType {
	Timestamp value;

	public DA_TimestampType(DO_DaishoObjectType objType, int attrID, String name, String desc, String dbOptions) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.TIMESTAMP;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if(dbOptions!=null) this.dbOptions = dbOptions;
		this.visibility = E_DataVisibility.INHERITED;
		
		initSQLMapping();
	}
	
	@Override
	public boolean canBeComparedTo(Object value) {
		// Rejects every value, in line with the null filter expressions below.
		return false;
	}

	@Override
	public DA_DaishoAttr createInstance( DO_DaishoObject object) {
		return new DA_Timestamp( object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		return null;
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return null;
	}

	
	@Override
	protected void initSQLMapping() {
		// Column name is objType's DB prefix followed by internalName.
		partTableDesc.add(new DT_TimeStamp( objType.getDBPrefix() + internalName, dbOptions ));
	}

	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Calendar.compareTo orders by the millisecond instant; both values need a non-null
		// timestamp, since getGregorianCalender otherwise returns null.
		return ((DA_Timestamp)value1).getGregorianCalender().compareTo( ((DA_Timestamp)value2).getGregorianCalender() );
	}
}
