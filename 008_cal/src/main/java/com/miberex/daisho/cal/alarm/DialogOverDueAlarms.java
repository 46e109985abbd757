/*
 * A single dialog, created on first use, lists the given alarms with the start and description of
 * each alarm's action. Callers pass the list with setOverDueAlarms, then open the dialog.
 * alreadyShown lets them see that the dialog is already up and not open it again. The OK button
 * runs clearAlarm on every alarm in the list through DH_Alarm_Handler, and the Cancel button
 * closes the dialog without touching them.
 */
package com.miberex.daisho.cal.alarm;

import com.miberex.daisho.core.business.obj.DH_Alarm_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Single dialog listing the alarms that went off while the program was not running. Dismiss clears
 * them all; Close keeps them, so they are listed again the next time the alarms are read.
 */
public class DialogOverDueAlarms extends Dialog {
	/**
	 * Created on the first getInstance, with whatever shell was active then as parent, which SWT
	 * may report as null. Later calls reuse the same dialog and parent.
	 */
	private static DialogOverDueAlarms instance = null;

	/**
	 * Calls getActiveShell, which SWT allows only on the UI thread.
	 */
	public static DialogOverDueAlarms getInstance() {
		if (instance == null) {
			instance = new DialogOverDueAlarms(Display.getDefault().getActiveShell());
		}
		return instance;
	}

	/**
	 * Starts empty, so opening before setOverDueAlarms shows an empty table, and OK then clears
	 * nothing.
	 */
	private List<DO_Alarm> overDueAlarms = new ArrayList<DO_Alarm>();
	private boolean shown = false;

	private DialogOverDueAlarms(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.ON_TOP | SWT.TITLE | SWT.RESIZE);
	}

	/**
	 * True while the dialog is open.
	 */
	public boolean alreadyShown() {
		return shown;
	}

	public void setOverDueAlarms(List<DO_Alarm> overDueAlarms) {
		// The list is copied, so later changes to the caller's list do not change what is shown or
		// cleared. A null argument throws NullPointerException.
		this.overDueAlarms = new ArrayList<DO_Alarm>(overDueAlarms);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Day, month and two-digit year with a 24-hour time.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm"); //$NON-NLS-1$

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		Label label = new Label(container, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText(Messages.getString("DialogOverDueAlarms.0")); //$NON-NLS-1$

		Table table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 150;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		TableColumn start = new TableColumn(table, SWT.LEFT);
		start.setText(Messages.getString("DialogOverDueAlarms.1")); //$NON-NLS-1$
		start.setWidth(110);
		TableColumn desc = new TableColumn(table, SWT.LEFT);
		desc.setText(Messages.getString("DialogOverDueAlarms.2")); //$NON-NLS-1$
		desc.setWidth(250);

		// Alarms without an action get no row but stay in the list, so OK still clears them.
		for (DO_Alarm alarm : overDueAlarms) {
			DO_Action action = alarm.getAction();
			if (action != null) {
				TableItem item = new TableItem(table, SWT.NONE);
				// The action's start must be set; a null start throws while the dialog area is
				// being built.
				item.setText(new String[] { df.format(action.getStart().getTime()), action.getDesc() });
			}
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter dismisses and clears the alarms.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("DialogOverDueAlarms.3"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DialogOverDueAlarms.4"), false); //$NON-NLS-1$
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DialogOverDueAlarms.5")); //$NON-NLS-1$
	}

	@Override
	public int open() {
		// A JFace Dialog blocks in open until it closes, so the flag stays true exactly while the
		// dialog is up. The finally resets it even when opening throws.
		shown = true;
		try {
			return super.open();
		} finally {
			shown = false;
		}
	}

	@Override
	protected void okPressed() {
		// Each alarm is cleared before the dialog closes with the OK return code.
		DH_Alarm_Handler alarmHandler = DH_Alarm_Handler.getInstance();
		for (DO_Alarm alarm : overDueAlarms) {
			alarmHandler.clearAlarm(alarm);
		}
		super.okPressed();
	}
}
