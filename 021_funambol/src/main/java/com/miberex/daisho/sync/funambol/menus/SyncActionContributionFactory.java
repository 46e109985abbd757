/*
 * Fills the menu at the location given to the constructor. It adds one item per sync source in the
 * order contacts, calendar, tasks, notes, and each item's expression hides it while its source is
 * disabled. A separator and a checkbox for the sync wizard preference follow. The checkbox action
 * is created once and reused on later calls, while the four source items are rebuilt on each call
 * and the fields keep only the latest ones.
 */
package com.miberex.daisho.sync.funambol.menus;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class SyncActionContributionFactory extends
AbstractContributionFactory {

	private SyncWizardOption option = null;

	private NoteSyncContributionItem notes;
	private CalendarSyncContributionItem calendar;
	private ContactSyncContributionItem contacts;
	private TaskSyncContributionItem tasks;

	public SyncActionContributionFactory() {
		super("menu:com.miberex.daisho.sync.funambol.daishosync", null); //$NON-NLS-1$
	}

	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {
		contacts = new ContactSyncContributionItem(serviceLocator);
		additions.addContributionItem(contacts, contacts.getExpression());

		calendar = new CalendarSyncContributionItem(serviceLocator);
		additions.addContributionItem(calendar, calendar.getExpression());

		tasks = new TaskSyncContributionItem(serviceLocator);
		additions.addContributionItem(tasks, tasks.getExpression());

		notes = new NoteSyncContributionItem(serviceLocator);
		additions.addContributionItem(notes, notes.getExpression());

		// Add a separator to separate the use wizard option from the above.
		additions.addContributionItem(new Separator(), null);
		// Must run before the next line, because it fills the option field that the next line
		// wraps.
		getSyncWizardOption();
		IContributionItem syncWizardOption = new ActionContributionItem(option);
		// Passing null as the expression keeps the separator and this checkbox always visible.
		additions.addContributionItem(syncWizardOption, null);
	}

	/**
	 * Lazily create the Action for the syncWizardOption.
	 */
	private void getSyncWizardOption() {
		if (option == null) {
			option = new SyncWizardOption();
		}
	}
}
