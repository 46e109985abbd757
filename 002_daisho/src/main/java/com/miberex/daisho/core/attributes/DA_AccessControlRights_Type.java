package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.E_DataVisibility;
import com.miberex.daisho.core.interfaces.Indexable;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.tools.DB.DaishoDataTypes.DT_Int;

import org.apache.log4j.Logger;

/**
 * This class defines the attribute type access control rights. 
 * This class implements the type operations to attribute types.
 * 
 */
public class DA_AccessControlRights_Type extends DA_DaishoAttrType implements Orderable, Indexable
{
	private Logger log = Logger.getLogger(DA_AccessControlRights_Type.class);

	/**
	 * constructor
	 * @param objType attribute type of that object the attribute is part of
	 * @param attrID unique attribute id (like db-id) for permernent identification of an attribute
	 * @param name name of the attribute
	 * @param desc semantic description for documentation
	 * @param options DB-options for persistent storade
	 */
	public DA_AccessControlRights_Type( DO_DaishoObjectType objType, int attrID,
			String name, String desc, String options)
	{
		super(objType);
		attrTypeID = E_DA_AttrType.ACCESS_RIGHTS;
		this.attrID = attrID;
		internalName = name;
		semanticDesc = desc;

		// A null options argument keeps the dbOptions default of the superclass.
		if( options != null )
		    dbOptions = options;

		visibility = E_DataVisibility.INHERITED;

		// This must run after internalName and dbOptions are set, since the column name and
		// options are taken from them.
		initSQLMapping();
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#canBeComparedTo(java.lang.Object)
	 */
	public boolean canBeComparedTo( Object o )
	{
		// Only the exact classes Integer and DaishoAccessControlRights match, so subclasses are
		// rejected; the argument must not be null.
		if( o.getClass() == Integer.class || o.getClass() == DaishoAccessControlRights.class )
			return true;
		
		return false;
	}

	/**
	 * creates an instance of a DA_AccessControlRights.
	 * @return instance of a DA_AccessControlRights with the attribute type
	 */
	public DA_DaishoAttr createInstance( DO_DaishoObject object )
	{
		return new DA_AccessControlRights( object, this );
	}

	/**
	 * implementation of abstract filter operation. An Integer or a
	 * DaishoAccessControlRights must be supplied as parameter.
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#getFilterExpr(E_FilterOp, java.lang.Object)
	 */
	public String getFilterExpr( E_FilterOp opr, Object value )
	{
		String ret = "";
		
		if( canBeComparedTo( value ))
		{
			// A rights object is compared by its integer pattern, so both accepted kinds give the
			// same SQL.
			int intValue = value instanceof DaishoAccessControlRights ? ((DaishoAccessControlRights)value).getAccessRights() : (Integer)value;
			// With column name C, an operator value "=" and pattern 5, the result is "(C=5)".
			ret = "(" + getSQL_ColumNames().get(0) + opr.getValue() + intValue + ")";
		}
		else
		{
			// An unsupported value yields an empty string instead of an exception.
			ret = "";
			log.error("Invalid compare parameter " + value.getClass() + " for DA_AccessControlRights_Type"); 
		}
		
		return ret;
	}

	/**
	 * creates the SQL mapping.
	 * integer has one integer column
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#initSQLMapping()
	 */
	protected void initSQLMapping()
	{
		// One integer column named by the object type's DB prefix plus the attribute name;
		// retrieveValue and both filter methods use entry 0 of this list.
		partTableDesc.add( new DT_Int(objType.getDBPrefix() + internalName, dbOptions ));
	}


	/**
	 * implementation of a comparator. The value of the attributes are subtracted
	 * @see com.miberex.daisho.core.interfaces.Indexable#compare(com.miberex.daisho.core.attributes.DA_DaishoAttr, com.miberex.daisho.core.attributes.DA_DaishoAttr)
	 */
	public int compare( DA_DaishoAttr value1, DA_DaishoAttr value2 )
	{
		// Orders by the raw pattern number; both arguments must be DA_AccessControlRights or the
		// cast throws.
		return ((DA_AccessControlRights)value1).getInt() - ((DA_AccessControlRights)value2).getInt();
	}


	/**
	 * creates a filter string, which is used for prepared statements. This means,
	 * the filter string does not contain a value
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttrType#getPrepStatementFilterExpr
	 */
	public String getPrepStatementFilterExpr( E_FilterOp opr  )
	{
		// The single "?" is to be bound to the integer pattern, matching the one parameter
		// storeValue writes.
		return "(" + getSQL_ColumNames().get(0) + opr.getValue() + " ? )";
	}
}
