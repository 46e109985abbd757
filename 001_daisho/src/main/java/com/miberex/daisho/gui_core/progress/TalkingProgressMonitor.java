package com.miberex.daisho.gui_core.progress;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Progress bar with a line that tells the current task, and a stop button that can be switched
 * off while a step must not be cancelled.
 */
public class TalkingProgressMonitor extends ProgressMonitorPart {

	public TalkingProgressMonitor(Composite parent, int style) {
		// The style argument is not used. The true flag adds the stop button, a toolbar that
		// setCanCancel enables or disables.
		super(parent, null, true);
		fLabel.setText(Messages.TalkingProgressMonitor_0);
	}

	public void setCanCancel(boolean canCancel) {
		for (Control child : getChildren()) {
			if (child instanceof ToolBar) {
				child.setEnabled(canCancel);
			}
		}
	}
}
