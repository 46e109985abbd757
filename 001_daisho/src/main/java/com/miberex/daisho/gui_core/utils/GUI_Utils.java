package com.miberex.daisho.gui_core.utils;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Utilities for main GUI elements.
 */
public class GUI_Utils {

    /** The first window being shown.*/
    public static final IWorkbenchWindow WINDOW = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    /** The running workbench.*/
    public static final IWorkbench WORKBENCH = PlatformUI.getWorkbench();
    /** Used to indicate that an object could not be found or does not exist.*/
    public static final String NO_SUCH_VALUE = "no such value";

    /**
     * Move Shell to center of screen.
     * @param shell Shell to move.
     */
    public static void centerShell(Shell shell) {

        // Centres on the whole display bounds, which on several monitors spans all of them.
        Rectangle pDisplayBounds = shell.getDisplay().getBounds(); // Handle to the display based on the calling
                                                                   // parent, or the shell
        Point minSize = shell.getSize(); // Minimum size of the shell that we will center on the display.

        // Halving the spare width; e.g. a 1920 wide display and an 800 wide shell give left 560.
        int nLeft = (pDisplayBounds.width - minSize.x) / 2;
        int nTop = (pDisplayBounds.height - minSize.y) / 2;

        shell.setLocation(nLeft, nTop); // Position the shell!
    }
}
