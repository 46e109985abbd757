/*
 * Describes a bounded-length string attribute stored in one variable-length character column, and
 * creates DA_String values that clip to its length. It builds literal and prepared filter
 * expressions for that column and orders values without regard to case.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_VariableVarChar;

import java.util.Locale;

import org.apache.log4j.Logger;

public class DA_StringType extends DA_DaishoAttrType implements Orderable, Indexable {
	private Logger log = Logger.getLogger(DA_StringType.class);
	
	/**
	 * Maximum length, used both for the column and for clipping in DA_String.set; getLength
	 * unboxes it, so it must be non-null when read.
	 */
	private Integer maxLength;
	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_String( object, this );
	}
	
	public DA_StringType(DO_DaishoObjectType objType, int attrID, String name, String desc, String dbOptions, Integer maxLength) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.STRING;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		this.maxLength = maxLength;
		// A null dbOptions leaves the inherited field as it was.
		if(dbOptions!=null) this.dbOptions = dbOptions;
		this.visibility = E_DataVisibility.INHERITED;
		
		initSQLMapping();
	}
	
	@Override
	protected void initSQLMapping() {
		// Column name is objType's DB prefix followed by internalName.
		partTableDesc.add( new DT_VariableVarChar( objType.getDBPrefix()+internalName, maxLength, dbOptions ));
	}

	@Override
	public boolean canBeComparedTo(Object value) {
		// Only an exact String passes this check, not any other class.
		if ( value.getClass() == String.class )
			return true;
		return false;
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		boolean isValueCorrect = canBeComparedTo(value);
		if (isValueCorrect) {
			// The value is uppercased with the English locale and single quotes are doubled, then
			// matched against the uppercased column; LIKE appends % for a prefix match, so o'ne
			// becomes 'O''NE%'.
			if(opr.compareTo(E_FilterOp.LIKE)==0)
				return "(UPPER(" + this.getSQL_ColumNames().get(0) + ") " + opr.getValue()
						+  "'" + ((String)value).replace("'","''").toUpperCase(Locale.ENGLISH) + "%'" + ")";
			else
				return "(UPPER(" + this.getSQL_ColumNames().get(0) + ") " + opr.getValue()
					+  "'" + ((String)value).replace("'","''").toUpperCase(Locale.ENGLISH) + "'" + ")";
		} else {
			// A non-string value is logged and yields an empty expression, not null.
			log.error( String.format("Invalid compare parameter %s for DA_StringType", value.getClass()  ) );  
			return "";
		}
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// The prepared form leaves the column without UPPER and binds the value at the ?
		// placeholder.
		return "(" + this.getSQL_ColumNames().get(0) + opr.getValue() + "?)";
	}
	
	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Ordering ignores case by comparing the English-locale uppercase forms of both strings.
		return ((DA_String)value1).get().toUpperCase(Locale.ENGLISH).compareTo( ((DA_String)value2).get().toUpperCase(Locale.ENGLISH) );
	}

	public int getLength() {
		return maxLength;
	}
}
