/*
 * Lists the application's perspectives with their workbench IDs. Each one also has a netbook
 * variant whose ID is the standard ID followed by NETBOOK. WorkbenchUtils picks between the two
 * IDs by preference and maps either back to the enum by prefix.
 */
package com.miberex.daisho.gui_core;

public enum E_Perspective {

	DASHBOARD("com.miberex.daisho.dashboard.DashboardPerspective"), //$NON-NLS-1$
	EMAIL("com.miberex.daisho.email.gui.Email_Perspective"), //$NON-NLS-1$
	GOALS("com.miberex.daisho.cal.goals.GoalPerspective"), //$NON-NLS-1$
	CALENDAR("com.miberex.daisho.cal.gui.Cal_Perspective"), //$NON-NLS-1$
	PLANNING("com.miberex.daisho.cal.gui.PlanningPerspective"), //$NON-NLS-1$
	CONTACTS("com.miberex.daisho.contacts.gui.Contacts_Perspective"), //$NON-NLS-1$
	RADAR("com.miberex.daisho.contacts.gui.RadarPerspective"), //$NON-NLS-1$
	REPORTS("com.miberex.daisho.reports.gui.ReportingPerspective"); //$NON-NLS-1$
	
	public static final String NETBOOK =".netbook"; //$NON-NLS-1$
	
	public final String id;
	
	private E_Perspective(String id) {
		this.id= id;
	}
	
	public String getStandardId() {
		return this.id;
	}
	
	public String getNetbookId() {
		// E.g. DASHBOARD gives its standard ID followed by ".netbook".
		return this.id + NETBOOK;
	}
}
