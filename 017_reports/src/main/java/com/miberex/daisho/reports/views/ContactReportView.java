/*
 * Shows a contact report filter in a view with a help toolbar button, and carries the filter's
 * settings across sessions through a memento. The workbench calls init with the saved memento
 * before createLockablePartControl, so the stored memento is handed to the filter once the filter
 * exists. Later, saveState asks the filter to write its settings into the memento being saved.
 */
package com.miberex.daisho.reports.views;

import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.help.ReportContactHelpAction;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.daisho.reports.gui.ContactReportFilterComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class ContactReportView extends AbstractLockableViewPart
{
	private Action helpAction;
	
	/**
	 * Memento given to init, which is null when no state was saved; it is kept only to pass to the
	 * filter.
	 */
	private IMemento memento;
	
	private ContactReportFilterComposite crfc;
	
	@Override
	public void createLockablePartControl ( Composite parent )
	{
		parent.setLayout ( new FillLayout() );
		
		// Create filter.
		crfc = new ContactReportFilterComposite ( parent, SWT.NONE );
		// Uses the memento stored by init, which runs earlier in the view lifecycle.
		crfc.setMemento ( memento );
		
		// Actions are created before the toolbar is filled, since the toolbar adds helpAction.
		createActions();
		initializeToolBar();
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions()
	{
		// Create help action.
		helpAction = new ReportContactHelpAction();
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
		// Superclass state is written first, then the filter adds its own entries to the same
		// memento.
		super.saveState ( m );
		// Simply request filter to save state.
		crfc.getMemento ( m );
	}
	
	@Override
	protected HelpContext getHelpContext()
	{
		return HelpContext.REPORT_CONTACT;
	}
}
