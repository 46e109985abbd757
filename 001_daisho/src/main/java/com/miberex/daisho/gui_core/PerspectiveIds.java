/*
 * Collects the string IDs of the workbench perspectives as shared constants. Code that opens or
 * switches perspectives can refer to a single definition, so each value must match the ID the
 * perspective is declared with.
 */
package com.miberex.daisho.gui_core;

public class PerspectiveIds {
	public static final String GOAL_PERSPECTIVE ="com.miberex.daisho.cal.goals.GoalPerspective";
	public static final String CALENDAR_PERSPECTIVE ="com.miberex.daisho.cal.gui.Cal_Perspective";
	public static final String CONTACTS_PERSPECTIVE ="com.miberex.daisho.contacts.gui.Contacts_Perspective";
	public static final String REPORTS_PERSPECTIVE = "com.miberex.daisho.reports.gui.ReportingPerspective";
	public static final String EMAIL_PERSPECTIVE = "com.miberex.daisho.email.gui.Email_Perspective";
	public static final String DASHBOARD_PERSPECTIVE = "com.miberex.daisho.dashboard.DashboardPerspective";
	public static final String PLANNING_PERSPECTIVE = "com.miberex.daisho.cal.gui.PlanningPerspective";
}
