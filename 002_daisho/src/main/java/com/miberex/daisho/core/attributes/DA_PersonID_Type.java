/*
 * Describes an integer person-ID attribute that maps one INT column named by the object type's DB
 * prefix plus the internal name. It creates DA_PersonID holders, builds SQL filter predicates on
 * that column and orders holders by their integer values. The constructor must set internalName
 * and dbOptions before initSQLMapping, which it calls last.
 */
package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_Int;

import org.apache.log4j.Logger;

public class DA_PersonID_Type extends DA_DaishoAttrType  implements Orderable, Indexable
{
	private Logger log = Logger.getLogger(DA_PersonID_Type.class);
		
	public DA_PersonID_Type(DO_DaishoObjectType objType,int attrID,String name, String desc,String options)
	{
		super(objType);
		this.attrTypeID = E_DA_AttrType.PERSON_ID;
		this.attrID = attrID;
		this.internalName = name;
		this.semanticDesc = desc;
		if (options != null)
			dbOptions = options;
		this.visibility = E_DataVisibility.INHERITED;
		initSQLMapping();
	}
	
	@Override
	public boolean canBeComparedTo(Object o)
	{
		// Only an exact Integer is accepted, so a Long such as 5L is rejected and getFilterExpr
		// logs an error and returns an empty string.
		if (o.getClass() == Integer.class)
			return true;
		return false;
	}

	@Override
	public 	DA_DaishoAttr 	createInstance(DO_DaishoObject object)
	{
		return new DA_PersonID(object, this);
	}

	@Override
	public String getFilterExpr(E_FilterOp opr, Object value)
	{
		if (canBeComparedTo(value))
		{
			return "(" + getSQL_ColumNames().get(0) + opr.getValue() + ((Integer)value).toString() + ")";
		}
		else
		{
			log.error(String.format("Invalid compare parameter %s for DA_PersonIDType", value.getClass()));
			return "";
		}
	}

	@Override
	protected void initSQLMapping()
	{
		partTableDesc.add(new DT_Int(objType.getDBPrefix() + internalName, dbOptions));
	}
	
	@Override
	public int compare(DA_DaishoAttr value1, DA_DaishoAttr value2)
	{
		// Returns the difference of the two values: for example, 7 and 3 give 4, a positive result
		// meaning the first sorts after the second.
		return ((DA_PersonID)value1).getInt() - ((DA_PersonID)value2).getInt();
	}

	@Override
	public String getPrepStatementFilterExpr(E_FilterOp opr)
	{
		return "(" + getSQL_ColumNames().get(0) + " "+ opr.getValue() + "?)";
	}
}
