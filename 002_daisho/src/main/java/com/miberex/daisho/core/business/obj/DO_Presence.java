/*
 * Holds a presence record: private and public descriptions, default-workday and default-weekend
 * flags, separate validity ranges for workdays and weekends, and a related list of day presences.
 * Accessors fetch the typed attribute from attrList by the id in
 * DO_Presence_Type.E_DaishoPresenceAttr and cast it. Setters change the fetched attribute and
 * clear its default flag; unlike DO_ObjMappingExternal, they do not write it back into attrList. A
 * cast throws ClassCastException if the attribute stored under that id has another type.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Date;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.utils.DT_Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DO_Presence extends DO_DaishoObject
{
	public DO_Presence( DO_DaishoObjectType objectType)
	{
		super( objectType);
	}

	public String getPrivDesc()
	{
		DA_String attr = ( DA_String) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.PRIV_DESC.def.getAttrID());
		return attr.get();
	}

	public void setPrivDesc( String desc)
	{
		DA_String attr = ( DA_String) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.PRIV_DESC.def.getAttrID());
		attr.set( desc);
		attr.setDefault( false);
	}

	public String getPublicDesc()
	{
		DA_String attr = ( DA_String) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.PUBLIC_DESC.def.getAttrID());
		return attr.get();
	}

	public void setPublicDesc( String desc)
	{
		DA_String attr = ( DA_String) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.PUBLIC_DESC.def.getAttrID());
		attr.set( desc);
		attr.setDefault( false);
	}

	public boolean isDefaultWorkday()
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID());
		return attr.getBoolean();
	}

	public void setDefWorkday( boolean bDefWorkday)
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.DEF_WORKDAY.def.getAttrID());
		attr.set( bDefWorkday);
		attr.setDefault( false);
	}

	public boolean isDefaultWeekend()
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID());
		return attr.getBoolean();
	}
	
	public void setDefWeekend( boolean bDefWeekend)
	{
		DA_Boolean attr = ( DA_Boolean) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.DEF_WEEKENDS.def.getAttrID());
		attr.set( bDefWeekend);
		attr.setDefault( false);
	}

	public Date getValidFrom()
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM.def.getAttrID());
		return attr.getDate();
	}

	public void setValidFrom( Date date)
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM.def.getAttrID());
		attr.set( date);
		attr.setDefault( false);
	}

	public Date getValidTo()
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO.def.getAttrID());
		return attr.getDate();
	}

	public void setValidTo( Date date)
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO.def.getAttrID());
		attr.set( date);
		attr.setDefault( false);
	}

	public Date getValidFromWeekend()
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM_WEEKEND.def.getAttrID());
		return attr.getDate();
	}

	public void setValidFromWeekend( Date date)
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_FROM_WEEKEND.def.getAttrID());
		attr.set( date);
		attr.setDefault( false);
	}

	public Date getValidToWeekend()
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO_WEEKEND.def.getAttrID());
		return attr.getDate();
	}

	public void setValidToWeekend( Date date)
	{
		DA_Date attr = ( DA_Date) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.VALID_TO_WEEKEND.def.getAttrID());
		attr.set( date);
		attr.setDefault( false);
	}
	
	/**
	 * Returns the stored attribute for the given constant without a cast, leaving the type check
	 * to the caller.
	 */
	public DA_DaishoAttr getAttr( DO_Presence_Type.E_DaishoPresenceAttr attr)
    {
    	return attrList.get( attr.def.getAttrID());
    }
    
    /**
     * The slot comes from the attribute's own type id, not from the caller, so an attribute always
     * lands under its own id; the default flag is then cleared.
     */
    public void setAttr( DA_DaishoAttr attr)
    {
    	attrList.set( attr.getAttrType().getAttrID(), attr);
    	attr.setDefault( false);
    }

	/**
	 * Sets both descriptions empty, both flags false, and both ranges from now to
	 * DT_Utils.MAX_DATE. Each setter clears the default flag, so after this call all eight
	 * attributes count as set. Day presences are left alone.
	 */
	protected void setDefaultValues()
	{
		setPrivDesc( "");
		setPublicDesc( "");
		setDefWorkday( false);
		setDefWeekend( false);
		// One calendar reading serves both start dates, so the workday and weekend ranges begin at
		// the same instant.
		GregorianCalendar dt = new GregorianCalendar();
		setValidFrom( new Date( dt.getTimeInMillis()));
		setValidTo( DT_Utils.MAX_DATE);
		setValidFromWeekend( new Date( dt.getTimeInMillis()));
		setValidToWeekend( DT_Utils.MAX_DATE);
	}

	/**
	 * Copies the related objects into a new list sized to match, casting each one; a related
	 * object that is not a DO_DayPresence throws ClassCastException. Changes to the returned list
	 * do not reach the attribute.
	 */
	public List< DO_DayPresence> getDayPresences()
	{
		DA_RelatedList attr = ( DA_RelatedList) attrList.get( DO_Presence_Type.E_DaishoPresenceAttr.DAY_PRESENCES.def.getAttrID());
		List< DO_DaishoObject> list = attr.getObjects();
		List< DO_DayPresence> ret = new ArrayList< DO_DayPresence>( list.size());
		for ( DO_DaishoObject obj: list)
		{
			ret.add( ( DO_DayPresence) obj);
		}
		return ret;
	}

	public String toString()
	{
		// The text starts with a newline, then shows the public description with the private one
		// in parentheses, then the workday block and the weekend block; a null value prints as
		// null.
		String out = "\n";
		
		out += getPublicDesc() + " (" + getPrivDesc() + ")\n";
		
		out += "WORK DAY DETAILS:\n";
		
		out += "DEFAULT? " + isDefaultWorkday() +
			"\n";
		out += "VALID FROM: " + getValidFrom() +
			"\n";
		out += "VALID TO: " + getValidTo() +
			"\n";

		out += "\nWEEK END DETAILS:\n";
		
		out += "DEFAULT? " + isDefaultWeekend() +
			"\n";
		out += "VALID FROM: " + getValidFromWeekend() +
			"\n";
		out += "VALID TO: " + getValidToWeekend() +
			"\n";
		
		return out;
	}
}
