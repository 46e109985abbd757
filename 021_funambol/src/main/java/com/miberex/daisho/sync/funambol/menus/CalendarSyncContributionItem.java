/*
 * Menu item for calendar sync: a push button that runs the calendar sync command, labelled from
 * the message bundle, and shown only while the calendar sync source is enabled.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.eclipse.ui.services.IServiceLocator;

/**
 * Calendar sync entry in the main 'Synchronise' menu
 */
public class CalendarSyncContributionItem extends SyncContributionItem {
	private static final String LABEL = Messages
			.getString("CalendarSyncContributionItem.0"); //$NON-NLS-1$

	private static final String ID = "com.miberex.daisho.sync.funambol.daishosync.calendar"; //$NON-NLS-1$

	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences
			.getInstance().getCalendarConfig();

	public CalendarSyncContributionItem(IServiceLocator serviceLocator) {
		super(serviceLocator, LABEL, ID, config);
	}
}
