/*
 * Drives the lifecycle of the main application window through the workbench callbacks. Before
 * opening, it shows the cool bar and status line and picks the non-traditional tab style; once the
 * window is created, it keeps and maximizes the shell. After opening, it branches on the database
 * connection. When connected, it starts the alarm manager and moves off the startup error
 * perspective to the calendar. When not connected and no first-time wizard is pending, it shows
 * the intro and a database error dialog, then stops. Otherwise it installs the tray, runs the
 * netbook check and an optional update check. Closing may hide the shell instead, and dispose
 * closes the tray and stops the alarm manager.
 */
package com.miberex.daisho.gui.framework;

import com.miberex.daisho.cal.alarm.AlarmManager;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.gui.actions.ExitAction;
import com.miberex.daisho.gui.dialogs.ExitHideOnClose;
import com.miberex.daisho.gui.error.DatabaseErrorDialog;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.netbook.NetbookModeCheckDialog;
import com.miberex.daisho.gui_core.tray.RestoreHandler;
import com.miberex.daisho.gui_core.tray.SystemTray;
import com.miberex.daisho.update.actions.UpdateAction;
import com.miberex.daisho.update.prefs.UpdatePreferenceStore;
import com.miberex.tools.DB.DaishoDB;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench window advisor class to control the application window.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
    private final Logger log = Logger.getLogger(ApplicationWorkbenchWindowAdvisor.class);

    /**
     * Static, so it outlives this advisor instance. It is set only in postWindowOpen when the
     * database is connected, and a null value tells shutdownAlarmManager there is nothing to stop.
     */
    private static AlarmManager alarmManager = null;
    private final Core_Preferences prefs = Core_Preferences.getInstance();

    private Shell shell;
    private ApplicationActionBarAdvisor applicationActionAdvisor;

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        applicationActionAdvisor = new ApplicationActionBarAdvisor(configurer);
        return applicationActionAdvisor;
    }

    @Override
    public void postWindowCreate() {
        // The shell is kept so postWindowOpen and doShutdown can parent their dialogs on it
        // (Eclipse 4 no longer calls createWindowContents, where this was done).
        this.shell = getWindowConfigurer().getWindow().getShell();
        // The shell is maximized before the window opens.
        shell.setMaximized(true);
    }

    /**
     * Title bar, toolbars, etc. configuration.
     */
    @Override
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);

        PlatformUI.getWorkbench().getProgressService();
        // Setting this preference to false selects the curved, non-traditional tab style for views
        // and editors.
        PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS,
                false);
    }

    @Override
    public void postWindowOpen() {
        Core_Preferences prefs = Core_Preferences.getInstance();
        if (DaishoDB.isConnected()) {
            alarmManager = AlarmManager.getInstance();
            IWorkbenchWindow window = getWindowConfigurer().getWindow();
            String id = window.getActivePage().getPerspective().getId();
            // When the active perspective has no id or is the startup error perspective, a switch
            // to the calendar is attempted; a failure is only logged, so startup goes on.
            if ((id == null) || id.equals("com.miberex.daisho.gui.error.StartupErrorPerspective")) {
                log.error("Showing startup error perspective. Attempting to set to calendar perspective");
                try {
                    WorkbenchUtils.showPerspective(E_Perspective.CALENDAR);
                } catch (WorkbenchException e) {
                    log.error(e.getMessage(), e);
                }
            }
        } else {
            // No database connection and no first time start up:
            // show the database error and bail.
            if (!prefs.isStartFirstTimeWizard()) {
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                // The second argument, false, opens the intro in full mode rather than standby
                // mode.
                workbenchWindow.getWorkbench().getIntroManager().showIntro(workbenchWindow, false);
                new DatabaseErrorDialog(shell).open();

                // Returning here skips the tray, the netbook check and the update check. When the
                // first-time wizard is pending, startup reaches them even without a database, but
                // without an alarm manager.
                return;
            }
        }

        // Install the system tray
        setupSystemTray();

        NetbookModeCheckDialog.doStartupCheck();

        // Preferences > Updates: the automatic check is silent when nothing newer is found.
        if (UpdatePreferenceStore.getInstance().doStartupCheck()) {
            new UpdateAction().update(true);
        }
    }

    private void setupSystemTray() {
        SystemTray systemTray = SystemTray.getInstance();
        systemTray.addAction(new ExitAction());
        RestoreHandler.init();
    }

    @Override
    public boolean preWindowShellClose() {
        // Returning false vetoes the close, leaving the window open or hidden.
        return doShutdown();
    }

    /**
     * Decides whether the close goes ahead. If asking is enabled and the dialog is not confirmed
     * with OK, the close is cancelled. Otherwise, with hide-on-close set, the shell is made
     * invisible and false keeps the window alive; without it, true lets the window close. Example:
     * with asking off and hiding off, it returns true at once.
     */
    private boolean doShutdown() {
        if (prefs.isAskToHideOnClose()) {
            ExitHideOnClose exitOrHideOnClose = new ExitHideOnClose(shell, 0);
            if (exitOrHideOnClose.open() != Window.OK) {
                return false;
            }
        }
        if (prefs.isHideOnClose()) {
            shell.setVisible(false);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        SystemTray.close();
        shutdownAlarmManager();
    }

    private void shutdownAlarmManager() {
        if (alarmManager != null) {
            alarmManager.shutdown();
            // Clearing the static field keeps a second dispose from shutting the same manager down
            // twice.
            alarmManager = null;
        }
    }

}
