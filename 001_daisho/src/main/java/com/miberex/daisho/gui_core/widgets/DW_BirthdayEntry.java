/*
 * A date entry in the preferred date format that, after each store, asks the owning contact to
 * refresh its short birthday.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.swt.widgets.Composite;

public class DW_BirthdayEntry extends DW_EntryDate {

	private DO_Contact contact = null;
	
	public DW_BirthdayEntry(Composite parent, int style) throws InvalidDateFormat {
		super(parent, style, null, Core_Preferences.getInstance().getDateFormat());
	}

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		super.attachAttribute(attr);
		// Assumes the attribute belongs to a DO_Contact; any other owner makes this cast throw
		// ClassCastException.
		contact = (DO_Contact) attr.getDO_DaishoObject();
	}

	public void storeInAttr() {
		super.storeInAttr();
		// Before any attach, only the parent store runs.
		if(contact!=null) {
			contact.storeShortBirthday();
		}
	}

}
