/*
 * Maps a yes/no attribute onto one boolean database column and builds SQL filter fragments for it.
 * The constructor fills the inherited fields and then calls initSQLMapping, which registers the
 * column. getFilterExpr and getPrepStatementFilterExpr read the first registered column name, so
 * they rely on that column being registered first. Both filter builders accept only EQ and NE;
 * compare sorts DA_Boolean instances.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_Boolean;

public class DA_Boolean_Type extends DA_DaishoAttrType implements Orderable, Indexable {

	public DA_Boolean_Type(DO_DaishoObjectType objType, int attrID,
			String name, String desc, String options) {
		super(objType);
		// options stays at the inherited default when null; initSQLMapping must run last because
		// it reads the prefix, name and options set here.
		attrTypeID = E_DA_AttrType.BOOLEAN;
		this.attrID=attrID;
		this.internalName=name;
		this.semanticDesc=desc;
		if (options!=null)
			this.dbOptions=options;
		this.visibility=E_DataVisibility.INHERITED;
		initSQLMapping();			
	}

	@Override
	protected void initSQLMapping() {
		// Column name is the object type's DB prefix followed by the internal name; the filters
		// below rely on this being column 0.
		this.partTableDesc.add(new DT_Boolean(
				objType.getDBPrefix()+this.internalName,
				this.dbOptions));		
	}

	@Override
	public boolean canBeComparedTo(Object o) {
		// Only an exact Boolean passes; a Boolean subclass or a String such as "true" is rejected.
		if (o.getClass()==Boolean.class) return true;
		else return false;		
	}

	@Override
	public DA_DaishoAttr createInstance(DO_DaishoObject object) {
		return new DA_Boolean(object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value) {
		// Any operator other than EQ or NE throws, as does a non-Boolean value further down.
		if (opr != E_FilterOp.EQ && opr != E_FilterOp.NE) throw new IllegalArgumentException();
		if (canBeComparedTo(value)) {
			StringBuilder filter = new StringBuilder();
			filter.append("(");
			filter.append(getSQL_ColumNames().get(0));
			filter.append(opr.getValue());
			filter.append("'");
			// The value is written as a quoted digit: true gives '1' and false gives '0', so TRUE
			// with EQ yields "(" + column + operator text + "'1')".
			filter.append(((Boolean)value).booleanValue()?"1":"0");
			filter.append("')");

			return filter.toString();
		}
		else throw new IllegalArgumentException();
	}

	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2) {
		// Orders false before true, so this is a total order for sorting.
		return Boolean.compare(((DA_Boolean)value1).getBoolean(), ((DA_Boolean)value2).getBoolean());
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr) {
		if (opr != E_FilterOp.EQ && opr != E_FilterOp.NE) throw new IllegalArgumentException();
		StringBuilder stmt = new StringBuilder();
		stmt.append("(");
		stmt.append(getSQL_ColumNames().get(0));
		stmt.append(opr.getValue());
		// One placeholder, so the caller binds exactly one parameter per expression.
		stmt.append("?)");
		return stmt.toString();
	}

}
