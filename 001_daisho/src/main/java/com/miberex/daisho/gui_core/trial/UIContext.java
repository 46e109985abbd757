/*
 * Lists the application's UI contexts and gives each one a string identifier through getId. Each
 * constant takes its id from the private nested ID class. The constants are grouped by area:
 * email, project, calendar, contacts, dashboard, reporting and the core context.
 */
package com.miberex.daisho.gui_core.trial;

public enum UIContext {
	//Email
	EMAIL_LIST (ID.EMAIL_LIST),
	/**
	 * The identifiers follow the pattern com.miberex.daisho.contexts.<area>.<name>, with the area
	 * matching the constant's group.
	 */
	EMAIL_LABELS (ID.EMAIL_LABELS),
	EMAIL_FILTERS (ID.EMAIL_FILTERS),
	EMAIL_DETAILS (ID.EMAIL_DETAILS),
	
	//Project
	PROJECT_TREE (ID.PROJECT_TREE),
	PROJECT_ACTIONS (ID.PROJECT_ACTIONS),
	PROJECT_HISTORY (ID.PROJECT_HISTORY),
	
	//Calendar
	CALENDAR_WEEK(ID.CALENDAR_WEEK),
	CALENDAR_ACTIONS(ID.CALENDAR_ACTIONS),
	CALENDAR_PLANNING(ID.CALENDAR_PLANNING),
	
	//Contacts
	CONTACT_DETAIL (ID.CONTACT_DETAIL),
	CONTACT_RADAR (ID.CONTACT_RADAR),
	CONTACT_LIST (ID.CONTACT_LIST),
	CONTACT_ACTIONS(ID.CONTACT_ACTIONS),
	CONTACT_HISTORY(ID.CONTACT_HISTORY),
	
	//Dashboard
	DASHBOARD_NOTES (ID.DASHBOARD_NOTES),
	DASHBOARD_CONTACT(ID.DASHBOARD_CONTACT),
	DASHBOARD_EVENTS(ID.DASHBOARD_EVENTS),
	DASHBOARD_CALENDAR(ID.DASHBOARD_CALENDAR),
	
	//Reporting
	REPORT_CALENDAR(ID.REPORT_CALENDAR),
	REPORT_CONTACT(ID.REPORT_CONTACT),
	REPORT_PROJECTS(ID.REPORT_PROJECTS),
	REPORT_PREVIEW(ID.REPORT_PREVIEW),

	//Core functionality
	CONTEXT (ID.CONTEXT);

	/**
	 * Fixed when the constant is constructed; it is the only state a constant carries.
	 */
	private final String id;
	
	UIContext(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the full identifier, for example "com.miberex.daisho.contexts.contact.radar" for
	 * CONTACT_RADAR.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Holds the identifier strings apart from the enum so the constant declarations can name them;
	 * because it is private and nested, only UIContext sees them.
	 */
	private static class ID {
		//Email
		public static final String EMAIL_LIST = "com.miberex.daisho.contexts.email.emailList"; //$NON-NLS-1$
		public static final String EMAIL_LABELS = "com.miberex.daisho.contexts.email.emailLabel"; //$NON-NLS-1$
		public static final String EMAIL_FILTERS = "com.miberex.daisho.contexts.email.emailFilter"; //$NON-NLS-1$
		public static final String EMAIL_DETAILS = "com.miberex.daisho.contexts.email.emailDetail"; //$NON-NLS-1$
		
		//Calendar
		public static final String CALENDAR_WEEK = "com.miberex.daisho.contexts.calendar.calendarGUI"; //$NON-NLS-1$
		/**
		 * Calendar, project and contact each have an actionTable id, and the area segment is what
		 * tells them apart.
		 */
		public static final String CALENDAR_ACTIONS = "com.miberex.daisho.contexts.calendar.actionTable"; //$NON-NLS-1$
		public static final String CALENDAR_PLANNING = "com.miberex.daisho.contexts.calendar.planning"; //$NON-NLS-1$
		
		//Project
		public static final String PROJECT_TREE = "com.miberex.daisho.contexts.project.treeView"; //$NON-NLS-1$
		public static final String PROJECT_ACTIONS = "com.miberex.daisho.contexts.project.actionTable"; //$NON-NLS-1$
		public static final String PROJECT_HISTORY = "com.miberex.daisho.contexts.project.historyTable"; //$NON-NLS-1$
		
		//Dashboard
		public static final String DASHBOARD_NOTES = "com.miberex.daisho.contexts.dashboard.quickNotes"; //$NON-NLS-1$
		public static final String DASHBOARD_CONTACT = "com.miberex.daisho.contexts.dashboard.quickContacts"; //$NON-NLS-1$
		public static final String DASHBOARD_EVENTS = "com.miberex.daisho.contexts.dashboard.quickEvents"; //$NON-NLS-1$
		public static final String DASHBOARD_CALENDAR = "com.miberex.daisho.contexts.dashboard.quickCalendar"; //$NON-NLS-1$
		
		//Contacts
		public static final String CONTACT_DETAIL = "com.miberex.daisho.contexts.contact.detailView"; //$NON-NLS-1$
		public static final String CONTACT_RADAR = "com.miberex.daisho.contexts.contact.radar"; //$NON-NLS-1$
		public static final String CONTACT_LIST = "com.miberex.daisho.contexts.contact.listView"; //$NON-NLS-1$
		public static final String CONTACT_ACTIONS = "com.miberex.daisho.contexts.contact.actionTable"; //$NON-NLS-1$
		public static final String CONTACT_HISTORY = "com.miberex.daisho.contexts.contact.historyTable"; //$NON-NLS-1$
		
		//Reporting
		public static final String REPORT_CALENDAR = "com.miberex.daisho.contexts.reporting.calendarReport"; //$NON-NLS-1$
		public static final String REPORT_CONTACT = "com.miberex.daisho.contexts.reporting.contactReport"; //$NON-NLS-1$
		public static final String REPORT_PROJECTS = "com.miberex.daisho.contexts.reporting.projectReport"; //$NON-NLS-1$
		public static final String REPORT_PREVIEW = "com.miberex.daisho.contexts.reporting.reportPreview"; //$NON-NLS-1$

		//Core
		public static final String CONTEXT = "com.miberex.daisho.contexts.gui.daishoContext"; //$NON-NLS-1$

	}

}
