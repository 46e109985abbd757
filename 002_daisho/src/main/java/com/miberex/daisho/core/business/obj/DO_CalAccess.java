package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_AccessControlRights;
import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_Time;
import com.miberex.daisho.core.attributes.DaishoAccessControlRights;
import com.miberex.daisho.core.business.obj.DO_CalAccess_Type.E_DaishoCalAccessAttr;
import com.miberex.daisho.core.utils.PrimaryKey;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class represents one Access rule for a calendar
 */
public class DO_CalAccess extends DO_DaishoObject {

	/**
	 * Constructor
	 *
	 * @param objectType the object type of this object
	 */
	public DO_CalAccess(DO_DaishoObjectType objectType) {
		super(objectType);
		this.setDefaultValues();
	}

	/**
	 * method to get the contact to which this Access rule is applied
	 *
	 * @return DO_DaishoObject -- the contact to which this Access rule is
	 *         applied
	 */
	public DO_DaishoObject getContact() {
		return ((DA_ForeignKey) this.attrList
				.get(E_DaishoCalAccessAttr.CONTACT.def.getAttrID())).getObj();
	}

	/**
	 * method to set the contact to which this calander Access rule applies
	 *
	 * @param contact
	 *            -- the contact to which this calander Access rule applies
	 */
	public void setContact(DO_Contact contact) {
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList
				.get(E_DaishoCalAccessAttr.CONTACT.def.getAttrID());
		// Only the primary key is stored, so a null contact throws NullPointerException here.
		attr.set(contact.getPrimaryKey());
		attr.setDefault(false);
	}

	/**
	 * Method to get the contact key, which is associated with this DO_CalAccess
	 * object
	 * 
	 * @return key the contact key, which is associated with this DO_CalAccess
	 *         object
	 */
	public PrimaryKey getContactKey() {
		return ((DA_ForeignKey) this.attrList
				.get(E_DaishoCalAccessAttr.CONTACT.def.getAttrID())).getKey();
	}

	/**
	 * method to check if this access rule is allowed for a day denoted by an
	 * integer Returns true, if the specific day of week is allowed and false
	 * otherwise
	 *
	 * @param dayOfWeek
	 *            -- the day of week
	 */
	public boolean isAllowed(Integer dayOfWeek) {
		Integer attrID = this.getAttrID_ForDay(dayOfWeek);
		// Unknown day values map to -1, so any value outside Calendar.SUNDAY to Calendar.SATURDAY
		// (1 to 7) is reported as not allowed instead of failing.
		if ((attrID).intValue() > 0) {
			return ((DA_Boolean) this.attrList.get(attrID)).getBoolean();
		} else
			return false;
	}

	/**
	 * Method to get the attribute ID for a specific day value.
	 * 
	 * @param dayOfWeek
	 *            -- the day of week represented as an integer value of the
	 *            java.util.Calendar values.
	 * @return -- if the specific day of the week is valid, returns the value >
	 *         0, otherwise the value -1 is returned.
	 */
	private Integer getAttrID_ForDay(Integer dayOfWeek) {
		// The argument is unboxed for the switch, so a null day throws NullPointerException.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return E_DaishoCalAccessAttr.ALLOW_SUNDAY.def.getAttrID();
		case Calendar.MONDAY:
			return E_DaishoCalAccessAttr.ALLOW_MONDAY.def.getAttrID();
		case Calendar.TUESDAY:
			return E_DaishoCalAccessAttr.ALLOW_TUESDAY.def.getAttrID();
		case Calendar.WEDNESDAY:
			return E_DaishoCalAccessAttr.ALLOW_WEDNESDAY.def.getAttrID();
		case Calendar.THURSDAY:
			return E_DaishoCalAccessAttr.ALLOW_THURSDAY.def.getAttrID();
		case Calendar.FRIDAY:
			return E_DaishoCalAccessAttr.ALLOW_FRIDAY.def.getAttrID();
		case Calendar.SATURDAY:
			return E_DaishoCalAccessAttr.ALLOW_SATURDAY.def.getAttrID();
		default:
			// -1 matches no attribute ID, since all defined IDs are positive.
			return -1;
		}
	}

	/**
	 * method to set weather or not a specific day of week is allowed or
	 * forbidden
	 *
	 * @param dayOfWeek
	 *            -- the day of week represented as an integer value of the
	 *            java.util.Calendar class
	 * @param allowed
	 *            -- true, if the specific day of this access rule is allowed,
	 *            false otherwise
	 */
	public void allow(Integer dayOfWeek, boolean allowed) {
		Integer attrID = this.getAttrID_ForDay(dayOfWeek);
		// Unlike isAllowed, there is no check for -1 here, so an invalid day looks up ID -1 in the
		// attribute list.
		DA_Boolean attr = (DA_Boolean) this.attrList.get(attrID);
		attr.set(allowed);
		attr.setDefault(false);
	}

	/**
	 * Method to get the attribute ID of a start time of a day of week of this
	 * calendar access, represented by an integer value.
	 * 
	 * @param dayOfWeek
	 *            -- the day of week as an integer
	 * @return -- will return an integer value > 0, if the day is valid,
	 *         otherwise the int value -1 will be passed.
	 */
	private Integer getAttrID_ForStartTime(Integer dayOfWeek) {
		// Uses Calendar day constants, where Sunday is 1 and Saturday is 7.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return E_DaishoCalAccessAttr.SUN_FROM.def.getAttrID();
		case Calendar.MONDAY:
			return E_DaishoCalAccessAttr.MON_FROM.def.getAttrID();
		case Calendar.TUESDAY:
			return E_DaishoCalAccessAttr.TUE_FROM.def.getAttrID();
		case Calendar.WEDNESDAY:
			return E_DaishoCalAccessAttr.WED_FROM.def.getAttrID();
		case Calendar.THURSDAY:
			return E_DaishoCalAccessAttr.THU_FROM.def.getAttrID();
		case Calendar.FRIDAY:
			return E_DaishoCalAccessAttr.FRI_FROM.def.getAttrID();
		case Calendar.SATURDAY:
			return E_DaishoCalAccessAttr.SAT_FROM.def.getAttrID();
		default:
			return -1;
		}
	}

	/**
	 * Method to get the attribute ID of an end time of a day of week of this
	 * calendar access, represented by an integer value.
	 * 
	 * @param dayOfWeek
	 *            -- the day of week as an integer
	 * @return -- will return an integer value > 0, if the day is valid,
	 *         otherwise the int value -1 will be passed.
	 */
	private Integer getAttrID_ForEndTime(Integer dayOfWeek) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return E_DaishoCalAccessAttr.SUN_TO.def.getAttrID();
		case Calendar.MONDAY:
			return E_DaishoCalAccessAttr.MON_TO.def.getAttrID();
		case Calendar.TUESDAY:
			return E_DaishoCalAccessAttr.TUE_TO.def.getAttrID();
		case Calendar.WEDNESDAY:
			return E_DaishoCalAccessAttr.WED_TO.def.getAttrID();
		case Calendar.THURSDAY:
			return E_DaishoCalAccessAttr.THU_TO.def.getAttrID();
		case Calendar.FRIDAY:
			return E_DaishoCalAccessAttr.FRI_TO.def.getAttrID();
		case Calendar.SATURDAY:
			return E_DaishoCalAccessAttr.SAT_TO.def.getAttrID();
		default:
			return -1;
		}
	}

	/**
	 * Gets the start time of the accessible time slots of a specific day for an
	 * appointment.
	 * 
	 * @param dayOfWeek
	 *            -- the int value of the java.util.Calendar day of week
	 * @return GregorianCalendar startTime -- the start time of the accessible
	 *         time slots of the specific day
	 */
	public GregorianCalendar getStartTime(Integer dayOfWeek) {
		Integer attrID = this.getAttrID_ForStartTime(dayOfWeek);
		// An invalid day gives ID -1 and is looked up without a check, the same as in allow.
		DA_Time attr = (DA_Time) this.attrList.get(attrID);

		return attr.getGregorianCalender();
	}

	/**
	 * Gets the end time of the accessible time slots of a specific day for an
	 * appointment.
	 * 
	 * @param dayOfWeek
	 *            -- the int value of the java.util.Calendar day of week
	 * @return GregorianCalendar endTime -- the end time of the accessible time
	 *         slots of the specific day
	 */
	public GregorianCalendar getEndTime(Integer dayOfWeek) {
		Integer attrID = this.getAttrID_ForEndTime(dayOfWeek);
		// Same as getStartTime: an invalid day is looked up as ID -1 without a check.
		DA_Time attr = (DA_Time) this.attrList.get(attrID);

		return attr.getGregorianCalender();
	}

	/**
	 * Sets the start time of the accessible time slots of a specific day for an
	 * appointment.
	 * 
	 * @param dayOfWeek
	 *            -- the int value of the java.util.Calendar day of week
	 * @param startTime
	 *            -- the start time of the accessible time slots of the specific
	 *            day
	 */
	public void setStartTime(Integer dayOfWeek, GregorianCalendar startTime) {
		// Each day of the week has its own start time attribute, so setting one day leaves the
		// others unchanged.
		Integer attrID = this.getAttrID_ForStartTime(dayOfWeek);
		DA_Time attr = (DA_Time) this.attrList.get(attrID);

		attr.set(startTime);
		attr.setDefault(false);
	}

	/**
	 * Sets the end time of the accessible time slots of a specific day for an
	 * appointment.
	 * 
	 * @param dayOfWeek
	 *            -- the int value of the java.util.Calendar day of week
	 * @param startTime
	 *            -- the end time of the accessible time slots of the specific
	 *            day
	 */
	public void setEndTime(Integer dayOfWeek, GregorianCalendar startTime) {
		// The parameter is named startTime but is stored as the end time of the given day.
		Integer attrID = this.getAttrID_ForEndTime(dayOfWeek);
		DA_Time attr = (DA_Time) this.attrList.get(attrID);

		attr.set(startTime);
		attr.setDefault(false);
	}

	/**
	 * @see com.miberex.daisho.core.business.obj.DO_DaishoObject#setDefaultValues()
	 */
	@Override
	protected void setDefaultValues() {
	}

	/**
	 * method to get the access rights for the triggering user
	 *
	 * @return DaishoAccessControlRights -- the access rights for the
	 *         triggering user
	 */
	public DaishoAccessControlRights getAccessRights() {
		// The rights object is returned as held by the attribute.
		DA_AccessControlRights attr = (DA_AccessControlRights) this.attrList
				.get(E_DaishoCalAccessAttr.ACCESS.def.getAttrID());
		return attr.getRights();
	}

	/**
	 * method to set the access rights for the triggering user
	 *
	 * @param accessRights
	 *            -- the access rights for the triggering user
	 */
	public void setAccessRights(DaishoAccessControlRights accessRights) {
		DA_AccessControlRights attr = (DA_AccessControlRights) this.attrList
				.get(E_DaishoCalAccessAttr.ACCESS.def.getAttrID());
		attr.setRights(accessRights);
		attr.setDefault(false);
	}
}
