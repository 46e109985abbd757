/*
 * Gives tree labels from the element type: contacts show their full name, e-mail objects their
 * address, and any other element falls back to LabelProvider's default text.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels of the contact / e-mail address tree in SelectEmailsDialog.
 */
public class EmailSelectionLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof DO_Contact) {
			return ((DO_Contact) element).getFullName();
		}
		if (element instanceof DO_Email) {
			return ((DO_Email) element).getEmailAddress();
		}
		return super.getText(element);
	}
}
