/*
 * View action that prints the report currently displayed in the preview view's browser.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.reports.views.ReportPreviewView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class PrintHtmlReport implements IViewActionDelegate {

	@Override
	public void init(IViewPart view) {
	}

	@Override
	public void run(IAction action) {
		ReportPreviewView view = ReportPreviewView.getInstance();
		Browser browser = view.getBrowser();
		// Runs the page's own print script inside the embedded browser.
		browser.execute("javascript:window.print()");
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
