/*
 * Contributes a reports submenu that holds five report actions, split by separators into agenda,
 * contact and goal groups. The action instances are fields. The listener that runs each time the
 * menu is about to show therefore enables or disables the very items that were added, depending on
 * whether the current license is a full one.
 */
package com.miberex.daisho.reports.gui;

import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.reports.actions.AgendaNextWeekAction;
import com.miberex.daisho.reports.actions.AgendaThisWeekAction;
import com.miberex.daisho.reports.actions.AgendaTodayAction;
import com.miberex.daisho.reports.actions.ContactListReportAction;
import com.miberex.daisho.reports.actions.GoalListReportAction;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class ReportMenuContributionFactory extends
	ExtensionContributionFactory {
	
	private final AgendaTodayAction agendaToday = new AgendaTodayAction();
	private final AgendaThisWeekAction agendaThisWeek = new AgendaThisWeekAction();
	private final AgendaNextWeekAction agendaNextWeek = new AgendaNextWeekAction();
	private final ContactListReportAction contactList = new ContactListReportAction();
	private final GoalListReportAction goalReport = new GoalListReportAction();
	
	@Override
	public void createContributionItems(final IServiceLocator serviceLocator,
		final IContributionRoot additions) {
		
		MenuManager manager = new MenuManager(Messages.getString("ReportMenuContributionFactory.0")); //$NON-NLS-1$
		// A null visibility expression leaves the submenu always visible; only the items inside it
		// are enabled or disabled.
		additions.addContributionItem(manager, null);
		
		manager.add(agendaToday);
		manager.add(agendaThisWeek);
		manager.add(agendaNextWeek);
		manager.add(new Separator());
		manager.add(contactList);
		manager.add(new Separator());
		manager.add(goalReport);
		
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				
				// Checked on every opening rather than once at creation, so a license change takes
				// effect the next time the menu is shown.
				ReportMenuContributionFactory.this.setEnabled(LicenseUtil.isFullLicense());
				
			}
		});
	}
	
	private void setEnabled(boolean enabled) {
		this.agendaToday.setEnabled(enabled);
		this.agendaThisWeek.setEnabled(enabled);
		this.agendaNextWeek.setEnabled(enabled);
		this.contactList.setEnabled(enabled);
		this.goalReport.setEnabled(enabled);
		
	}
	
}
