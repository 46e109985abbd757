/*
 * Maps each view the application opens to its workbench view ID. WorkbenchUtils passes getViewId
 * to the active page to show or find a view, and matches the active part's ID against these
 * values. Views have no netbook variant, so the same ID serves both perspective modes. Declaration
 * order matters only in that getCurrentView returns the first constant whose ID equals the active
 * view's ID, and a view missing here makes getCurrentView return null.
 */
package com.miberex.daisho.gui_core;

public enum E_View {
	GOAL_TREE("com.miberex.daisho.cal.goals.GoalList_View"), //$NON-NLS-1$
	GOAL_ACTIONS("com.miberex.daisho.cal.gui.GoalActionListView"), //$NON-NLS-1$
	GOAL_HISTORY("com.miberex.daisho.cal.goals.GoalHistoryView"), //$NON-NLS-1$
	CAL_WEEK_VIEW("com.miberex.daisho.cal.gui.CalendarView"), //$NON-NLS-1$
	CAL_ACTION_LIST("com.miberex.daisho.cal.gui.CalendarListView"), //$NON-NLS-1$
	PLANNING_VIEW("com.miberex.daisho.cal.planning.Plan_View"), //$NON-NLS-1$
	CONTACT_DETAILS("com.miberex.daisho.contacts.gui.ContactDetailView"), //$NON-NLS-1$
	CONTACT_LIST("com.miberex.daisho.contacts.table.ContactTableView"), //$NON-NLS-1$
	CONTACT_ACTIONS("com.miberex.daisho.cal.gui.ContactCalendarListView"), //$NON-NLS-1$
	CONTACT_HISTORY("com.miberex.daisho.cal.gui.ContactHistoryView"), //$NON-NLS-1$
	RADAR("com.miberex.daisho.contacts.gui.ContactRadarView"), //$NON-NLS-1$
	CONTACT_SEARCH("com.miberex.daisho.contacts.advancedSearch"),  //$NON-NLS-1$
	REPORT_CALENDAR("com.miberex.daisho.reports.views.CalendarReportView2"), //$NON-NLS-1$
	REPORT_CONTACT("com.miberex.daisho.reports.views.ContactReportViewNew"), //$NON-NLS-1$
	REPORT_GOAL("com.miberex.daisho.reports.views.GoalReportView"), //$NON-NLS-1$
	REPORT_PREVIEW("com.miberex.daisho.reports.views.ReportPreviewView"), //$NON-NLS-1$
	EMAIL_LIST("com.miberex.daisho.email.views.emailListView.EmailListView"), //$NON-NLS-1$
	EMAIL_DETAIL("com.miberex.daisho.email.views.emailDetailView.EmailDetailView"), //$NON-NLS-1$
	EMAIL_LABELS("com.miberex.daisho.email.views.labelView.LabelView"), //$NON-NLS-1$
	EMAIL_FILTERS("com.miberex.daisho.email.views.filterTreeView.FilterTreeView"), //$NON-NLS-1$
	EMAIL_FOLDER("com.miberex.daisho.views.email.foldertree"), //$NON-NLS-1$
	QUICK_NOTES("com.miberex.daisho.dashboard.notes.QuickNoteView"),  //$NON-NLS-1$
	QUICK_CONTACT("com.miberex.daisho.dashboard.contacts.QuickContactView"),  //$NON-NLS-1$
	QUICK_EVENTS("com.miberex.daisho.dashboard.events.QuickEvents"),  //$NON-NLS-1$
	QUICK_CALENDAR("com.miberex.daisho.dashboard.cal.QuickCalendarView"), //$NON-NLS-1$
	CONTEXT_VIEW("com.miberex.daisho.gui_core.views.ContextView"),  //$NON-NLS-1$
	NAVIGATION("com.miberex.daisho.gui_core.views.NavigationView"); //$NON-NLS-1$
	
	/**
	 * Public and final, so callers may read it directly; it holds the same value getViewId
	 * returns.
	 */
	public final String id;
	
	private E_View(String id) {
		this.id = id;
	}
	
	/**
	 * getCurrentView and the show and find methods in WorkbenchUtils all go through this value, so
	 * it must equal the ID the view is registered under exactly, with no prefix matching as for
	 * perspectives.
	 */
	public String getViewId() {
		return this.id;
	}

}
