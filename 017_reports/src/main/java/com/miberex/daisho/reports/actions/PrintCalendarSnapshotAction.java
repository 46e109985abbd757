/*
 * View action that takes an image snapshot of the calendar view it is attached to and shows it in
 * the report preview view. A missing snapshot or any other error is reported in an error dialog,
 * and the image is disposed once the preview call has returned.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.cal.gui.CalendarView;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.reports.views.ReportPreviewView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class PrintCalendarSnapshotAction implements IViewActionDelegate {
	private CalendarView calendarView;

	@Override
	public void init(IViewPart view) {
		// Must run before run, which depends on this view; the view has to be a CalendarView or
		// the cast fails.
		calendarView = (CalendarView)view;
	}

	@Override
	public void run(IAction action) {
		Image image = calendarView.getCalendarSnapshot();
		try {
			// A null snapshot is turned into an exception so that it reaches the same error dialog
			// as other failures.
			if (image == null)
				throw new Exception("Taking a snapshot is not supported on your platform");
			
			ReportPreviewView preview = (ReportPreviewView)WorkbenchUtils.showView(E_View.REPORT_PREVIEW);
			preview.generateImagePreview(image);
		} catch (Exception e) {
			MessageDialog.openError(calendarView.getSite().getShell(), "Printing Error", e.getMessage());
			e.printStackTrace();
		} finally {
			// The snapshot is disposed on success and on failure alike.
			if (image != null)
				image.dispose();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Do nothing
	}
}
