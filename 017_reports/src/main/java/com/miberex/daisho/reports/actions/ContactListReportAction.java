/*
 * Contact list report with a localized label and no filter or extra arguments.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

public class ContactListReportAction extends BasicReportAction {
	public static final String REPORT_LOCATION = ReportLocationID.CONTACT_LIST;

	public ContactListReportAction() {
		super(REPORT_LOCATION);
		setText(Messages.getString("ContactListReportAction.0")); //$NON-NLS-1$
	}
}
