/*
 * Offers a way back to a hidden workbench window through the tray. init creates one instance,
 * which listens to workbench windows. When a window loses activation while the shell is hidden but
 * not minimized, and restore tips are enabled in the preferences, it adds a restore action to the
 * tray menu and shows a balloon. Reactivation removes the action again.
 */
package com.miberex.daisho.gui_core.tray;

import com.miberex.daisho.core.prefs.Core_Preferences;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RestoreHandler {

    private static RestoreHandler instance = null;

    private final Core_Preferences pref = Core_Preferences.getInstance();
    public static final String ID = "com.miberex.daisho.gui_core.utils.RestoreAction";

    /**
     * Must run once the workbench has an active window, because the instance fields read its
     * shell; later calls keep the first instance.
     */
    public static void init() {
	if (instance == null) {
	    instance = new RestoreHandler();
	}
    }

    /**
     * Read from the tray bundle once, when the class is initialised, and shared by the action and
     * the balloon.
     */
    public static final String SHOW_DAISHO = Messages.getString("RestoreAction.0"); //$NON-NLS-1$
    public static final String DAISHO_HIDDEN = Messages.getString("RestoreAction.1"); //$NON-NLS-1$
    public static final String MESSAGE = Messages.getString("RestoreAction.2"); //$NON-NLS-1$

    private final SystemTray systemTray = SystemTray.getInstance();

    private final IWorkbench workbench = PlatformUI.getWorkbench();
    private final Shell workbenchWindowShell = workbench.getActiveWorkbenchWindow().getShell();
    private final RestoreAction restoreAction = new RestoreAction();
    private final RestoreNotification restoreNotification = new RestoreNotification();
    private final WindowListener windowListener = new WindowListener();

    private RestoreHandler() {
	workbench.addWindowListener(windowListener);
    }

    private class RestoreAction extends Action {

	public RestoreAction() {
	    setId(ID);
	    setText(SHOW_DAISHO);
	}

	public void run() {
	    systemTray.restoreWindow();
	}
    }

    private class RestoreNotification implements TrayNotification {

	/**
	 * Nothing extra is needed here: SystemTray restores the window on every double-click before
	 * calling this handler.
	 */
	public void doubleClick() {
	}

	public void bubbleClick() {
	    // Clicking the balloon opts out of future restore tips and persists that choice, so
	    // windowDeactivated stops showing it.
	    pref.setActiveRestoreTips(false);
	    pref.save();
	}

	public String getPopupMessage() {
	    return MESSAGE;
	}

	public String getPopupTitle() {
	    return DAISHO_HIDDEN;
	}

	public Image getTrayImage() {
	    // Returning null keeps the current tray icon, because DaishoTray ignores null images.
	    return null;
	}
    }

    private class WindowListener implements IWindowListener {

	public void windowActivated(IWorkbenchWindow window) {
	    // The action is looked up by its id, so removing it when it was never added is left to the
	    // menu manager.
	    systemTray.removeAction(restoreAction);
	}

	public void windowClosed(IWorkbenchWindow window) {
	}

	// the main window was hidden without being minimized
	public void windowDeactivated(IWorkbenchWindow window) {
	    // Hidden but not minimized tells a window sent away to the tray apart from one that was
	    // merely iconified.
	    if (!workbenchWindowShell.isVisible() && !workbenchWindowShell.getMinimized() && pref.getActiveRestoreTips()) {
		systemTray.addAction(restoreAction);
		systemTray.showNotification(restoreNotification);
	    }
	}

	public void windowOpened(IWorkbenchWindow window) {
	}
    }

}
