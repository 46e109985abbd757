/*
 * Describes the large-text attribute type. It maps to a single CLOB column named from the object's
 * DB prefix and the internal name, and it creates DA_Clob instances. The constructor is protected
 * and calls initSQLMapping last, after the fields it reads. Comparison and both filter forms are
 * unsupported: canBeComparedTo always refuses, and both filter builders return null.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_CLOB;

public class DA_Clob_Type extends DA_DaishoAttrType {
	
	protected DA_Clob_Type(DO_DaishoObjectType objType, int attrID, String name,String desc, String dbOptions) {
		super(objType);
		this.attrTypeID = E_DA_AttrType.CLOB;
		this.attrID=attrID;
		this.internalName=name;
		this.semanticDesc=desc;
		// Null keeps the inherited default options.
		if (dbOptions!=null)
			this.dbOptions=dbOptions;
		this.visibility=E_DataVisibility.INHERITED;
		initSQLMapping();
	}

	@Override
	public boolean canBeComparedTo(Object o) {
		// Every value is refused, so CLOB content cannot take part in filters.
		return false;
	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_Clob(object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// not supported
		return null;
	}

	@Override
	protected void initSQLMapping() {
		this.partTableDesc.add(new DT_CLOB(
				objType.getDBPrefix()+this.internalName,
				this.dbOptions));		
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		// NOT supported
		return null;
	}

}
