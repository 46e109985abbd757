package com.miberex.daisho.gui.error;

import static org.junit.Assert.*;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.gui.dialogs.Dialog_OpenDb;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.splashHandlers.InteractiveSplashHandler;
import com.miberex.tools.DB.DBUtils;
import com.miberex.tools.DB.SQLUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Job 2: the next start without automatic login asks on the splash for user and password (here on its
 * own shell: no native splash under the test launcher); a wrong password ends in the database error
 * dialog, whose Open Database refuses it again and whose Close aborts the start.
 */
public class NextStartTest {

	private final DBData stored = Core_Preferences.getInstance().getDBData();

	@Test
	public void splashLoginGivesTheTypedPasswordOrAbortsTheStart() {
		// Queued through asyncExec before getDBData, so it runs inside getDBData's event loop and
		// ends it.
		answerLogin("secret-pw", IDialogConstants.OK_LABEL);
		DBData typed = InteractiveSplashHandler.getInstance().getDBData();
		assertEquals(stored.getUsername(), typed.getUsername()); // filled in from the preferences
		assertEquals("secret-pw", typed.getPassword());
		assertEquals(stored.getPath(), typed.getPath());

		// Cancel makes getDBData throw instead of returning.
		answerLogin("", IDialogConstants.CANCEL_LABEL);
		try {
			InteractiveSplashHandler.getInstance().getDBData();
			fail("cancel must abort the start");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void wrongPasswordShowsTheErrorDialogAndOpenRefusesIt() throws Exception {
		// another encrypted database, made as New Database makes one and closed as at the end of a run
		final DBData other = Core_Preferences.getInstance().getDBData();
		// A temporary folder under the user's home, apart from the stored database.
		other.setPath(Files.createTempDirectory(Paths.get(System.getProperty("user.home")), "other").toString());
		assertEquals(SQLUtil.SQLState.OK, DBUtils.createEmptyDB(other.toDBConfig(true)));
		Driver derby = (Driver) DBUtils.class.getClassLoader().loadClass("org.apache.derby.jdbc.EmbeddedDriver")
				.getDeclaredConstructor().newInstance();
		try {
			// Derby reports a successful shutdown with an SQLException, so the exception is
			// expected and ignored.
			derby.connect("jdbc:derby:" + other.getPath() + "/" + other.getName() + ";shutdown=true", new Properties());
		} catch (SQLException closed) {
		}
		// Opening the closed, encrypted database with a wrong password must give the boot password
		// state.
		other.setPassword("wrong-pw");
		SQLUtil.SQLState state = DBUtils.canConnect(other.toDBConfig(false)); // what the start meets
		assertEquals(SQLUtil.SQLState.WRONG_BOOT_PASSWORD, state);

		DatabaseErrorDialog dialog = new DatabaseErrorDialog(UiTestUtil.windowShell(), state.getMessage());
		// Not blocking, so the test goes on while the dialog is open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(labels(dialog.getShell()).contains(state.getMessage()));
			final String[] refused = new String[1];
			boolean[] opened = UiTestUtil.onNextDialog(Dialog_OpenDb.class, s -> {
				List<Text> fields = UiTestUtil.find(s, Text.class); // folder, user name, password
				fields.get(0).setText(other.getPath());
				fields.get(1).setText(other.getUsername());
				fields.get(2).setText(other.getPassword());
				for (Button encrypted : UiTestUtil.find(s, Button.class))
					encrypted.setSelection((encrypted.getStyle() & SWT.CHECK) != 0);
				UiTestUtil.onNextDialog(MessageDialog.class, e -> refused[0] = labels(e));
				UiTestUtil.press(s, IDialogConstants.OK_LABEL);
			});
			// The error dialog's button that opens Dialog_OpenDb; the refused open must leave the
			// error dialog asking.
			UiTestUtil.press(dialog.getShell(), Messages.getString("DatabaseErrorDialog.9"));
			assertTrue(opened[0]);
			assertTrue(refused[0], refused[0].contains(state.getMessage()));
			assertFalse("still asking", dialog.getShell().isDisposed());
			assertEquals(stored.getPath(), Core_Preferences.getInstance().getDBData().getPath()); // nothing stored

			// The other button ends the dialog with CLOSE_ID.
			UiTestUtil.press(dialog.getShell(), Messages.getString("DatabaseErrorDialog.7"));
			assertEquals(IDialogConstants.CLOSE_ID, dialog.getReturnCode()); // the advisor aborts the start
		} finally {
			// Closes the dialog only if a failed assertion left it open.
			if (dialog.getShell() != null)
				dialog.close();
		}
	}

	/** Answers the login the splash handler opens: types the password and presses the button. */
	private static void answerLogin(final String password, final String button) {
		Display.getCurrent().asyncExec(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				for (Text text : UiTestUtil.find(shell, Text.class))
					if ((text.getStyle() & SWT.PASSWORD) != 0 && shell.isVisible()) {
						text.setText(password);
						UiTestUtil.press(shell, button);
						return;
					}
		});
	}

	private static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : UiTestUtil.find(shell, Label.class))
			text.append(label.getText());
		return text.toString();
	}
}
