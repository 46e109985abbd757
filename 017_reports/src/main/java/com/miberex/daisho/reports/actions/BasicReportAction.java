/*
 * Base Eclipse action for running one report design. It holds the design location and an optional
 * title. Every run path ends in the three-argument run, which puts the filter expression and the
 * title into the argument map, opens the report preview view and hands the request to the
 * preview's singleton. Subclasses add their own arguments, such as time ranges or display flags,
 * and then call that method.
 */
package com.miberex.daisho.reports.actions;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.reports.E_ReportArgs;
import com.miberex.daisho.reports.ReportGenerator;
import com.miberex.daisho.reports.views.ReportPreviewView;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class BasicReportAction extends Action implements IWorkbenchWindowActionDelegate {
	private static final Logger log = Logger.getLogger(BasicReportAction.class);

	private final String reportLocation;
	private String title;

	/**
	 * Create a new basicReportAction
	 *
	 */
	protected BasicReportAction(String reportLocation) {
		this(reportLocation, null);
	}

	protected BasicReportAction(String reportLocation, String title) {
		super();
		this.reportLocation = reportLocation;
		this.title = title;
	}

	/**
	 * When filter is null, any FILTER entry the caller already placed in args is kept; otherwise
	 * it is overwritten. The caller's map is changed in place.
	 */
	public void run(FilterExpr filter, HashMap<E_ReportArgs, String> args,
			ReportGenerator.ReportType type) {
		if (args == null)
			args = new HashMap<E_ReportArgs, String>();
		if (filter != null)
			args.put(E_ReportArgs.FILTER, filter.getExpression());
		if (title != null)
			args.put(E_ReportArgs.TITLE, title);
		log.info("Running Report: "+reportLocation);
		try {
			// If the preview view cannot be opened, the error is logged and no report is
			// generated.
			WorkbenchUtils.showView(E_View.REPORT_PREVIEW);
			ReportPreviewView.getInstance().generateReport(reportLocation, args, type);
		} catch (PartInitException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Default run: no filter, no extra arguments, HTML output.
	 */
	public void run() {
		run(null, null, ReportGenerator.ReportType.HTML);
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate
	 */
	public void dispose() { }

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate
	 */
	public void init(IWorkbenchWindow window) { }

	/**
	 * @see org.eclipse.ui.IActionDelegate
	 */
	public void selectionChanged(IAction action, ISelection selection) { }

	public void setTitle(String title) {
		this.title = title;
	}
}
