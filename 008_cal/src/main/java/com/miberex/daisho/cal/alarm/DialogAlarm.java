/*
 * Alarm window showing an entry's type icon, description, start and end, with a choice of snooze
 * length. Opening it loops a bell sound unless the alarm is silent. Cancel clears the alarm
 * through the alarm handler. OK starts a thread that opens a new dialog for the same alarm after
 * the chosen number of minutes. The sound clip is loaded when each dialog is constructed and is
 * stopped by either button and again after open returns.
 */
package com.miberex.daisho.cal.alarm;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DH_Alarm_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_ActionTypeIcon;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class DialogAlarm extends Dialog {
	private static final DH_Alarm_Handler alarmHandler = DH_Alarm_Handler.getInstance();
	private final Logger log = Logger.getLogger(DialogAlarm.class);

	/**
	 * Built together with the dialog, so the sound file is opened for every dialog instance,
	 * including each snooze reopening.
	 */
	private final AudioStreamThread audio = new AudioStreamThread();
	/**
	 * Snooze lengths in minutes, in the same order as the four combo items; the combo index picks
	 * the entry.
	 */
	private final int[] duration = { 5, 15, 30, 60 };
	private final DO_Action action;
	private final DO_Alarm alarm;
	private Combo combo;
	private int sleepFor;

	public DialogAlarm(Shell parentShell, DO_Alarm alarm) {
		super(parentShell);
		action = alarm.getAction();
		this.alarm = alarm;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm"); //$NON-NLS-1$

		final Composite container = (Composite) super.createDialogArea(parent);
		// Three columns: a caption, then value cells; the first row holds the icon and the
		// description, and later rows span two cells.
		container.setLayout(new GridLayout(3, false));
		{

			Label topicLabel = new Label(container, SWT.RIGHT);
			topicLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			topicLabel.setText(Messages.getString("DialogAlarm.8")); //$NON-NLS-1$
		}

		DW_ActionTypeIcon actionTypeIcon = new DW_ActionTypeIcon(container, 0);
		try {
			// If the entry type attribute is invalid, the trace is printed and the icon is still
			// asked to load.
			actionTypeIcon.attachAttribute(action.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		actionTypeIcon.loadFromAttr();

		{
			Label labelDesc = new Label(container, SWT.WRAP);
			labelDesc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			labelDesc.setText(action.getDesc());
		}

		{
			Label fromLabel = new Label(container, SWT.RIGHT);
			fromLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			fromLabel.setText(Messages.getString("DialogAlarm.4")); //$NON-NLS-1$
		}
		{
			Label labelStart = new Label(container, SWT.CENTER | SWT.WRAP);
			labelStart.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			labelStart.setText(df.format(action.getStart().getTime()));
		}

		{
			Label toLabel = new Label(container, SWT.RIGHT);
			toLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			toLabel.setText(Messages.getString("DialogAlarm.6")); //$NON-NLS-1$
		}
		{
			Label labelEnd = new Label(container, SWT.CENTER | SWT.WRAP);
			labelEnd.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			labelEnd.setText(df.format(action.getEnd().getTime()));
		}
		{
			Label remindLabel = new Label(container, SWT.RIGHT);
			remindLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			remindLabel.setText(Messages.getString("DialogAlarm.10")); //$NON-NLS-1$
		}
		{
			combo = new Combo(container, SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			combo.setItems(new String[] { Messages.getString("DialogAlarm.11"), //$NON-NLS-1$
					Messages.getString("DialogAlarm.12"), Messages.getString("DialogAlarm.13"), Messages.getString("DialogAlarm.14") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Preselects the first item, so OK without a change snoozes for 5 minutes.
			combo.select(0);
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("DialogAlarm.15"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DialogAlarm.16"), false); //$NON-NLS-1$

	}
	@Override
	protected Point getInitialSize() {
		// The window is sized to its content rather than to a fixed default.
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getString("DialogAlarm.17")); //$NON-NLS-1$
		// Brings the window to the front and gives it focus so the alarm is noticed over other
		// windows.
		newShell.forceActive();
		newShell.forceFocus();

		super.configureShell(newShell);
	}

	@Override
	public int open() {

		// run is called on the caller's thread, not through start; Clip.loop returns at once while
		// playback goes on. Dialog blocks in open by default, so the stopPlayer call below runs
		// after the window closes.
		if (!alarm.isSilent()) audio.run();
		setShellStyle(SWT.ON_TOP | SWT.TITLE);
		int result = super.open();
		audio.stopPlayer();
		return result;
	}

	@Override
	protected void cancelPressed() {
		audio.stopPlayer();
		// Cancel clears the alarm through the handler, and no reminder thread is started.
		alarmHandler.clearAlarm(alarm);
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		audio.stopPlayer();
		// Example: the second item, index 1, gives 15 minutes, so the thread sleeps 15 * 60 * 1000
		// = 900000 ms.
		sleepFor = duration[combo.getSelectionIndex()];
		Thread reminderThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(sleepFor * 60 * 1000);
				} catch (InterruptedException e) {
					// An interrupted wait still falls through, so the reminder is shown early
					// rather than dropped.
					e.printStackTrace();
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The new dialog is created on the display thread, parented to the shell
						// that is active at that time.
						DialogAlarm reminder = new DialogAlarm(Display.getDefault().getActiveShell(), alarm);
						reminder.open();
					}
				});
			}
		};

		reminderThread.start();
		super.okPressed();
	}

	private class AudioStreamThread extends Thread {
		Clip clip;

		public AudioStreamThread() {
			super();
			try {
				// use bundle to get the file.
				Bundle bundle = Daisho_Calendar.getDefault().getBundle();
				Path path = new Path("/sounds/bell_jingle.wav"); //$NON-NLS-1$
				InputStream in = FileLocator.openStream(bundle, path, false);
				clip = AudioSystem.getClip();
				// The stream is buffered because AudioSystem.getAudioInputStream needs a stream
				// that supports mark and reset.
				clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));

			} catch (Exception e) {
				// Also a machine without an audio line: the alarm then stays silent.
				clip = null;
				e.printStackTrace();
				log.error(e);
			}
		}

		@Override
		public void run() {

			// A null clip means loading failed, so both run and stopPlayer do nothing.
			if (clip != null) clip.loop(Clip.LOOP_CONTINUOUSLY);
		}

		public void stopPlayer() {
			if (clip != null) {
				clip.stop();
				clip.close();
			}
		}
	}
}
