/*
 * Builds a ProxyPrefsComposite with no work environment and counts its host list. It then presses
 * the add button, found by its translated label, and lets the PopupTextDialog it opens close
 * untouched. The host count must stay the same.
 */
package com.miberex.daisho.gui_core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): the proxy settings' list of hosts reached
 * without the proxy.
 */
public class ProxyPrefsCompositeTest {

	@Test
	public void cancellingTheAddHostDialogAddsNoHost() {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			ProxyPrefsComposite prefs = new ProxyPrefsComposite(shell, SWT.NONE, null);
			int hosts = prefs.getExceptionList().getItemCount();
			// the dialog is closed without OK, as Cancel does
			boolean[] seen = UiTestUtil.onNextDialog(PopupTextDialog.class, new UiTestUtil.ShellAction() {
				public void run(Shell dialog) {
				}
			});
			// The add button is found by its label text, and its Selection listeners are called
			// directly in place of a real click.
			for (Button button : UiTestUtil.find(prefs, Button.class))
				if (Messages.getString("ProxyPrefsComposite.12").equals(button.getText()))
					button.notifyListeners(SWT.Selection, new Event());
			assertTrue(seen[0]);
			// Compared with the count read before the click, not with zero, since the list may
			// already hold hosts.
			assertEquals(hosts, prefs.getExceptionList().getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
