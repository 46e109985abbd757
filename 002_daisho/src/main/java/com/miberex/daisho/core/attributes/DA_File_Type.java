/*
 * Describes a file attribute stored as a name column and a BLOB column, and creates DA_File
 * instances for it. Files cannot be filtered: comparison is always refused and both filter
 * builders return null.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_BLOB;
import com.miberex.tools.DB.DaishoDataTypes.DT_VariableVarChar;

public class DA_File_Type extends DA_DaishoAttrType {
	
	/**
	 * Maximum length of the file-name column.
	 */
	public static final int STRING_LENGTH = 1024;

	protected DA_File_Type(DO_DaishoObjectType objType, int attrID,
			String name, String desc, String dbOptions) {
		super(objType);
		attrTypeID = E_DA_AttrType.FILE;
		this.attrID = attrID;
		internalName = name;
		semanticDesc = desc;
		
		if (dbOptions != null)
			this.dbOptions = dbOptions;
		
		visibility = E_DataVisibility.INHERITED;
		
		initSQLMapping();
	}

	@Override
	public boolean canBeComparedTo(Object o) {		
		return false;
	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_File(object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Returns null, not an empty string as the date types do on rejection, so callers must
		// cope with a null fragment.
		return null;
	}

	@Override
	protected void initSQLMapping() {
		// The name column must come before the BLOB column, because DA_File reads column 0 as the
		// name and column 1 as the content.
		partTableDesc.add(new DT_VariableVarChar(
				objType.getDBPrefix() + internalName + "_name",
				STRING_LENGTH, dbOptions));
		
		partTableDesc.add(new DT_BLOB(objType.getDBPrefix() + 
				internalName + "_file", dbOptions));
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		return null;
	}
	
}
