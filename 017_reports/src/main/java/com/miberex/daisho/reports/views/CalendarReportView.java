/*
 * Builds a view that fills its parent with a calendar report filter and puts a help button on the
 * view's toolbar, reporting the calendar report help context. The framework calls
 * createLockablePartControl, which lays out the filter first and then builds and installs the help
 * action.
 */
package com.miberex.daisho.reports.views;

import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.help.ReportCalendarHelpAction;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.daisho.reports.gui.CalendarReportFilterComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class CalendarReportView extends AbstractLockableViewPart
{
	private Action helpAction;
	
	@Override
	public void createLockablePartControl ( Composite parent )
	{
		// FillLayout makes the single filter composite take the whole view area.
		parent.setLayout ( new FillLayout() );
		
		// Create filter.
		new CalendarReportFilterComposite ( parent, SWT.NONE );
		
		// createActions must run before initializeToolBar, because the toolbar adds helpAction and
		// would otherwise get null.
		createActions();
		initializeToolBar();
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		// Create help action.
		helpAction = new ReportCalendarHelpAction();
	}
	
	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar()
	{
		// Fetch toolbar.
		final IToolBarManager toolbarManager =
			getViewSite().getActionBars().getToolBarManager();
		
		// Add some actions.
		toolbarManager.add ( helpAction );
	}
	
	@Override
	protected HelpContext getHelpContext()
	{
		return HelpContext.REPORT_CALENDAR;
	}
}
