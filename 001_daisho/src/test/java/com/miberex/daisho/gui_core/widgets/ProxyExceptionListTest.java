/*
 * Builds a ProxyPrefsComposite over a new work environment whose exception list holds two hosts
 * joined by a bar. It then loads the values once more and checks that the list's string form holds
 * each host once.
 */
package com.miberex.daisho.gui_core.widgets;

import static org.junit.Assert.assertEquals;

import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment_Type;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): the proxy preferences, loaded again, show each
 * host without proxy once.
 */
public class ProxyExceptionListTest {

	@Test
	public void aReloadShowsEachHostOnce() throws Exception {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			DO_WorkEnvironment we = DO_WorkEnvironment_Type.getInstance().createNewObj();
			we.setExceptionList("localhost|intranet"); //$NON-NLS-1$
			ProxyPrefsComposite prefs = new ProxyPrefsComposite(shell, SWT.NONE, we);
			// A second load on top of the constructor's must replace the hosts, not append them,
			// or the asserted string would repeat them.
			prefs.setValues();
			assertEquals("localhost|intranet", prefs.getExceptionList().listToString()); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}
}
