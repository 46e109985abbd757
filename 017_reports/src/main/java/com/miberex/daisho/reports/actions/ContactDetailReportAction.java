/*
 * Contact detail report action that passes two display flags to the report along with the contact
 * filter.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.daisho.reports.ReportGenerator;
import com.miberex.daisho.reports.core.ReportLocationID;

import java.util.HashMap;

public class ContactDetailReportAction extends BasicReportAction {
	public static final String REPORT_LOCATION = ReportLocationID.CONTACT_DETAIL;

	public ContactDetailReportAction() {
		super(REPORT_LOCATION);
	}

	/**
	 * The flags are sent as the strings "true" or "false" under SHOW_ACTIONS and SHOW_HISTORY.
	 */
	public void run(FilterExpr filter, boolean showActions, boolean showHistory,
			ReportGenerator.ReportType type) {
		HashMap<E_ReportArgs, String> args = new HashMap<E_ReportArgs, String>();
		args.put(E_ReportArgs.SHOW_ACTIONS, String.valueOf(showActions));
		args.put(E_ReportArgs.SHOW_HISTORY, String.valueOf(showHistory));
		run(filter, args, type);
	}
}
