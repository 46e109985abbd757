/*
 * Shows a goal report filter in a view with a help toolbar button, and keeps the filter's settings
 * across sessions through a memento. init stores the saved memento, createLockablePartControl
 * later hands it to the newly built filter, and saveState lets the filter write its settings back.
 */
package com.miberex.daisho.reports.views;

import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.help.ReportProjectHelpAction;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.daisho.reports.gui.GoalReportFilterComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class GoalReportView extends AbstractLockableViewPart
{
	private Action helpAction;
	
	/**
	 * Memento given to init, which is null when no state was saved; it is held only until the
	 * filter is built.
	 */
	private IMemento memento;
	
	private GoalReportFilterComposite grfc;
	
	@Override
	public void createLockablePartControl ( Composite parent )
	{
		parent.setLayout ( new FillLayout() );
		
		// Create filter.
		grfc = new GoalReportFilterComposite ( parent, SWT.NONE );
		// Relies on init having run first, as the view lifecycle ensures.
		grfc.setMemento ( memento );
		
		createActions();
		initializeToolBar();
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		// Create help action.
		helpAction = new ReportProjectHelpAction();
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
	public void init ( final IViewSite site, final IMemento m )
		throws PartInitException
	{
		// Call super, store memento for later.
		super.init ( site, m );
		memento = m;
	}
	
	@Override
	public void saveState ( final IMemento m )
	{
		super.saveState ( m );
		// The filter writes its entries into the same memento after the superclass.
		grfc.getMemento ( m );
	}
	
	@Override
	protected HelpContext getHelpContext()
	{
		// Uses the projects help context, matching the project help action put on the toolbar.
		return HelpContext.REPORT_PROJECTS;
	}
}
