/*
 * Typed accessors for a contact-history record whose values live in the inherited attrList, each
 * looked up by an attribute ID from DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr and cast
 * to its attribute class. Setters write the value and then call setDefault(false) on that
 * attribute. Foreign keys are set as primary keys, while most getters return the referenced
 * object. The start date drives derived values: the duration runs from start to end, setting a
 * duration rewrites the end date, and store fills a missing end date from the start before the
 * inherited store runs. One setContext overload also stores the record at once through
 * DH_ContactsHistory_Handler.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DO_ContactsHistory extends DO_DaishoObject {
	public DO_ContactsHistory() {
		this(DO_ContactsHistory_Type.getInstance());
	}

	/**
	 * setDefaultValues is called after super(type); in this class it is empty, so no attribute is
	 * changed here.
	 */
	public DO_ContactsHistory(DO_DaishoObjectType type) {
		super(type);
		setDefaultValues();
	}

	@Override
	protected void setDefaultValues() {
	}

	/**
	 * Returns the contact referenced by the CONTACT foreign key, cast to DO_Contact; a key written
	 * through setContactPK is read back here as an object.
	 */
	public DO_Contact getContact() {
		return (DO_Contact) ((DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID()))
				.getObj();
	}

	public void setContactPK(PrimaryKey pk) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.CONTACT.def.getAttrID());

		attr.set(pk);
		attr.setDefault(false);
	}

	/**
	 * A null contact stores a null primary key rather than skipping the update, so the key is
	 * cleared and the attribute is still marked as not default.
	 */
	public void setContact(DO_Contact contact) {
		if (contact != null)
			setContactPK(contact.getPrimaryKey());
		else
			setContactPK(null);
	}

	public DO_Goal getGoal() {
		return (DO_Goal) ((DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.GOAL.def.getAttrID()))
				.getObj();
	}

	public DO_Context getContext() {
		return (DO_Context) ((DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.CONTEXT.def.getAttrID()))
				.getObj();
	}

	/**
	 * Only reachable through setGoal, unlike setContactPK, which is public.
	 */
	private void setGoalPK(PrimaryKey pk) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.GOAL.def.getAttrID());

		attr.set(pk);
		attr.setDefault(false);
	}

	public void setGoal(DO_Goal goal) {
		if (goal != null)
			setGoalPK(goal.getPrimaryKey());
		else
			setGoalPK(null);
	}

	/**
	 * Stores the raw key only; the overload taking a DO_Context also persists the record.
	 */
	public void setContext(PrimaryKey context) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.CONTEXT.def.getAttrID());
		attr.set(context);
		attr.setDefault(false);
	}

	public DO_Action getAction() {
		return (DO_Action) ((DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.ACTION.def.getAttrID()))
				.getObj();
	}

	public void setAction(PrimaryKey pkAction) {
		DA_ForeignKey attr = (DA_ForeignKey) attrList
				.get(E_DaishoContactsHistoryAttr.ACTION.def.getAttrID());

		attr.set(pkAction);
		attr.setDefault(false);
	}

	public String getContactType() {
		return ((DA_CodestableFix) attrList
				.get(E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID()))
				.getValue();
	}

	/**
	 * Converts the stored codestable key, not the value returned by getContactType; a null or
	 * empty key yields null instead of reaching convert.
	 */
	public E_Contact_History_Type getContactTypeEnum() {
		String key = ((DA_CodestableFix) attrList
				.get(E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID()))
				.getKey();
		if (key != null && !key.equals(""))
			return E_Contact_History_Type.convert(key);
		return null;
	}

	/**
	 * The code is stored as its decimal string, so 3 is set as "3".
	 */
	public void setContactType(int contactType) {
		DA_CodestableFix attr = (DA_CodestableFix) attrList
				.get(E_DaishoContactsHistoryAttr.TYPECONTACT.def.getAttrID());
		attr.set(Integer.toString(contactType));
		attr.setDefault(false);
	}

	/**
	 * Returns a clone, so callers can change the calendar without altering the stored attribute;
	 * the start date must already be set, because clone is called on the stored object directly.
	 */
	public GregorianCalendar getStartDate() {
		return (GregorianCalendar) ((DA_DateTime) attrList
				.get(E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()))
				.getObj().clone();
	}

	public void setStartDate(GregorianCalendar date) {
		DA_DateTime attr = (DA_DateTime) attrList
				.get(E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID());
		attr.set(date);
		attr.setDefault(false);
	}

	public GregorianCalendar getEndDate() {
		return (GregorianCalendar) ((DA_DateTime) attrList
				.get(E_DaishoContactsHistoryAttr.ENDDATE.def.getAttrID()))
				.getObj().clone();
	}

	public void setEndDate(GregorianCalendar date) {
		DA_DateTime attr = (DA_DateTime) attrList
				.get(E_DaishoContactsHistoryAttr.ENDDATE.def.getAttrID());
		attr.set(date);
		attr.setDefault(false);
	}

	/**
	 * Both dates must be set, as each getter clones its stored calendar.
	 */
	public int getDuration() {
		return DT_Utils.calcDurationInMin(getStartDate(), getEndDate());
	}

	/**
	 * The end is derived from the start: a start of 10:00 with 90 minutes gives an end of 11:30,
	 * and a negative value puts the end before the start. The copy is made from a calendar
	 * getStartDate has already cloned, so the stored start is untouched.
	 */
	public void setDuration(int minutes) {
		GregorianCalendar newEnd = (GregorianCalendar) getStartDate().clone();
		newEnd.add(Calendar.MINUTE, minutes);
		setEndDate(newEnd);
	}

	public boolean isInbound() {
		return ((DA_Boolean) attrList
				.get(E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID()))
				.getBoolean();
	}

	public void setInbound(boolean inbound) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(E_DaishoContactsHistoryAttr.INBOUND.def.getAttrID());
		attr.set(inbound);
		attr.setDefault(false);
	}

	public String getTopic() {
		return ((DA_String) attrList
				.get(E_DaishoContactsHistoryAttr.TOPIC.def.getAttrID())).get();
	}

	public void setTopic(String value) {
		DA_String attr = (DA_String) attrList
				.get(E_DaishoContactsHistoryAttr.TOPIC.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}

	public String getNote() {
		return ((DA_String) attrList.get(E_DaishoContactsHistoryAttr.NOTE.def
				.getAttrID())).get();
	}

	public void setNote(String value) {
		DA_String attr = (DA_String) attrList
				.get(E_DaishoContactsHistoryAttr.NOTE.def.getAttrID());
		attr.set(value);
		attr.setDefault(false);
	}

	/**
	 * The raw attribute objects are checked instead of calling getStartDate and getEndDate, whose
	 * clone calls need a non-null value; the end then receives a clone of the start, so the two
	 * attributes do not share one calendar object.
	 */
	@Override
	protected void store() throws DaishoDB_Exception {
		// a missing end date defaults to the start date
		if (((DA_DateTime) attrList
				.get(E_DaishoContactsHistoryAttr.ENDDATE.def.getAttrID()))
				.getObj() == null)
			if (((DA_DateTime) attrList
					.get(E_DaishoContactsHistoryAttr.STARTDATE.def.getAttrID()))
					.getObj() != null)
				setEndDate(getStartDate());
		// The end date is filled in before the inherited store, so the saved record includes it.
		super.store();
	}

	public boolean isMyHistory() {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(E_DaishoContactsHistoryAttr.INCLUDE_MYSELF.def.getAttrID());
		return attr.getBoolean();
	}

	public void setMyHistory(boolean bPrivate) {
		DA_Boolean attr = (DA_Boolean) attrList
				.get(E_DaishoContactsHistoryAttr.INCLUDE_MYSELF.def.getAttrID());

		attr.set(bPrivate);
		attr.setDefault(false);
	}

	/**
	 * Sets the context key and stores the record through the handler, passing source along; a
	 * DaishoDB_Exception is only printed, so the caller cannot tell whether the store succeeded.
	 * oContext must not be null.
	 */
	public void setContext(DO_Context oContext, IObjectTypeListener source) {
		try {
			setContext(oContext.getPrimaryKey());
			DH_ContactsHistory_Handler.getInstance().store(this, source);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMailPK(PrimaryKey pMail){
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.EMAIL.def.getAttrID());
		attr.set(pMail);
		attr.setDefault(false);
	}
	
	/**
	 * Returns the key itself, not the referenced object as the other foreign-key getters do.
	 */
	public PrimaryKey getMailPK(){
		DA_ForeignKey attr = (DA_ForeignKey) attrList.get(DO_ContactsHistory_Type.E_DaishoContactsHistoryAttr.EMAIL.def.getAttrID());
		return attr.getKey();
	}

	public void setCreatedManually(boolean isCreatedManually) {
		DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoContactsHistoryAttr.CREATED_MANUALLY.def.getAttrID());
		attr.set(isCreatedManually);
		attr.setDefault(false);
	}
	
	public boolean isCreatedManually() {
		DA_Boolean attr = (DA_Boolean) attrList.get(E_DaishoContactsHistoryAttr.CREATED_MANUALLY.def.getAttrID());
		return attr.getBoolean();
	}

}
