/*
 * Gathers the string IDs of workbench views as constants, grouped under comments by perspective,
 * for any code that needs to name a view. Each value must match the ID the view is declared with.
 */
package com.miberex.daisho.gui_core;

public class ViewIDs {

	//Goals Perspective
	public static final String GOAL_LIST ="com.miberex.daisho.cal.goals.GoalList_View";
	/**
	 * The grouping follows the section headings, not packages, so this goals-section ID points
	 * into the calendar GUI package.
	 */
	public static final String GOAL_ACTIONS = "com.miberex.daisho.cal.gui.GoalActionListView";
	public static final String GOAL_HISTORY = "com.miberex.daisho.cal.goals.GoalHistoryView";

	//Calendar Perspective
	public static final String CALENDAR = "com.miberex.daisho.cal.gui.CalendarView";
	/**
	 * Unlike the other calendar IDs here, this one sits under the cal.planning package rather than
	 * cal.gui.
	 */
	public static final String PLANNING_VIEW = "com.miberex.daisho.cal.planning.Plan_View";
	public static final String ACTION_LIST = "com.miberex.daisho.cal.gui.CalendarListView";

	//Contacts Perspective
	public static final String CONTACT_DETAILS = "com.miberex.daisho.contacts.gui.ContactDetailView";
	public static final String CONTACT_LIST = "com.miberex.daisho.contacts.table.ContactTableView";
	/**
	 * The contacts section also names views from the calendar GUI package: this one and
	 * CONTACT_HISTORY.
	 */
	public static final String CONTACT_ACTIONS = "com.miberex.daisho.cal.gui.ContactCalendarListView";
	public static final String CONTACT_HISTORY = "com.miberex.daisho.cal.gui.ContactHistoryView";
	public static final String RADAR = "com.miberex.daisho.contacts.gui.ContactRadarView";
	public static final String CONTACT_GROUP = "com.miberex.daisho.contacts.gui.ContactGroupView";
	public static final String CONTACT_GROUP_TREEVIEW = "com.miberex.daisho.contacts.gui.ContactGroupTreeView";
	
	//Reports Perspective
	public static final String CALENDAR_REPORTS = "com.miberex.daisho.reports.views.CalendarReportView2";
	/**
	 * The reports IDs point into two packages: the three report views sit under reports.views,
	 * while the previewer sits under reports.gui.
	 */
	public static final String CONTACT_REPORTS = "com.miberex.daisho.reports.views.ContactReportViewNew";
	public static final String GOAL_REPORTS = "com.miberex.daisho.reports.views.GoalReportView";
	public static final String REPORT_PREVIEW = "com.miberex.daisho.reports.gui.ReportPreviewerView";
	
	//Email Perspective
	public static final String EMAIL_LIST = "com.miberex.daisho.email.views.emailListView.EmailListView";
	/**
	 * Each email ID names a class inside its own subpackage of email.views.
	 */
	public static final String EMAIL_DETAIL = "com.miberex.daisho.email.views.emailDetailView.EmailDetailView";
	public static final String EMAIL_LABELS = "com.miberex.daisho.email.views.labelView.LabelView";
	public static final String EMAIL_FILTERS = "com.miberex.daisho.email.views.filterTreeView.FilterTreeView";
	
	//Dashboard
	public static final String QuickNoteView = "com.miberex.daisho.dashboard.notes.QuickNoteView";
	
	/**
	 * This ID stands outside every section and points into the gui_core views package.
	 */
	public static final String CONTEXT_VIEW = "com.miberex.daisho.gui_core.views.ContextView";
}
