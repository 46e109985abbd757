/*
 * Menu item for note sync: a push button that runs the notes sync command, labelled from the
 * message bundle, and shown only while the note sync source is enabled.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.eclipse.ui.services.IServiceLocator;

/**
 * Note sync entry in the main 'Synchronise' menu
 */
public class NoteSyncContributionItem extends SyncContributionItem {
	private static final String LABEL = Messages
			.getString("NoteSyncContributionItem.0"); //$NON-NLS-1$

	private static final String ID = "com.miberex.daisho.sync.funambol.daishosync.notes"; //$NON-NLS-1$

	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences
			.getInstance().getNoteConfig();

	public NoteSyncContributionItem(IServiceLocator serviceLocator) {
		super(serviceLocator, LABEL, ID, config);
	}


}
