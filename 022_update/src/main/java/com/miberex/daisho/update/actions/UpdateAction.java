package com.miberex.daisho.update.actions;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.update.FeatureUpdateListDialog;
import com.miberex.daisho.update.UpdateFinder;
import com.miberex.daisho.update.UpdateInstaller;
import com.miberex.daisho.update.util.DaishoIniFile;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * An action implementation for the workbench click. The actual logic
 * is implemented delegated to the helper method 'update', which
 * can be used by other components to initiate an update.
 */
public class UpdateAction implements IWorkbenchWindowActionDelegate {

    private static final Logger log = Logger.getLogger(UpdateAction.class);

    /**
     * Captured once at construction. All dialogs of this action are parented to the window that
     * was active at that moment.
     */
    private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getShell();

    /**
     * Implements the action's behavior. Runs a manual update check, which
     * reports to the user when no updates are found.
     */
    @Override
    public void run(IAction action) {
        // A manual check passes false, so the user is told when nothing is found.
        update(false);
    }

    /**
     * The flag is passed on as closeAfterFinish. When it is true, only the "no updates" message is
     * suppressed, and errors are still shown.
     */
    public void update(boolean automaticCheck) {

        try {
            UpdateFinder uf = new UpdateFinder();

            /**
             * Search for features on the update site.
             */
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
            // Runs the finder in a separate thread and can be cancelled. A cancellation surfacing
            // as InterruptedException ends the whole update without any message.
            dialog.run(true, true, uf);

            /**
             * Update the features.
             */
            update(uf, automaticCheck);

        } catch (InvocationTargetException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            MessageDialog.openError(shell, Messages.getString("UpdateAction.4"), //$NON-NLS-1$
                            Messages.getString("UpdateAction.5")); //$NON-NLS-1$
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * This implements the update algorithm when a preset {@link UpdateFinder}
     * is specified.
     * 
     * @param uf
     *            an {@link UpdateFinder} instance
     * @param closeAfterFinish
     *            if true, no message dialog is shown when no updates are
     *            found
     */
    public void update(UpdateFinder uf, boolean closeAfterFinish) {

        try {
            /**
             * Get the search results.
             */
            List<ISiteFeatureReference> result = uf.getNewFeatures();

            /**
             * If there aren't any, return.
             */
            if (result == null || result.isEmpty()) {
                // For automatic checks an empty or null result returns silently.
                if (!closeAfterFinish)
                    MessageDialog
                            .openInformation(shell, Messages.getString("UpdateAction.0"), Messages.getString("UpdateAction.1")); 
                return;
            }

            /**
             * Ask the user what updates to install.
             */
            FeatureUpdateListDialog dialog = new FeatureUpdateListDialog(shell, result);
            int status = dialog.open();
            // Cancel, closing the dialog or any code other than OK installs nothing.
            if (status != Window.OK) return;

            /**
             * Install the update.
             */
            ISite site = uf.getTargetSite();
            UpdateInstaller ui = new UpdateInstaller(result, site);
            // Same pattern as the search. A cancelled install returns before the restart question,
            // so no clean is scheduled.
            ProgressMonitorDialog installerDlg = new ProgressMonitorDialog(shell);
            installerDlg.run(true, true, ui);

            /**
             * Ask for a restart if needed.
             */
            if (ui.restartRequired()) {

                // These run before the question, so they take effect at the next start even if the
                // user declines the restart now.
                scheduleClean();
                Core_Preferences.getInstance().setRestoreWorkbenchLayout(false);
                boolean restart = MessageDialog.openQuestion(shell, Messages.getString("UpdateAction.2"), //$NON-NLS-1$
                        Messages.getString("UpdateAction.3")); //$NON-NLS-1$
                if (restart) {
                    // The restart happens only on explicit confirmation.
                    PlatformUI.getWorkbench().restart();
                }
            }
        } catch (InvocationTargetException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            MessageDialog.openError(shell, Messages.getString("UpdateAction.4"), //$NON-NLS-1$
                            Messages.getString("UpdateAction.5")); //$NON-NLS-1$
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Schedules a clean for the next start of the application.
     */
    private void scheduleClean() {
        // A failure here is only logged. The installed update is kept and the restart prompt still
        // appears.
        try {
            DaishoIniFile diF = new DaishoIniFile();
            diF.scheduleClean();
        } catch (IOException e) {
            log.warn("Could not schedule clean for next start. Error follows..."); //$NON-NLS-1$
            log.warn(e.getMessage());
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
