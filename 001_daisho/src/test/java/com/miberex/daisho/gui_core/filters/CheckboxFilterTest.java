package com.miberex.daisho.gui_core.filters;

import static org.junit.Assert.assertSame;

import com.miberex.daisho.core.attributes.filter.BasicFilter;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.gui_core.UiTestUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Test (fragment com.miberex.daisho.gui_core.tests): a checkbox filter applies its filter while the
 * box is in the state that activates it, also before the first click.
 */
public class CheckboxFilterTest {

	@Test
	public void checkboxFilterActiveWhileUncheckedAppliesFromTheStart() {
		Shell shell = new Shell(UiTestUtil.windowShell());
		try {
			FilterExpr open = new BasicFilter("1 = 1"); //$NON-NLS-1$
			// false makes the filter active while the box is unchecked, so it must apply before
			// any click.
			DF_CheckboxFilter filter = new DF_CheckboxFilter(shell, SWT.NONE, "open only", open, false); //$NON-NLS-1$
			// The same expression that was passed in, not an equal one.
			assertSame(open, filter.getFilter());
		} finally {
			shell.dispose();
		}
	}
}
