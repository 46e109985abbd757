/*
 * A JFace action that restores the active workbench window's shell. The constructor sets its
 * localized label, description and fixed ID, and run() shows, activates, focuses and un-minimizes
 * the shell.
 */
package com.miberex.daisho.gui_core.tray;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RestoreAction extends Action {

    public final static String ID =   "com.miberex.daisho.gui_core.utils.RestoreAction";

    public RestoreAction() {
        setText(Messages.getString("RestoreAction.1")); //$NON-NLS-1$
        setDescription(Messages.getString("RestoreAction.2") + Messages.getString("RestoreAction.3") + Messages.getString("RestoreAction.4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        setId(ID);
    }

    @Override
    public void run() {
        // Bring the hidden workbench shell back to the front.
        Shell shell = PlatformUI
                .getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        // Nothing happens if the shell is already visible, so a window that is visible but
        // minimized stays minimized.
        if (!shell.isVisible()) {
            shell.setVisible(true);
            shell.setActive();
            shell.setFocus();
            shell.setMinimized(false);
        }
    }
}
