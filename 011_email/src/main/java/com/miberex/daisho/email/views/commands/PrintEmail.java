/*
 * Email command that prints exactly one selected email through a pluggable print provider. The
 * default provider shows the email detail view through the workbench and asks that view to print.
 * The second constructor lets a different provider be supplied.
 */
package com.miberex.daisho.email.views.commands;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.WorkbenchException;

public class PrintEmail implements IEmailCommand {

	public static interface EmailPrintProvider {
		void print(DO_Mail email);
	}

	/**
	 * Looks up the detail view on every print, since an earlier view may have been closed.
	 */
	public static class DefaultEmailPrintProvider implements
			EmailPrintProvider {

		EmailDetailView detailView = null;

		public void print(final DO_Mail email) {
			// Clearing the field makes the null check below true every time, so the lookup runs on
			// each call.
			detailView = null;
			if (detailView == null) {
				try {
					detailView = (EmailDetailView) WorkbenchUtils.showView(
							E_Perspective.EMAIL, E_View.EMAIL_DETAIL);
				} catch (WorkbenchException e) {
				}
			}

			detailView.print(email);

		}
	}

	final EmailPrintProvider printProvider;

	public PrintEmail() {
		this(new DefaultEmailPrintProvider());
	}

	public PrintEmail(EmailPrintProvider printProvider) {
		this.printProvider = printProvider;
	}

	/**
	 * Only the first element is printed. isValidSelection accepts only lists of exactly one email.
	 */
	public void execute(List<DO_Mail> emails, Shell shell) {
		DO_Mail email = emails.get(0);
		printProvider.print(email);
	}

	/**
	 * True only for a one-element list, so an empty list or two emails give false.
	 */
	public boolean isValidSelection(List<DO_Mail> emails) {
		if (emails.size() == 1) {
			return true;
		} else {
			return false;
		}
	}
}
