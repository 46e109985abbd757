/*
 * Lists each help topic as an enum constant holding a label, a tool tip and a workbench help
 * context ID. HelpAction reads the tool tip and the ID from a constant to build its action. The
 * IDs are built in the nested HelpContextConstants class from a shared prefix plus an area
 * segment. Each constant reads HelpAction.DEFAULT_NAME and DEFAULT_TOOL_TIP, which are computed at
 * run time, so the first use of this enum initializes HelpAction, which loads its message bundle
 * and plugin image.
 */
package com.miberex.daisho.gui_core.help;

public enum HelpContext
{
	/**
	 * Every constant passes the same default label and tool tip, so the constants differ only in
	 * their context ID.
	 */
	EMAIL_LIST(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.EMAIL_LIST),
	EMAIL_LABELS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.EMAIL_LABELS),
	EMAIL_FILTERS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.EMAIL_FILTERS),
	EMAIL_DETAILS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.EMAIL_DETAILS),

	/**
	 * The project IDs use the same "cal." segment as the calendar IDs.
	 */
	PROJECT_TREE(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.PROJECT_TREE),
	PROJECT_ACTIONS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.PROJECT_ACTIONS),
	PROJECT_HISTORY(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.PROJECT_HISTORY),

	CALENDAR_WEEK(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CALENDAR_WEEK),
	CALENDAR_ACTIONS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CALENDAR_ACTIONS),
	CALENDAR_PLANNING(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CALENDAR_PLANNING),

	CONTACT_DETAIL(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTACT_DETAIL),
	CONTACT_RADAR(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTACT_RADAR),
	CONTACT_LIST(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTACT_LIST),
	CONTACT_ACTIONS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTACT_ACTIONS),
	CONTACT_HISTORY(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTACT_HISTORY),

	DASHBOARD_NOTES(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.DASHBOARD_NOTES),
	DASHBOARD_CONTACT(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.DASHBOARD_CONTACT),
	DASHBOARD_EVENTS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.DASHBOARD_EVENTS),
	DASHBOARD_CALENDAR(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.DASHBOARD_CALENDAR),

	REPORT_CALENDAR(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.REPORT_CALENDAR),
	REPORT_CONTACT(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP, 
			HelpContextConstants.REPORT_CONTACT),
	REPORT_PROJECTS(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.REPORT_PROJECTS),
	REPORT_PREVIEW(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.REPORT_PREVIEW),

	/**
	 * General context help, with ID "com.miberex.daisho.gui_core.context", outside the area
	 * segments above.
	 */
	CONTEXT(
			HelpAction.DEFAULT_NAME,
			HelpAction.DEFAULT_TOOL_TIP,
			HelpContextConstants.CONTEXT);

	/**
	 * Each ID joins PREFIX, an area segment ending in a dot, and a topic name.
	 */
	public class HelpContextConstants
	{
		/**
		 * Example: PREFIX + "email." + "emailList" gives
		 * "com.miberex.daisho.email.emailList".
		 */
		public static final String PREFIX = "com.miberex.daisho.";

		// Email Help
		private static final String EMAIL = PREFIX + "email.";

		/**
		 * Email IDs, for example "com.miberex.daisho.email.emailList".
		 */
		public static final String EMAIL_LIST = EMAIL + "emailList";
		public static final String EMAIL_LABELS = EMAIL + "emailLabels";
		public static final String EMAIL_FILTERS = EMAIL + "emailFilters";
		/**
		 * The topic part is "emailDetail", so the full ID is
		 * "com.miberex.daisho.email.emailDetail".
		 */
		public static final String EMAIL_DETAILS = EMAIL + "emailDetail";

		// Project Help

		private static final String PROJECTS = PREFIX + "cal.";

		/**
		 * PROJECTS equals CALENDAR ("com.miberex.daisho.cal."), so PROJECT_ACTIONS gives
		 * "com.miberex.daisho.cal.actionList", the same ID as CALENDAR_ACTIONS.
		 */
		public static final String PROJECT_TREE = PROJECTS + "projectTree";
		public static final String PROJECT_ACTIONS = PROJECTS + "actionList";
		/**
		 * Gives "com.miberex.daisho.cal.contactHistory", the same ID as CONTACT_HISTORY, so both
		 * actions open the same topic.
		 */
		public static final String PROJECT_HISTORY = PROJECTS	+ "contactHistory";

		// Calendar Help

		private static final String CALENDAR = PREFIX + "cal.";

		public static final String CALENDAR_WEEK = CALENDAR + "week";
		public static final String CALENDAR_ACTIONS = CALENDAR + "actionList";
		public static final String CALENDAR_PLANNING = CALENDAR	+ "planning";

		// Contact Manager
		private static final String CM = PREFIX + "contacts.";

		/**
		 * Contact IDs use the "contacts." segment, for example
		 * "com.miberex.daisho.contacts.contactDetail".
		 */
		public static final String CONTACT_DETAIL = CM + "contactDetail";
		public static final String CONTACT_RADAR = CM + "contactRadar";
		public static final String CONTACT_LIST = CM + "contactList";
		/**
		 * These two use PROJECTS, not CM, which gives "com.miberex.daisho.cal.contactActions" and
		 * "com.miberex.daisho.cal.contactHistory".
		 */
		public static final String CONTACT_ACTIONS = PROJECTS + "contactActions";
		public static final String CONTACT_HISTORY = PROJECTS + "contactHistory";

		// Quick Panel
		private static final String QUICK = PREFIX + "dashboard.";
		/**
		 * Dashboard IDs, for example "com.miberex.daisho.dashboard.quickNotes".
		 */
		public static final String DASHBOARD_NOTES = QUICK + "quickNotes";
		public static final String DASHBOARD_CONTACT = QUICK + "quickContact";
		public static final String DASHBOARD_EVENTS = QUICK + "quickEvents";
		public static final String DASHBOARD_CALENDAR = QUICK + "quickCalendar";

		// Reports
		private static final String REPORTS = PREFIX + "reports.";

		public static final String REPORT_CALENDAR = REPORTS + "calendarReport";
		public static final String REPORT_CONTACT = REPORTS + "contactReport";
		public static final String REPORT_PROJECTS = REPORTS + "projectReport";
		public static final String REPORT_PREVIEW = REPORTS + "reportPreview";
		
		// Context
		public static final String CONTEXT = PREFIX + "gui_core.context";
	}
	
	/**
	 * HelpAction never reads this label; it always uses DEFAULT_NAME instead.
	 */
	private final String name;
	private final String toolTip;
	/**
	 * Passed to the workbench help system to choose the topic shown.
	 */
	private final String contextId;

	private HelpContext(String name, String tooltip, String contextId)
	{
		this.name = name;
		this.toolTip = tooltip;
		this.contextId = contextId;
	}

	/**
	 * For every constant this is HelpAction.DEFAULT_NAME.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * The same for all constants; HelpAction sets it as the action's tool tip.
	 */
	public String getToolTip()
	{
		return toolTip;
	}

	public String getContextId()
	{
		return contextId;
	}
}
