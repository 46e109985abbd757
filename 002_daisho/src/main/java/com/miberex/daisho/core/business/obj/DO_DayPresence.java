/*
 * Holds one day-presence record: a date attribute and a foreign key to a DO_Presence, both read
 * and written by the IDs in DO_DayPresence_Type's attribute enum. Setters change the attribute and
 * clear its default flag. setDefaultValues fills the date with the current time, while the
 * constructor itself sets no values.
 */
package com.miberex.daisho.core.business.obj;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Date;
import com.miberex.daisho.core.attributes.DA_ForeignKey;

import java.sql.Date;
import java.util.GregorianCalendar;

public class DO_DayPresence extends DO_DaishoObject {

	public DO_DayPresence(DO_DaishoObjectType objectType) {
		super(objectType);
	}

	// getters
	public Date getDate() {
		DA_Date attr = (DA_Date) this.attrList
				.get(DO_DayPresence_Type.E_DaishoDayPresenceAttr.DATE.def
						.getAttrID());
		return attr.getDate();
	}

	// setters
	public void setDate(Date date) {
		DA_Date attr = (DA_Date) this.attrList
				.get(DO_DayPresence_Type.E_DaishoDayPresenceAttr.DATE.def
						.getAttrID());
		// As in the other setters, the attribute is changed in place, stored back under its ID,
		// and then has its default flag cleared.
		attr.set(date);
		this.attrList
				.set(DO_DayPresence_Type.E_DaishoDayPresenceAttr.DATE.def
						.getAttrID(), attr);
		attr.setDefault(false);
	}

	public DO_Presence getPresence() {
		return (DO_Presence) ((DA_ForeignKey) this.attrList
				.get(DO_DayPresence_Type.E_DaishoDayPresenceAttr.PRESENCE.def
						.getAttrID())).getObj();
	}

	public void setPresence(DO_Presence presence) {
		DA_ForeignKey attr = (DA_ForeignKey) this.attrList
				.get(DO_DayPresence_Type.E_DaishoDayPresenceAttr.PRESENCE.def
						.getAttrID());
		// Only the presence's primary key is stored; a null presence throws NullPointerException
		// here before anything changes.
		attr.set(presence.getPrimaryKey());
		attr.setDefault(false);
	}
	
	public DA_DaishoAttr getAttr(
			DO_DayPresence_Type.E_DaishoDayPresenceAttr attr) {
		return this.attrList.get(attr.def.getAttrID());
	}

	public void setAttr(DA_DaishoAttr attr) {
		// The slot comes from the attribute's own definition, so this replaces whatever attribute
		// held that ID.
		this.attrList.set(attr.getAttrType().getAttrID(), attr);
		attr.setDefault(false);
	}

	@Override
	protected void setDefaultValues() {
		// A new GregorianCalendar holds the current instant, so the date becomes now, converted to
		// java.sql.Date through its milliseconds.
		GregorianCalendar dt = new GregorianCalendar();
		this.setDate(new Date(dt.getTimeInMillis()));
	}

	public DO_Presence getPresenceRefresh() {
		// Same lookup as getPresence, but resolved through getObjRefresh instead of getObj.
		return (DO_Presence) ((DA_ForeignKey) this.attrList
				.get(DO_DayPresence_Type.E_DaishoDayPresenceAttr.PRESENCE.def
						.getAttrID())).getObjRefresh();
	}


}
