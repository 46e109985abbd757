/*
 * A read-only string combo whose choices are copied once, in the constructor, from the greeting
 * list held by the ContactsPreferenceStore singleton.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DW_ComboString_Greeting extends DW_Combo_String {
	
	private ContactsPreferenceStore contactPrefs;

	public DW_ComboString_Greeting(Composite parent, int style) {
		super(parent, style | SWT.READ_ONLY);
		
		contactPrefs = ContactsPreferenceStore.getInstance();
		List<String> greetingList = contactPrefs.getGreetingList();
		// toArray copies the list, so later changes to the preference list do not appear here.
		viewer.setInput(greetingList.toArray());
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
