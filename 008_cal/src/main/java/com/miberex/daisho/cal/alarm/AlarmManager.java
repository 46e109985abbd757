/*
 * Keeps one background thread that waits for the next upcoming alarm and shows a DialogAlarm for
 * it on the UI thread. The single instance registers as a store listener on the alarm handler.
 * Each created, updated, deleted or bulk-modified store event restarts the thread, so the open
 * alarms are loaded again. On start the thread also opens the overdue-alarms dialog if any alarms
 * are overdue. Alarms with no linked action are deleted when the manager is built.
 */
package com.miberex.daisho.cal.alarm;

import com.miberex.daisho.core.business.obj.DH_Alarm_Handler;
import com.miberex.daisho.core.business.obj.DO_Alarm;
import com.miberex.daisho.core.business.obj.DO_Alarm_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AlarmManager implements IObjectTypeListener {
	private static final DH_Alarm_Handler alarmHandler = DH_Alarm_Handler.getInstance();
	private static AlarmManager instance = null;
	/**
	 * Cached across calls and fetched again once disposed, so alarm dialogs get a live parent
	 * shell.
	 */
	private static Shell shell = null;

	public static AlarmManager getInstance() {
		if (instance == null) {
			try {
				instance = new AlarmManager();
			} catch (DaishoDB_Exception e) {
				throw new DBRuntimeException(e);
			}
		}
		return instance;
	}

	private static Shell getShell() {
		if (shell == null || shell.isDisposed()) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}

	private final Logger log = Logger.getLogger(AlarmManager.class);

	private AlarmThread alarmThread;

	/**
	 * Stale alarms are removed before the first thread loads the open alarms, and the listener is
	 * added only after the thread is running.
	 */
	private AlarmManager() throws DaishoDB_Exception {
		clearUnlinkedAlarms();
		alarmThread = new AlarmThread();
		alarmThread.start();
		alarmHandler.addObjectTypeListener(this);
	}

	@Override
	protected void finalize() throws Throwable {
		alarmHandler.removeObjectTypeListener(this);
		super.finalize();
	}

	// Not used
	@Override
	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
	}

	@Override
	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
	}

	@Override
	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
	}

	@Override
	public void postStore_bulkModified(Long id) {
		updateThread();
	}

	/**
	 * Setting the finish flag alone does not wake a sleeping thread; the interrupt after the short
	 * pause does, and the old thread's catch ends its loop. A fresh thread then loads the alarms
	 * anew.
	 */
	protected void updateThread() {
		alarmThread.finish();

		// Wait for the worst case to make sure the thread is dead...
		// But this isn't important enough to have it stop anything.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			/* we try, and that's what matters! */
		}
		alarmThread.interrupt();

		try {
			alarmThread = new AlarmThread();
			alarmThread.start();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Deletes alarms that are no longer linked to an action.
	 */
	private void clearUnlinkedAlarms() {
		try {
			List<DO_DaishoObject> objects = alarmHandler.getAll(DO_Alarm_Type.getInstance());
			for (DO_DaishoObject object : objects) {
				DO_Alarm alarm = (DO_Alarm) object;
				DO_DaishoObject linkedObject = alarm.getAction();
				// An alarm whose action is gone has nothing to show, so it is deleted.
				if (linkedObject == null) {
					alarmHandler.delete(alarm, this);
				}
			}
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	private class AlarmThread extends Thread {
		public AlarmThread() {
			super();
			this.setName("Alarm Manager Thread");
		}

		private boolean finish = false;

		@Override
		public void run() {
			try {
				// The open alarms are fetched once per thread; changes come in by restarting the
				// thread, not by polling.
				final DH_Alarm_Handler.OpenAlarms alarms = alarmHandler.getOpenAlarms();
				// SWT widgets must be created on the display thread, hence asyncExec; the overdue
				// dialog is not opened again while alreadyShown reports true.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						List<DO_Alarm> overDueAlarms = alarms.getOverdueAlarms();
						if (overDueAlarms.size() > 0) {
							DialogOverDueAlarms dialogOverdue = DialogOverDueAlarms.getInstance();
							if (!dialogOverdue.alreadyShown()) {
								dialogOverdue.setOverDueAlarms(overDueAlarms);
								dialogOverdue.open();
							}
						}
					}
				});

				while (!finish) {
					List<DO_Alarm> upcomingAlarms = alarms.getUpcomingAlarms();

					if (!upcomingAlarms.isEmpty()) {
						log.debug("# of upcoming alarms" + upcomingAlarms.size());
						DO_Alarm alarm = upcomingAlarms.remove(0);
						log.debug("Alarm at: " + DT_Utils.humanReadable(alarm.getTime()));
						// Example: an alarm at 10:00 with a 15 minute lead, checked at 9:40,
						// sleeps 300000 ms; a trigger time already past gives zero or less, so the
						// alarm sounds at once.
						final long sleepTime = alarm.getTime().getTimeInMillis() - alarm.getMinutesBefore() * 60 * 1000
								- System.currentTimeMillis();
						try {
							if (sleepTime > 0) Thread.sleep(sleepTime);
							soundAlarm(alarm);
						} catch (InterruptedException e) {
							finish();
						}
					} else {
						// passive waiting for some more alarms to appear.
						try {
							// With nothing upcoming the thread sleeps for a long fixed time; an
							// interrupt, as sent by updateThread, ends it through finish.
							Thread.sleep(1471228928L);
						} catch (InterruptedException e) {
							finish();
						}
					}
				}
			} catch (DaishoDB_Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}

		public void finish() {
			this.finish = true;
		}

		// Sound alarms. Sound file is only loaded when the Audio class is
		// instantiated.
		private void soundAlarm(final DO_Alarm alarm) {
			log.debug("Sounding alarm: " + DT_Utils.humanReadable(alarm.getTime()) + " - thread: "
					+ Thread.currentThread().getId());
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						DialogAlarm dialog = new DialogAlarm(getShell(), alarm);
						dialog.open();
					} catch (RuntimeException e) {
						log.error(e.getMessage(), e);
					}
				}
			});
		}
	}

	public void shutdown() {
		// Stops the thread loop by its flag and unregisters, so later store events no longer
		// restart the thread.
		alarmThread.finish();
		alarmHandler.removeObjectTypeListener(this);
	}

	@Override
	public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		updateThread();
	}

	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
		updateThread();
	}

	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
		updateThread();
	}
}
