package com.miberex.daisho.gui;

import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/** Clicks items of the window's menu bar as a user does, and reads dialogs' texts. */
public class Menus {

	public static void click(String menu, String item) {
		for (MenuItem top : UiTestUtil.windowShell().getMenuBar().getItems())
			if (top.getText().replace("&", "").equals(menu)) {
				Menu m = top.getMenu();
				m.notifyListeners(SWT.Show, new Event()); // fills it, as opening it does
				for (MenuItem i : m.getItems())
					if (i.getText().replace("&", "").startsWith(item)) {
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		// Reached when no top menu or no item matches.
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	public static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : UiTestUtil.find(shell, Label.class))
			text.append(label.getText());
		// Label texts are joined without a separator; callers check them with contains.
		return text.toString();
	}
}
