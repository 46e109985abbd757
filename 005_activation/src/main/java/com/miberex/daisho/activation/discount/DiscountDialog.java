/*
 * Title-area dialog that shows a trial discount offer. An embedded browser loads one URL, and
 * pressing OK opens a second URL in the help system's browser. Every text is a format string
 * filled with a trial day number derived from the registration's days left, capped at 30. The
 * static showDiscount methods decide whether the dialog opens at all, and getDiscountLink returns
 * the button URL on its own.
 */
package com.miberex.daisho.activation.discount;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;
import com.miberex.daisho.core.interfaces.IDaishoRegistration;
import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class DiscountDialog extends TitleAreaDialog {

	/**
	 * Loaded once at class initialization; the format strings below are each filled with the day
	 * number through String.format.
	 */
	private static final String DAY_TITLE = Messages.getString("DiscountDialog.0"); //$NON-NLS-1$
	private static final String DAY_COUNTDOWN_MESSAGE = Messages.getString("DiscountDialog.1"); //$NON-NLS-1$
	private static final String DAY_MESSAGE = Messages.getString("DiscountDialog.2"); //$NON-NLS-1$
	private static final String DAY_BUTTON = Messages.getString("DiscountDialog.3"); //$NON-NLS-1$
	
	private static final String SHELL_TITLE = Messages.getString("DiscountDialog.4"); //$NON-NLS-1$
	
	private final String title; 
	private final String message;
	private final String pageUrl;
	private final String buttonUrl;

	/**
	 * Create the dialog.
	 * @param parentShell
	 * @wbp.parser.constructor
	 */
	public DiscountDialog(Shell parentShell, int day) {
		super(parentShell);
		
		// Caps the day so the texts never go past 30; getDay returns 31 when no trial days are
		// left.
		if ( day > 30 ) {
			day = 30;
		}
		
		title = DAY_TITLE;
		message = String.format(DAY_COUNTDOWN_MESSAGE, day);
		pageUrl = String.format(DAY_MESSAGE, day);
		buttonUrl = String.format(DAY_BUTTON, day);
	}


	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = area;

		GridLayout gl_container = new GridLayout();
		gl_container.verticalSpacing = 0;
		gl_container.marginWidth = 0;
		gl_container.marginHeight = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);
		Browser browser = new Browser(container, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.setUrl(pageUrl);
		// Attaches an empty pop-up menu to the browser.
		browser.setMenu(new Menu(browser));

		setTitle(title);
		setMessage(message);
		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is created first and OK is made the default button.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DiscountDialog.7"), false); //$NON-NLS-1$
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("DiscountDialog.8"), //$NON-NLS-1$
				true);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(SHELL_TITLE);
	}
	
	@Override
	protected void okPressed() {
		try {
			// Any failure opening the external browser is swallowed, so the dialog still closes
			// through super.okPressed.
			BrowserManager.getInstance().createBrowser().displayURL(buttonUrl);
		} catch (Exception e) {
		}
		super.okPressed();
	}

	/**
	 * Takes the active shell of Display.getCurrent(), so it must run on the UI thread. With no
	 * active shell, nothing is shown.
	 */
	public static void showDiscount(int start, int end) {
		if (!Core_Preferences.getInstance().isIgnoreTrialCheck() ) {
			Shell shell = Display.getCurrent().getActiveShell();
			if ( shell != null ) {
				showDiscount(start, end, shell);
			}
		}
	}

	public static void showDiscount(int start, int end, Shell shell) {
		IDaishoRegistration rego = RegistrationImpl.getInstance();

		if (rego.isTrial()) {
			int day = getDay();
			// The window is open at the lower end only. With start 5 and end 10, days 6 through 10
			// show the dialog and day 5 does not; the preference is checked again here for callers
			// of this overload.
			if (day > start && day <= end && !Core_Preferences.getInstance().isIgnoreTrialCheck()) {
				DiscountDialog dlg = new DiscountDialog(shell, day);
				dlg.open();
			}
		}
	}
	
	public static String getDiscountLink() {
		int day = getDay();
		if ( day > 30 ) {
			day = 30;
		}

		// Applies the same cap as the constructor, so the link matches the one the OK button
		// opens.
		return String.format(DAY_BUTTON, day);
	}


	private static int getDay() {
		IDaishoRegistration rego = RegistrationImpl.getInstance();

		int daysLeft = rego.daysLeftInTrial();
		// 30 days left gives day 1, 1 day left gives day 30, and 0 left gives day 31.
		int day = 30 - (daysLeft - 1);
		return day;

	}

}
