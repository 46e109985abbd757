/*
 * UI tests that run inside the live workbench and share its work environment handler and
 * preferences. The first test stores a new environment named "Office" and selects it through its
 * tool bar pull-down entry. It then checks that this environment alone is the default, that the
 * status line shows it and that its entry is checked, and switches back through
 * WorkEnvironmentActionBuilder's actions. The second test flips the File menu's WorkOfflineAction,
 * reads the preference file on disk to see the saved value, and flips it back. Two helpers rebuild
 * the pull-down menu and read the status line's label.
 */
package com.miberex.daisho.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.gui.menus.WorkEnvironmentActionBuilder;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.gui_core.widgets.StatusWorkEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

/**
 * Work environments: the tool bar pull-downs select another one, which is stored as the current one and
 * shown in the status line; File > Work Offline toggles and is saved for the next start.
 */
public class WorkEnvironmentTest {

	private final DH_WorkEnvironment_Handler handler = DH_WorkEnvironment_Handler.getInstance();

	@Test
	public void anotherEnvironmentIsSelectedStoredAndShown() throws Exception {
		DO_WorkEnvironment office = DO_WorkEnvironment_Type.getInstance().createNewObj();
		office.setName("Office");
		handler.store(office, null);
		// The name is kept so that the test can switch back at the end and leave the current
		// environment as it found it.
		String before = handler.getCurrentWorkEnvironment().getName();

		IAction entry = pulldownEntry("Office");
		// An environment that has just been stored is not the current one yet, so its entry must
		// start unchecked.
		assertFalse(entry.isChecked());
		entry.run();
		UiTestUtil.flush();
		for (DO_WorkEnvironment env : handler.getAllOrdered())
			assertEquals(env.getName(), env.getName().equals("Office"), env.isDefault());
		assertEquals("Office", statusLine());
		// A second pulldownEntry call builds the menu anew, so this check mark comes from the
		// stored state and not from the action that ran above.
		assertTrue(pulldownEntry("Office").isChecked());

		// Every action from the builder whose text equals the old name is run.
		for (Action back : WorkEnvironmentActionBuilder.build()) // the command's pull-down
			if (back.getText().equals(before))
				back.run();
		UiTestUtil.flush();
		assertEquals(before, handler.getCurrentWorkEnvironment().getName());
		assertEquals(before, statusLine());
	}

	@Test
	public void workOfflineTogglesAndIsSaved() throws Exception {
		IMenuManager file = ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
				.getMenuBarManager().findMenuUsingPath("file");
		WorkOfflineAction item = null;
		for (IContributionItem c : file.getItems())
			if (c instanceof ActionContributionItem && ((ActionContributionItem) c).getAction() instanceof WorkOfflineAction)
				item = (WorkOfflineAction) ((ActionContributionItem) c).getAction();
		// The target state is the opposite of the current one, so the test works in whichever
		// state the workspace starts.
		boolean offline = !item.isChecked();
		item.setChecked(offline); // a click on the check box item
		item.run();

		Properties saved = new Properties();
		// This is the instance-scope preference file for the node com.miberex.daisho.email in the
		// workspace metadata, so the assertion passes only once run has written the value to disk.
		File prefs = new File(Platform.getInstanceLocation().getURL().getFile(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.miberex.daisho.email.prefs");
		try (FileInputStream in = new FileInputStream(prefs)) {
			saved.load(in);
		}
		// A missing key counts as "false"; for example, with offline true the file must hold
		// "true".
		assertEquals(String.valueOf(offline), saved.getProperty(WorkOfflineAction.WORK_OFFLINE, "false"));
		assertEquals(offline, new WorkOfflineAction().isChecked()); // as the next start builds it

		// Puts the original state back, which saves it again.
		item.setChecked(!offline);
		item.run();
	}

	/** The entry of the tool bar's work environment pull-down (SelectWorkEnvAction) as the menu opens. */
	private static IAction pulldownEntry(String name) {
		// A fresh MenuManager is filled by menuAboutToShow, as when the user opens the drop-down;
		// the loop below casts every item to ActionContributionItem.
		MenuManager menu = new MenuManager();
		new SelectWorkEnvAction().menuAboutToShow(menu);
		for (IContributionItem item : menu.getItems())
			if (((ActionContributionItem) item).getAction().getText().equals(name))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no entry " + name);
	}

	/** The name shown by the status line's work environment item. */
	private static String statusLine() {
		// Takes the first StatusWorkEnvironment in the window; its last child must be the Label
		// that holds the name.
		Control[] labels = UiTestUtil.find(UiTestUtil.windowShell(), StatusWorkEnvironment.class).get(0).getChildren();
		return ((Label) labels[labels.length - 1]).getText();
	}
}
