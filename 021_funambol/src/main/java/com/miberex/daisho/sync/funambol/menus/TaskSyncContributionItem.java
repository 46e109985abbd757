/*
 * Menu item for task sync: a push button that runs the tasks sync command, labelled from the
 * message bundle, and shown only while the task sync source is enabled.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.eclipse.ui.services.IServiceLocator;

/**
 * Task sync entry in the main 'Synchronise' menu
 */
public class TaskSyncContributionItem extends SyncContributionItem {
	private static final String LABEL = Messages
			.getString("TaskSyncContributionItem.0"); //$NON-NLS-1$

	private static final String ID = "com.miberex.daisho.sync.funambol.daishosync.tasks"; //$NON-NLS-1$

	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences
			.getInstance().getTaskConfig();

	public TaskSyncContributionItem(IServiceLocator serviceLocator) {
		super(serviceLocator, LABEL, ID, config);
	}
}
