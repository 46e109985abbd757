package com.miberex.daisho.gui.dialogs;

import static org.junit.Assert.*;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.gui.Menus;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.tools.DB.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.junit.Test;

/**
 * Job 3: File > New/Open Database check the database before they store it and restart; a refused one
 * leaves the dialog open and the preferences as they were. (Their success ends in a restart of the
 * workbench, which a test inside it cannot take: checked by hand.)
 */
public class DatabaseDialogsTest {

	private final Core_Preferences prefs = Core_Preferences.getInstance();
	/**
	 * Read when the test instance is created; it is the baseline for assertUnchanged.
	 */
	private final DBData open = prefs.getDBData();

	@Test
	public void newDatabaseIsRefusedWhereOneExistsAndPasswordsMustMatch() {
		// Slots: proposed folder, mismatch message, password fields after refusal,
		// existing-database message, whether the dialog was disposed.
		final String[] seen = new String[5];
		boolean[] shown = UiTestUtil.onNextDialog(Dialog_NewDb.class, s -> {
			List<Text> fields = fields(s); // folder, user name, password, confirmation
			seen[0] = fields.get(0).getText();
			fields.get(1).setText(open.getUsername());
			fields.get(2).setText(open.getPassword());
			fields.get(3).setText("other");
			// Registered before the press, because the message dialog opens during it.
			UiTestUtil.onNextDialog(MessageDialog.class, e -> seen[1] = Menus.labels(e));
			UiTestUtil.press(s, IDialogConstants.OK_LABEL);
			seen[2] = fields.get(2).getText() + fields.get(3).getText();

			// Matching passwords in the open database's folder, which is refused because a
			// database already exists there.
			fields.get(2).setText(open.getPassword());
			fields.get(3).setText(open.getPassword());
			UiTestUtil.onNextDialog(MessageDialog.class, e -> seen[3] = Menus.labels(e));
			UiTestUtil.press(s, IDialogConstants.OK_LABEL);
			seen[4] = String.valueOf(s.isDisposed());
		});
		Menus.click("File", "New Database");
		assertTrue(shown[0]);
		IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
		assertEquals("Ctrl+N", bindings.getBestActiveBindingFormattedFor("com.miberex.daisho.new"));
		assertEquals(open.getPath(), seen[0]); // proposed: the open database's folder
		assertTrue(seen[1], seen[1].contains(Messages.getString("Dialog_NewDb.33")));
		assertEquals("", seen[2]); // both passwords to type again
		assertTrue(seen[3], seen[3].contains(SQLUtil.SQLState.DB_EXISTS.getMessage()));
		assertEquals("false", seen[4]); // the dialog stays open
		assertUnchanged();
	}

	@Test
	public void openDatabaseIsRefusedWhereThereIsNone() {
		final String[] refused = new String[1];
		boolean[] shown = UiTestUtil.onNextDialog(Dialog_OpenDb.class, s -> {
			List<Text> fields = fields(s); // folder, user name, password
			// A subfolder of the open database's folder that holds no database.
			fields.get(0).setText(new File(open.getPath(), "none").getPath());
			fields.get(1).setText(open.getUsername());
			fields.get(2).setText(open.getPassword());
			UiTestUtil.onNextDialog(MessageDialog.class, e -> refused[0] = Menus.labels(e));
			UiTestUtil.press(s, IDialogConstants.OK_LABEL);
		});
		Menus.click("File", "Open Database");
		assertTrue(shown[0]);
		assertTrue(refused[0], refused[0].contains(SQLUtil.SQLState.DB_NOT_FOUND.getMessage()));
		assertUnchanged();
	}

	private void assertUnchanged() {
		assertEquals(open.getPath(), prefs.getDbPath());
		assertEquals(open.getPassword(), prefs.getDbPassword());
		assertFalse(prefs.isStartFirstTimeWizard());
		// A refusal must not change the stored path or password, nor set the first-start or
		// created-new flags.
		assertFalse(prefs.isCreatedNew());
	}

	/** The dialog's entry fields (the title area's message is a borderless text). */
	private static List<Text> fields(Shell shell) {
		List<Text> fields = new ArrayList<Text>();
		for (Text text : UiTestUtil.find(shell, Text.class))
			if ((text.getStyle() & SWT.BORDER) != 0)
				fields.add(text);
		return fields;
	}
}
