/*
 * Builds the menu bar and status line of a workbench window. makeActions runs first and keeps the
 * actions in fields; fillMenuBar then places them in the File, Window and Help menus and adds
 * group markers where other contributions can go. The license state decides whether the views
 * shortlist and the registration item appear, and the OS decides whether an extra main menu is
 * added. fillStatusLine adds three contribution items.
 */
package com.miberex.daisho.gui.framework;

import com.miberex.daisho.activation.ui.registration.RegisterAction;
import com.miberex.daisho.core.activation.LicenseStatus;
import com.miberex.daisho.core.activation.LicenseUtil;
import com.miberex.daisho.core.utils.DaishoPlatform;
import com.miberex.daisho.gui.about.AboutScreen;
import com.miberex.daisho.gui.actions.WorkOfflineAction;
import com.miberex.daisho.gui_core.context.ContextSelectionContributionItem;
import com.miberex.daisho.gui_core.netbook.NetbookModeContributionItem;
import com.miberex.daisho.gui_core.widgets.EnvironmentStatusContribution;
import com.miberex.daisho.skype.menu.SkypeMainMenuManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private Action workOfflineAction;

	private ActionFactory.IWorkbenchAction helpAction;
	private ActionFactory.IWorkbenchAction prefsAction;
	/**
	 * Stays null without a full license; fillMenuBar checks for that before adding it.
	 */
	private IContributionItem viewMenu;
	private ActionFactory.IWorkbenchAction introAction;

	private ActionFactory.IWorkbenchAction resetPerspective;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(final IWorkbenchWindow window) {
		// this method gets called when initializing this class
		// its job is to construct the shared-across-windows menu items
		super.makeActions(window);

		workOfflineAction = new WorkOfflineAction();

		introAction = ActionFactory.INTRO.create(window);
		// Registering lets the advisor dispose of the action with the window and hooks up its key
		// binding.
		register(introAction);

		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		// Ties the action to this command id so that command's key binding applies to it.
		helpAction.setActionDefinitionId("org.eclipse.ui.file.helpcontents");
		register(helpAction);

		prefsAction = ActionFactory.PREFERENCES.create(window);
		prefsAction.setActionDefinitionId("org.eclipse.ui.window.preferences");

		resetPerspective = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(prefsAction);

		// Checked only when the actions are made, so a later license change does not alter this
		// window's menu.
		if (LicenseUtil.isFullLicense()) {
			viewMenu = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
		}

	}

	protected void fillMenuBar(IMenuManager menuBar) {
		super.fillMenuBar(menuBar);
		// The second argument is the menu id that contributions use to find this menu.
		MenuManager fileMenu = new MenuManager(Messages
				.getString("ApplicationActionBarAdvisor.2"), "file");

		MenuManager windowMenu = new MenuManager(Messages
				.getString("ApplicationActionBarAdvisor.3"), "window");

		MenuManager helpMenu = new MenuManager(Messages
				.getString("ApplicationActionBarAdvisor.4"), "help");

		// Menus appear left to right in the order they are added.
		menuBar.add(fileMenu);
		// the standard place for the tools menu
		menuBar.add(new GroupMarker("additions"));

		// if we aren't on Mac, then we include our own menu
		if (DaishoPlatform.getOS() != DaishoPlatform.OS.MACOSX) {
			menuBar.add(new SkypeMainMenuManager());
		}

		menuBar.add(windowMenu);
		menuBar.add(helpMenu);

		// general application-related stuff goes in the file menu
		fileMenu.add(new Separator("fileStart"));
		// These named separators are groups that extensions can add import or other items into.
		fileMenu.add(new Separator(IWorkbenchActionConstants.IMPORT_EXT));
		fileMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(workOfflineAction);
		fileMenu.add(new Separator("fileEnd"));

		if (viewMenu != null) {
			windowMenu.add(viewMenu);
		}
		windowMenu.add(resetPerspective);
		windowMenu.add(new Separator());
		windowMenu.add(prefsAction);

		helpMenu.add(introAction);
		helpMenu.add(new Separator());
		helpMenu.add(new GroupMarker("helpItems"));
		// Puts the help action inside the helpItems group, after anything already appended there.
		helpMenu.appendToGroup("helpItems", helpAction);
		helpMenu.add(new Separator());

		// Register comes next
		helpMenu.add(new GroupMarker("license"));
		// The Register item is shown only while the status is NOT_REGISTERED at the time the menu
		// is built.
		if(LicenseUtil.getStatus() == LicenseStatus.NOT_REGISTERED) {
			helpMenu.add(new RegisterAction());
		}
		helpMenu.add(new Separator());
		// Left empty here; it is a slot for contributed update items.
		helpMenu.add(new GroupMarker("update"));
		helpMenu.add(new Separator());
		helpMenu.add(new Action(Messages.getString("ApplicationActionBarAdvisor.5")) {
			public void run() {
				// The shell is looked up each time the action runs, from the window this advisor
				// belongs to.
				new AboutScreen(getActionBarConfigurer().getWindowConfigurer().getWindow().getShell()).open();
			}
		});
		
	}

	protected void fillStatusLine(IStatusLineManager statusLine) {
		statusLine.add(new EnvironmentStatusContribution());
		statusLine.add(new NetbookModeContributionItem());
		statusLine.add(new ContextSelectionContributionItem());
		// Forces the status line to lay out the three new items now.
		statusLine.update(true);

	}

}
