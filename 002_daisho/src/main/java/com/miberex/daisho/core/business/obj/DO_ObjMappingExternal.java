/*
 * Represents one mapping between a local object, given by its object type id and primary key, and
 * an entry on an external system, given by that system's reference and a remote string id, plus a
 * last-modification timestamp and an import/export flag. Each accessor looks up its attribute in
 * the inherited attrList by the id from the matching E_DaishoObjMappingExternalAttr constant,
 * casts it to the expected DA_ type, and reads or writes it. A cast throws ClassCastException if
 * the attribute stored under that id is of another type. Setters end by clearing the attribute's
 * default flag.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Key;
import com.miberex.daisho.core.attributes.DA_Long;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.DA_Timestamp;
import com.miberex.daisho.core.business.obj.DO_ObjMappingExternal_Type.E_DaishoObjMappingExternalAttr;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DO_ObjMappingExternal extends DO_DaishoObject
{
	public DO_ObjMappingExternal( DO_DaishoObjectType objectType)
	{
		super( objectType);

		// Runs right after the superclass constructor; the override below is empty, so a new
		// mapping keeps whatever attribute values the superclass gave it.
		setDefaultValues();
	}

	/**
	 * Empty hook, kept so that subclasses or later changes have one place to set initial values.
	 */
	protected void setDefaultValues()
	{
		// nothing to do here for the moment
	}

	public long getEntryLocalObjType()
	{
		DA_Long attr = ( DA_Long) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID());
		return attr.getLong();

	}

	public void setEntryLocalObjType( long newValue)
	{
		DA_Long attr = ( DA_Long) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID());
		attr.set( newValue);
		attrList.set( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_OBJ_TYPE.def.getAttrID(), attr);
		// Clearing the default flag after the write separates an explicitly set value from an
		// untouched one, even when the new value equals the old; every setter here ends this way.
		attr.setDefault( false);
	}

	/**
	 * Takes only the given object's primary key, not the object itself; a null object throws
	 * NullPointerException at getPrimaryKey.
	 */
	public void setEntryLocalKey( DO_DaishoObject object)
	{
		DA_Key attr = ( DA_Key) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def.getAttrID());
		attr.set( object.getPrimaryKey());
		attrList.set( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def.getAttrID(), attr);			
		attr.setDefault( false);
	}

	public PrimaryKey getEntryLocalKey()
	{
		DA_Key attr = ( DA_Key) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LOCAL_PRIMARY_KEY.def.getAttrID());
		return attr.getKey();
	}


	/**
	 * Returns the object the foreign-key attribute resolves to, cast to DO_ExternalSystem; any
	 * other object type there throws ClassCastException.
	 */
	public DO_ExternalSystem getDaishoRemoteSystem()
	{
		DA_ForeignKey attr = ( DA_ForeignKey) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID());
		return ( DO_ExternalSystem) attr.getObj();
	}

	public void setDaishoRemoteSystem( DO_ExternalSystem daishoSystem)
	{
		DA_ForeignKey attr = ( DA_ForeignKey) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_SYSTEM_ID.def.getAttrID());
		// The null check runs before any write, so a rejected call leaves both the stored key and
		// its default flag as they were.
		if (daishoSystem == null)
		{
			throw new IllegalArgumentException( "dataset must belong to a contact");
		} 
		// Stores only the system's primary key, as the foreign-key value.
		attr.set( daishoSystem.getPrimaryKey());
		attr.setDefault( false);
	}
	
	public String getEntryRemotePrimaryId()
	{
		DA_String attr = (DA_String) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_PRIMARY_ID.def.getAttrID());
		return attr.get();		
	}
	
	public void setEntryRemotePrimaryId( String fullName)
	{
		DA_String attr = (DA_String) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_PRIMARY_ID.def.getAttrID());
		// The parameter, whatever its name, is stored as the remote primary id.
		attr.set( fullName);
		attrList.set( E_DaishoObjMappingExternalAttr.ENTRY_REMOTE_PRIMARY_ID.def.getAttrID(), attr);
		attr.setDefault( false);
	}
		
	
	public Timestamp getEntryLastModificationDate()
	{
		DA_Timestamp attr = ( DA_Timestamp) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LAST_MODIFICATION_DATE.def.getAttrID());
		// Returns a clone, so a caller that changes the returned Timestamp leaves the stored value
		// unchanged; a null stored value throws NullPointerException here.
		return ( Timestamp) attr.getValue().clone();
	}

	public void setEntryLastModificationDate( GregorianCalendar date)
	{
		DA_Timestamp attr = ( DA_Timestamp) attrList.get( E_DaishoObjMappingExternalAttr.ENTRY_LAST_MODIFICATION_DATE.def.getAttrID());
		// Converts through epoch milliseconds, so the calendar's time zone does not change the
		// instant stored; a null date throws NullPointerException.
		attr.set( new Timestamp( date.getTimeInMillis()));
		attr.setDefault( false);
	}
	
	
	public void setIsImport( boolean isImport)
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( E_DaishoObjMappingExternalAttr.IS_IMPORT.def.getAttrID());
		// Per the attribute definition, true means import and false means export.
		attr.set( isImport);
		attrList.set( E_DaishoObjMappingExternalAttr.IS_IMPORT.def.getAttrID(), attr);
		attr.setDefault( false);
	}
	
	public boolean getIsImport()
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( E_DaishoObjMappingExternalAttr.IS_IMPORT.def.getAttrID());
		return attr.getBoolean();
	}
	
}
