/*
 * Gives static, typed get and set access to dashboard display options kept in the plugin's JFace
 * preference store: three active-context filters for notes, groups and actions, an overdue-events
 * flag, and a days-ahead count. Each method fetches the store from the activator on every call, so
 * nothing is cached here and a new value is seen by the next read.
 */
package com.miberex.daisho.dashboard.prefs;

import com.miberex.daisho.dashboard.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class DashboardPrefs {

	public static final String SHOW_NOTES     = "show.notes";
	public static final String SHOW_GROUPS    = "show.groups";
	public static final String SHOW_ACTIONS   = "show.actions";
	public static final String SHOW_OVERDUE   = "show.overdue";
	public static final String DAYS_IN_FUTURE = "days.in.future";
	
	static {
		// Runs once, when the class first loads, so the activator must already return its instance
		// by then.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// This sets only the default, so a saved value still wins: reads give 7 until another
		// count is stored.
		store.setDefault(DAYS_IN_FUTURE, 7);
	}
	
	/**
	 * No default is registered for the boolean keys, so each reads false until set.
	 */
	public static boolean getOnlyShowNotesForActiveContext() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		return store.getBoolean(SHOW_NOTES);
	}
	
	public static void setOnlyShowNotesForActiveContext(boolean show) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setValue(SHOW_NOTES, show);
	}
	
	public static boolean getOnlyShowGroupsForActiveContext() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		return store.getBoolean(SHOW_GROUPS);
	}
	
	public static void setOnlyShowGroupsForActiveContext(boolean show) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setValue(SHOW_GROUPS, show);
	}
	public static boolean getOnlyShowActionsForActiveContext() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		return store.getBoolean(SHOW_ACTIONS);
	}
	
	public static void setOnlyShowActionsForActiveContext(boolean show) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setValue(SHOW_ACTIONS, show);
	}
	
	public static boolean getShowOverdueEvents() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		return store.getBoolean(SHOW_OVERDUE);
	}
	
	public static void setShowOverdueEvents(boolean show) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setValue(SHOW_OVERDUE, show);
	}

	/**
	 * Any int is stored as given, with no range check.
	 */
	public static void setShowDaysInFuture(int selection) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setValue(DAYS_IN_FUTURE, selection);
	}
	
	public static int getShowDaysInFuture() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		return store.getInt(DAYS_IN_FUTURE);
	}
}
