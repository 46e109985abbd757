/*
 * Menu item for contact sync: a push button that runs the contacts sync command, labelled from the
 * message bundle, and shown only while the contact sync source is enabled.
 */
package com.miberex.daisho.sync.funambol.menus;

import com.miberex.daisho.sync.funambol.prefs.SyncSourceConfig;
import com.miberex.daisho.sync.funambol.prefs.SyncSourcePreferences;

import org.eclipse.ui.services.IServiceLocator;

/**
 * Contact sync entry in the main 'Synchronise' menu
 */
public class ContactSyncContributionItem extends SyncContributionItem {
	private static final String LABEL = Messages
			.getString("ContactSyncContributionItem.0"); //$NON-NLS-1$

	private static final String ID = "com.miberex.daisho.sync.funambol.daishosync.contacts"; //$NON-NLS-1$

	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final SyncSourceConfig config = SyncSourcePreferences
			.getInstance().getContactConfig();

	public ContactSyncContributionItem(IServiceLocator serviceLocator) {
		super(serviceLocator, LABEL, ID, config);
	}
}
