package com.miberex.daisho.core.attributes;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Node;

/**
 * This class defines the access controll rights for the DATA layer. An access
 * control records has following rights.
 * 	not visible
 * 	read access
 * 	create access
 * 	update access
 * 	delete access
 * This class implements the value operations to attributes.
 * 
 *@deprecated
 */
public class DA_AccessControlRights extends DA_DaishoAttr
{

	/**
	 * Starts from a new rights object, so get(), getInt() and the has...Access checks work before
	 * any value is loaded or set.
	 */
	private DaishoAccessControlRights value = new DaishoAccessControlRights();
	/**
	 * constructor
	 * 
	 */
	public DA_AccessControlRights( DO_DaishoObject object, DA_DaishoAttrType type )
	{
		super(object);
		attrType = type;
	}
	

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#get()
	 */
	public String get()
	{
		return value.toString();
	}
	
	/**
	 * returns the internal Daisho object
	 * @return iternal rights object
	 */
	public DaishoAccessControlRights getRights()
	{
		return value;
	}
	
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#getComponentValue(E_DaishoAttrComp)
	 */
	public String getComponentValue( E_DaishoAttrComp component )
	{
		return get();
	}

	/**
	 * retrieves the value from the set result. Therefore the columns values are identified by
	 * the SQL column names and the acording getXXX method for RecordSets are called
	 * @param rs the result set to retrieve the values
	 * @throws SQLException is thrown whenever a DB error occurs
	 */
	public void retrieveValue(ResultSet rs) throws SQLException 
	{
		// The rights are held as one integer pattern read from the first mapped column; loading
		// clears the modified flag because the value now matches the database.
		value.setAccessPattern(rs.getInt(attrType.getSQL_ColumNames().get(0)));
        modified = false;
	}
	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#retrieveValueDeep()
	 */
	public void retrieveValueDeep() throws SQLException
	{
            //nothing to do
	}

	/**
	 * stores the value into the prepared statement. Therefore the column number is used to identify a column
	 * and the according setXXX method for parameters of PreparedStatement is used.
	 * @param ps the prepared statement
	 * @param index the start index for inserting the attribute
	 * @return the next index for inserting values
	 * @throws SQLException is thrown whenever a DB error occurs
	 */
	public int storeValue( PreparedStatement ps, int index ) throws SQLException 
	{
		// Exactly one parameter is written, so the returned index is the given one plus one, e.g.
		// 4 in and 5 out.
		ps.setInt(index++, value.getAccessRights());
		return index;
	}

	/**
	 * set the value
	 * @param value the new access control pattern value
	 */
	public void set( Integer value )
	{
		// The attribute is marked modified only when the pattern number actually changes; setting
		// the same number again leaves the flag as it was.
		if(this.value.getAccessRights() != value )
		{
			this.value.setAccessPattern( value );
                        modified = true;
		}
	}
	
	/**
	 * returns the value of the attribute as a integer value
	 * @return value value of the attribute as integer
	 */
	public int getInt()
	{
            return value.getAccessRights();
	}

	/**
	 * set the value of the access rights
	 * @param value new rights value
	 */
	public void setRights( DaishoAccessControlRights value )
	{
		// The flag compares pattern numbers, but the reference is replaced in any case, so the
		// caller's object becomes the one held here and later changes to it show up in this
		// attribute.
		if( this.value.getAccessRights() != value.getAccessRights() )
			modified = true;
			
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#setXML(org.w3c.dom.Node)
	 */
	protected void setXML( Node node )
	{
		String value = node.getNodeValue();

		try
		{
			// Text that is not a decimal integer leaves the current pattern and the modified flag
			// unchanged; the exception is only printed.
			this.set(Integer.valueOf(value));
		}
		catch( NumberFormatException e )
		{
			e.printStackTrace();
		}
	}


	/* (non-Javadoc)
	 * @see com.miberex.daisho.core.attributes.DA_DaishoAttr#cloneAttr(com.miberex.daisho.core.business.obj.DO_DaishoObject)
	 */
	public DA_DaishoAttr cloneAttr( DO_DaishoObject object )
	{
		DA_AccessControlRights ret = new DA_AccessControlRights( object, attrType );
		// The clone gets the number through set(), so it starts out modified whenever the number
		// differs from what a new rights object holds.
		ret.set( value.getAccessRights() );
		
		return ret;
	}
	
	/**
	 * checks, if the rights pattern has access right visible
	 * @return true, if a visible right is set, false otherwise
	 */
	public boolean hasVisibleAccess()
	{
		return value.hasRight( DaishoAccessControlRights.E_DaishoAccessControlPermissions.VISIBLE );
	}
	/**
	 * checks, if the rights pattern has read access right
	 * @return true, if a readable right is set, false otherwise
	 */
	public boolean hasReadAccess()
	{
		return value.hasRight( DaishoAccessControlRights.E_DaishoAccessControlPermissions.READ );
	}
	/**
	 * checks, if the rights pattern has create access right
	 * @return true, if a create right is set, false otherwise
	 */
	public boolean hasCreateAccess()
	{
		return value.hasRight( DaishoAccessControlRights.E_DaishoAccessControlPermissions.CREATE );
	}
	
	/**
	 * checks, if the rights pattern has update access right
	 * @return true, if an update right is set, false otherwise
	 */
	public boolean hasUpdateAccess()
	{
		return value.hasRight( DaishoAccessControlRights.E_DaishoAccessControlPermissions.UPDATE );
	}

	/**
	 * checks, if the rights pattern has delete access right
	 * @return true, if a delete right is set, false otherwise
	 */
	public boolean hasDeleteAccess()
	{
		return value.hasRight( DaishoAccessControlRights.E_DaishoAccessControlPermissions.DELETE );
	}
        
    /**
     * Backup and restore hold nothing, so a restore leaves the current pattern in place.
     */
    @Override
    public void backupCurrentValues() {
    }

    @Override
    public void restoreValuesFromBackup() {
    }
	
}
