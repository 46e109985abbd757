/*
 * Builds a JFace-managed context menu once, on a Shell of its own that is never opened. The menu
 * is shown on request and lists the actions added through MenuManager.
 */
package com.miberex.daisho.gui_core.tray;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class TrayMenuManager extends MenuManager {

    final Menu menu;

    public TrayMenuManager(Display display) {
	Shell shell = new Shell(display);
	menu = createContextMenu(shell);
    }

    public void show() {
	menu.setVisible(true);
    }

}
