/*
 * Hides null rows and, once showDeletedEmails(false) has been called, emails whose isDeleted() is
 * true. Every other non-null email is shown, because the flag starts as true.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.gui.tables.content.IContentProviderFilter;

public class DeletedEmailFilter implements IContentProviderFilter {

	private boolean showDeletedEmails = true;
	
	public void showDeletedEmails(boolean show) {
		this.showDeletedEmails = show;
	}
	
	@Override
	public boolean showObject(Object object) {
		if (object != null) {
			// Any row object that is not a DO_Mail throws ClassCastException here.
			DO_Mail email = (DO_Mail) object;
			if (showDeletedEmails == false && email.isDeleted() == true) {
				return false;
			}
			return true;
		}
		return false;
	}

}
