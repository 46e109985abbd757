/*
 * Lets the user edit one presence in a JFace dialog and stores it through the shared presence
 * handler when OK is pressed. createDialogArea fills two text fields and two check boxes from the
 * presence. okPressed writes the descriptions back. It then compares each check box with
 * isActiveWorkdayDefault or isActiveWeekendDefault, changes the flags and validity dates only
 * where the state differs, and stores the presence. Each helper reads the presence in the branch
 * condition, before that branch changes the flags. A DaishoDB_Exception keeps the dialog open.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one presence: its two descriptions and whether it is the default on workdays and on
 * weekends. A presence that becomes a default is valid from today on and the former default is
 * closed yesterday; a default that is switched off becomes an ordinary presence again.
 */
public class EditDayPresenceDialog extends Dialog {

	private static final Logger log = Logger.getLogger(EditDayPresenceDialog.class);

	private final DH_Presence_Handler handler = DH_Presence_Handler.getInstance();
	private final DO_Presence presence;

	private Text privateDescText;
	private Text publicDescText;
	private Button defaultWorkdayButton;
	private Button defaultWeekendButton;

	/**
	 * @param presence the presence to edit; with null the dialog does not open
	 */
	public EditDayPresenceDialog(Shell parentShell, DO_Presence presence) {
		super(parentShell);
		this.presence = presence;
	}

	@Override
	public int open() {
		// A null presence would fail at the first getter in createDialogArea, so open reports
		// CANCEL without creating a shell.
		if (presence == null) {
			return CANCEL;
		}
		return super.open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		new Label(container, SWT.NONE).setText(Messages.getString("EditDayPresenceDialog.1")); //$NON-NLS-1$
		privateDescText = new Text(container, SWT.BORDER);
		privateDescText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each description accepts at most 80 characters of input.
		privateDescText.setTextLimit(80);
		// nonNull turns a missing description into an empty field, since SWT's Text.setText
		// rejects null.
		privateDescText.setText(nonNull(presence.getPrivDesc()));

		new Label(container, SWT.NONE).setText(Messages.getString("EditDayPresenceDialog.2")); //$NON-NLS-1$
		publicDescText = new Text(container, SWT.BORDER);
		publicDescText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		publicDescText.setTextLimit(80);
		publicDescText.setText(nonNull(presence.getPublicDesc()));

		new Label(container, SWT.NONE);
		defaultWorkdayButton = new Button(container, SWT.CHECK);
		defaultWorkdayButton.setText(Messages.getString("EditDayPresenceDialog.3")); //$NON-NLS-1$
		// The box is checked only while the presence is a default whose validity is open-ended; a
		// default that has already been closed shows unchecked.
		defaultWorkdayButton.setSelection(isActiveWorkdayDefault());

		new Label(container, SWT.NONE);
		defaultWeekendButton = new Button(container, SWT.CHECK);
		defaultWeekendButton.setText(Messages.getString("EditDayPresenceDialog.4")); //$NON-NLS-1$
		defaultWeekendButton.setSelection(isActiveWeekendDefault());

		return container;
	}

	/**
	 * A presence counts as the current workday default only when its flag is set and validTo
	 * equals DT_Utils.MAX_DATE.
	 */
	private boolean isActiveWorkdayDefault() {
		return presence.isDefaultWorkday() && DT_Utils.MAX_DATE.equals(presence.getValidTo());
	}

	/**
	 * Same test on the weekend flag and the weekend validity end.
	 */
	private boolean isActiveWeekendDefault() {
		return presence.isDefaultWeekend() && DT_Utils.MAX_DATE.equals(presence.getValidToWeekend());
	}

	@Override
	protected void okPressed() {
		GregorianCalendar now = new GregorianCalendar();
		// The calendar is rebuilt from year, month and day alone, which gives today at local
		// midnight. Validity dates therefore hold whole days.
		Date today = new Date(new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
		try {
			presence.setPrivDesc(privateDescText.getText());
			presence.setPublicDesc(publicDescText.getText());

			boolean workday = defaultWorkdayButton.getSelection();
			// Only a change of state acts. Checking an already active default, or leaving an
			// ordinary presence unchecked, keeps its dates as they are.
			if (workday && !isActiveWorkdayDefault()) {
				handler.clearWeekdayDefaults(today);
				presence.setDefWorkday(true);
				presence.setValidFrom(today);
				// A new Date with MAX_DATE's time is set, so the presence does not hold the shared
				// constant object.
				presence.setValidTo(new Date(DT_Utils.MAX_DATE.getTime()));
			} else if (!workday && isActiveWorkdayDefault()) {
				presence.setDefWorkday(false);
				// When a default is switched off, both workday validity dates get the same marker
				// date that DayPresenceDialog defines.
				presence.setValidFrom(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
				presence.setValidTo(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
			}

			// The weekend choice is handled on its own fields, separately from the workday choice,
			// so one presence can be the default for both.
			boolean weekend = defaultWeekendButton.getSelection();
			if (weekend && !isActiveWeekendDefault()) {
				handler.clearWeekendDefaults(today);
				presence.setDefWeekend(true);
				presence.setValidFromWeekend(today);
				presence.setValidToWeekend(new Date(DT_Utils.MAX_DATE.getTime()));
			} else if (!weekend && isActiveWeekendDefault()) {
				presence.setDefWeekend(false);
				presence.setValidFromWeekend(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
				presence.setValidToWeekend(DayPresenceDialog.PRESENCE_DEFAULT_DATE);
			}

			// One store call writes the descriptions, flags and dates together, after both choices
			// are settled.
			handler.store(presence, null);
		} catch (DaishoDB_Exception e) {
			// The dialog stays open so the user can retry or cancel.
			MessageDialog.openError(getShell(), Messages.getString("EditDayPresenceDialog.5"), e.getMessage()); //$NON-NLS-1$
			log.error(e.getMessage(), e);
			return;
		}
		// The dialog closes with the OK return code only after a successful store.
		super.okPressed();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("EditDayPresenceDialog.0")); //$NON-NLS-1$
	}
}
