/*
 * Singleton that ties the tray icon, its context menu and the current notification together and
 * acts as the DaishoTray's listener. Callers add or remove menu actions and post notifications. A
 * notification is shown asynchronously on the UI thread and remembered, so that a double-click or
 * balloon click can call its handler before the tray is reset.
 */
package com.miberex.daisho.gui_core.tray;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SystemTray implements DaishoTrayListener {

	// static methods

	private static final Logger log = Logger.getLogger(SystemTray.class);

	private static SystemTray instance = null;

	public static SystemTray getInstance() {
		if (instance == null) {
			instance = new SystemTray();
		}
		return instance;
	}

	/**
	 * Disposes the tray item if the singleton exists; the instance stays set, and any exception is
	 * logged rather than propagated.
	 */
	public static void close() {
		if (instance != null) {
			try {
				instance.tray.dispose();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	// attributes

	private final Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private final DaishoTray tray;
	private final TrayMenuManager menu;
	/**
	 * Set to null once the tray item reports disposal, after which showNotification does nothing.
	 */
	private Display display = Display.getDefault();
	private TrayNotification currentNotification = null;

	// constructor

	private SystemTray() {
		tray = new DaishoTray(display);
		tray.setDaishoTrayListener(this);
		menu = new TrayMenuManager(display);
	}

	// public

	public void addAction(Action action) {
		menu.add(action);
	}

	public void removeAction(Action action) {
		removeAction(action.getId());
	}

	public void removeAction(String actionId) {
		menu.remove(actionId);
	}

	public void showNotification(final TrayNotification notification) {
		// asyncExec queues the work on the UI thread, so callers on other threads can post
		// notifications.
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					doTrayNotification(notification);
				}
			});
		}
	}

	// private

	private void doTrayNotification(TrayNotification notification) {
		currentNotification = notification;
		// A new Shell is created for each notification to parent its balloon.
		Shell shell = new Shell(display);
		tray.showNotification(shell, notification);
	}

	public void resetTray() {
		currentNotification = null;
		tray.reset();
	}

	public void restoreWindow() {
		// Only acts when the shell lacks focus. Showing and un-minimizing first, then forcing
		// activation, brings a hidden or iconified window to the front.
		if (!workbenchShell.isFocusControl()) {
			workbenchShell.setVisible(true);
			workbenchShell.setMinimized(false);
			workbenchShell.forceActive();
		}
	}

	// interface implementation

	public void doubleClick() {
		restoreWindow();

		if (currentNotification != null) {
			try {
				// A failing handler is logged so the tray is still reset afterwards.
				currentNotification.doubleClick();
			} catch (Exception e) {
				log.error(e);
			}
		}

		// Clears the remembered notification, so a later double-click without a new notification
		// only restores the window.
		resetTray();
	}

	public void bubbleClick() {
		if (currentNotification != null) {
			try {
				currentNotification.bubbleClick();
			} catch (Exception e) {
				log.error(e);
			}
		}

		resetTray();
	}

	public void rightClick() {
		menu.show();
	}

	public void leftClick() {
		// do nothing
	}

	public void dispose() {
		display = null;
	}

}
