/*
 * Builds a small white popup shell with two caption-value rows, one for a context and one for a
 * time, read from another widget. The left column holds localized captions from Messages and the
 * right column holds the values. The values are filled only when the given widget is a plain
 * Composite carrying data under the keys "context" and "hours"; any other widget leaves them
 * blank.
 */
package com.miberex.daisho.cal.planning;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class HooverShell_BudgetTs extends Shell {

	
	/**
	 * SWT throws from checkSubclass when Shell is subclassed, so this empty override is what lets
	 * this class extend Shell.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Create the shell.
	 * 
	 * @param style
	 * @param widget 
	 * @wbp.parser.constructor
	 */
	public HooverShell_BudgetTs(int style, Widget widget) {
		super(style);
		setSize(192, 60);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.verticalSpacing = 1;
		setLayout(gridLayout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		CLabel contextLabel = new CLabel(this, SWT.NONE);
		contextLabel.setAlignment(SWT.RIGHT);
		contextLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		contextLabel.setLayoutData(new GridData());
		contextLabel.setText(Messages.getString("HooverShell_BudgetTs.0")); //$NON-NLS-1$
		
		CLabel lblContext = new CLabel(this, SWT.NONE);
		GridData gd_lblContext = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// The width hint holds the context value column at 82 pixels within the fixed 192-pixel
		// shell.
		gd_lblContext.widthHint = 82;
		lblContext.setLayoutData(gd_lblContext);
		lblContext.setBackground(SWTResourceManager.getColor(255, 255, 255));
		lblContext.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD));
		lblContext.setText(""); //$NON-NLS-1$

		CLabel timeLabel = new CLabel(this, SWT.NONE);
		GridData gd_timeLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		timeLabel.setLayoutData(gd_timeLabel);
		timeLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		timeLabel.setAlignment(SWT.RIGHT);
		timeLabel.setText(Messages.getString("HooverShell_BudgetTs.1")); //$NON-NLS-1$

		CLabel lblTime = new CLabel(this, SWT.NONE);
		GridData gd_time = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_time.horizontalIndent = 10;
		lblTime.setLayoutData(gd_time);
		lblTime.setBackground(SWTResourceManager.getColor(255, 255, 255));
	
		// This is an exact class match. A subclass of Composite such as CompTSColumn fails it,
		// while composites built with new Composite, like the per-day cells inside CompTSColumn,
		// pass.
		if (widget.getClass() == Composite.class) {
			lblContext.setText(widget.getData("context") + ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			String timeString = widget.getData("hours") + ""; //$NON-NLS-1$ //$NON-NLS-2$

			lblTime.setText(timeString);
		}

	}

}
