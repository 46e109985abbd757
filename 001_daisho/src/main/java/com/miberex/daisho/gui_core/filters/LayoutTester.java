/*
 * Standalone window that places five filter widgets on a FormLayout grid so their layout can be
 * checked by eye. open builds the contents, shows the shell and runs the SWT event loop until the
 * window is closed. Positions are percentages of the shell: the left column spans 0–50% and the
 * right column 50–100%, with rows in 20% bands and 5-pixel insets, so neighbours are 10 pixels
 * apart.
 */
package com.miberex.daisho.gui_core.filters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LayoutTester {

	protected Shell shell;

	/**
	 * Open the window.
	 */
	public void open() {
		// Display.getDefault creates the display on its first call, so the test needs no other
		// setup.
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// Blocks the caller until the shell is disposed, sleeping whenever there are no events to
		// dispatch.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(552, 414);
		shell.setText("SWT Application");

		// A RuntimeException from any filter constructor is printed and skips the widgets after
		// it, but the shell still opens.
		try {
			Composite composite = new DF_ActionTypeFilter(shell, SWT.BORDER);
			FormData fd_composite = new FormData();
			// FormAttachment(50, -5) puts the right edge 5 pixels left of half the client width,
			// and (0, 5) puts the left edge 5 pixels in.
			fd_composite.right = new FormAttachment(50, -5);
			fd_composite.left = new FormAttachment(0, 5);
			fd_composite.top = new FormAttachment(0, 5);
			fd_composite.bottom = new FormAttachment(20, -5);
			composite.setLayoutData(fd_composite);

			Composite composite_1 = new DF_TimeSpanFilter(shell, SWT.BORDER);
			FormData fd_composite_1 = new FormData();
			fd_composite_1.right = new FormAttachment(50, -5);
			fd_composite_1.left = new FormAttachment(0, 5);
			// Starts at 20% plus 5, while the band above ends at 20% minus 5, which leaves a
			// 10-pixel gap.
			fd_composite_1.top = new FormAttachment(20, 5);
			fd_composite_1.bottom = new FormAttachment(40, -5);
			composite_1.setLayoutData(fd_composite_1);
			composite_1.setLayout(new FormLayout());

			Composite composite_2 = new DF_ActionStateFilter(shell, SWT.BORDER);
			FormData fd_composite_2 = new FormData();
			fd_composite_2.right = new FormAttachment(50, -5);
			fd_composite_2.left = new FormAttachment(0, 5);
			fd_composite_2.top = new FormAttachment(40, 5);
			fd_composite_2.bottom = new FormAttachment(60, -5);
			composite_2.setLayoutData(fd_composite_2);
			composite_2.setLayout(new FormLayout());

			Composite composite_3 = new DF_PriorityFilter(shell, SWT.BORDER);
			FormData fd_composite_3 = new FormData();
			fd_composite_3.right = new FormAttachment(100, -5);
			// The right column starts 5 pixels past the middle, mirroring the left column's right
			// edge.
			fd_composite_3.left = new FormAttachment(50, 5);
			fd_composite_3.top = new FormAttachment(0, 5);
			fd_composite_3.bottom = new FormAttachment(20, -5);
			composite_3.setLayoutData(fd_composite_3);
			composite_3.setLayout(new FormLayout());

			// Second band of the right column; the left column's third band, from 40% to 60%,
			// holds the action-state filter.
			Composite composite_4 = new DF_ActionWithGoalFilter(shell, SWT.BORDER);
			FormData fd_composite_4 = new FormData();
			fd_composite_4.right = new FormAttachment(100, -5);
			fd_composite_4.left = new FormAttachment(50, 5);
			fd_composite_4.top = new FormAttachment(20, 5);
			fd_composite_4.bottom = new FormAttachment(40, -5);
			composite_4.setLayoutData(fd_composite_4);
			composite_4.setLayout(new FormLayout());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
