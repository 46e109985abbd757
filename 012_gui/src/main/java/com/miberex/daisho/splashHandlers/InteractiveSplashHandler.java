package com.miberex.daisho.splashHandlers;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.splash.AbstractSplashHandler;

/**
 * Splash handler of the product. When the database is not opened automatically, getDBData asks
 * for the database user name and password on the splash screen (on a small shell of its own when
 * no splash is shown).
 */
public class InteractiveSplashHandler extends AbstractSplashHandler {

	/**
	 * The last handler constructed. getInstance creates one without a splash shell when the
	 * workbench has made none.
	 */
	private static InteractiveSplashHandler instance = null;

	private boolean done;
	private boolean cancelled;

	public InteractiveSplashHandler() {
		instance = this;
	}

	/**
	 * The handler the workbench created for the splash, or else one without a splash shell.
	 */
	public static InteractiveSplashHandler getInstance() {
		if (instance == null) {
			instance = new InteractiveSplashHandler();
		}
		return instance;
	}

	/**
	 * The stored database settings with the user name and password typed on the splash. Blocks
	 * until the user logs in; cancelling aborts the start.
	 */
	public DBData getDBData() {
		final DBData data = Core_Preferences.getInstance().getDBData();
		// Without a splash, a trimless shell of its own is built, centred and opened; otherwise
		// the login is built into the splash shell.
		final boolean ownShell = getSplash() == null;
		final Shell shell = ownShell ? new Shell(Display.getDefault(), SWT.NO_TRIM) : getSplash();
		shell.setLayout(new FillLayout());
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Composite area = new Composite(shell, SWT.NONE);
		area.setLayout(new GridLayout());
		Composite login = new Composite(area, SWT.BORDER);
		login.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		login.setLayout(new GridLayout(2, false));

		new Label(login, SWT.NONE).setText(Messages.getString("InteractiveSplashHandler.0")); //$NON-NLS-1$
		final Text userText = new Text(login, SWT.BORDER);
		userText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// The user name comes from the preferences; the password always has to be typed.
		userText.setText(data.getUsername());

		new Label(login, SWT.NONE).setText(Messages.getString("InteractiveSplashHandler.1")); //$NON-NLS-1$
		final Text passwordText = new Text(login, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(150, SWT.DEFAULT));

		Composite buttons = new Composite(login, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		buttons.setLayout(new GridLayout(2, true));
		Button okButton = new Button(buttons, SWT.PUSH);
		okButton.setText(IDialogConstants.OK_LABEL);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The typed values are set on data only when OK is pressed.
				data.setUsername(userText.getText());
				data.setPassword(passwordText.getText());
				done = true;
			}
		});
		Button cancelButton = new Button(buttons, SWT.PUSH);
		cancelButton.setText(IDialogConstants.CANCEL_LABEL);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelled = true;
				done = true;
			}
		});
		// Enter presses OK.
		shell.setDefaultButton(okButton);

		if (ownShell) {
			shell.pack();
			Rectangle screen = shell.getDisplay().getPrimaryMonitor().getBounds();
			Point size = shell.getSize();
			shell.setLocation(screen.x + (screen.width - size.x) / 2, screen.y + (screen.height - size.y) / 2);
			shell.open();
		}
		// The splash shell is already showing, so the new controls have to be laid out explicitly
		// to appear.
		shell.layout(true, true);
		passwordText.setFocus();

		// Reset before each wait, so a second call blocks again instead of returning at once.
		done = false;
		cancelled = false;
		Display display = shell.getDisplay();
		// A local event loop: it blocks the caller, which must be the UI thread, until OK or
		// Cancel, while other UI events are still dispatched.
		while (!done) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// On the splash, only the login area is removed, and the splash stays with the workbench.
		if (ownShell) {
			shell.dispose();
		} else {
			area.dispose();
		}
		if (cancelled) {
			// An unchecked exception, so it leaves the start without the callers having to declare
			// it.
			throw new RuntimeException("Login cancelled by user"); //$NON-NLS-1$
		}
		return data;
	}
}
