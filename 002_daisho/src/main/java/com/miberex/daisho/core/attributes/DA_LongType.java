/*
 * Describes a 64-bit integer attribute of an object type. The constructor records the attribute's
 * identity and options, then maps the attribute to one BIGINT column named by the object type's DB
 * prefix plus the internal name. createInstance yields DA_Long value holders, the filter methods
 * build SQL predicates on that first column, and compare orders two such holders.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.tools.DB.DaishoDataTypes.DT_BigInt;

import org.apache.log4j.Logger;

public class DA_LongType extends DA_DaishoAttrType
{
	private Logger log = Logger.getLogger(DA_LongType.class);
		
	public DA_LongType(DO_DaishoObjectType objType,int attrID,String name, String desc,String options)
	{
		super(objType);
		this.attrTypeID = E_DA_AttrType.LONG;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if (options != null)
			dbOptions = options;
		this.visibility = E_DataVisibility.INHERITED;
		// Called last because the column name and its options need internalName and dbOptions,
		// both set above.
		initSQLMapping();
	}
	
	
	@Override
	protected void initSQLMapping()
	{
		partTableDesc.add(new DT_BigInt(objType.getDBPrefix() + internalName,dbOptions));
	}

	@Override
	public boolean canBeComparedTo(Object o)
	{
		// Only an exact Long passes, so an Integer value is rejected and makes getFilterExpr log
		// an error and return an empty string.
		if (o.getClass() == Long.class)
			return true;
		return false;
	}

	@Override
	public 	DA_DaishoAttr 	createInstance(DO_DaishoObject object)
	{
		return new DA_Long(object, this);
	}
	
	
	@Override
	public String getFilterExpr(E_FilterOp opr, Object value)
	{
		if (canBeComparedTo(value))
		{
			return "(" + getSQL_ColumNames().get(0) + opr.getValue() + ((Long)value).toString() + ")";
		}
		else
		{
			log.error(String.format("Invalid compare parameter %s for DA_LongType", value.getClass()));
			return "";
		}
	}

	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2)
	{
		// The two long values are compared directly, so the sign is right for any pair of values.
		return Long.compare(((DA_Long)value1).getLong(), ((DA_Long)value2).getLong());
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr)
	{
		// Same shape with a ? placeholder, so the value can be bound later through a prepared
		// statement.
		return "(" + getSQL_ColumNames().get(0) + opr.getValue() + "?)";
	}
}
