/*
 * Goal list report with a localized label and no filter or extra arguments.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.core.ReportLocationID;

public class GoalListReportAction extends BasicReportAction {
	public static final String REPORT_LOCATION = ReportLocationID.GOAL_LIST;

	public GoalListReportAction() {
		super(REPORT_LOCATION);
		setText(Messages.getString("GoalListReportAction.0")); //$NON-NLS-1$
	}
}
