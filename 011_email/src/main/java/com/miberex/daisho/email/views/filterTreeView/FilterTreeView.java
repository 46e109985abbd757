/*
 * Provides a view that fills its area with a TagNodeTreeComposite, puts the archive selector and
 * help actions on its toolbar, and publishes a combined filter selection. The tree viewer, the
 * composite's email-type provider and the archive selector action are joined in one
 * FilterViewSelectionProvider. That provider is registered with the shared SelectionService under
 * Id.EMAIL_FILTER. The view also listens under Id.EMAIL_LABEL and empties the filter selection
 * whenever a label selection changes. Disposing the view removes that listener and disposes the
 * composite.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.ArchiveSelectorAction;
import com.miberex.daisho.gui_core.help.EmailFiltersHelpAction;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class FilterTreeView extends AbstractLockableViewPart
{
//	-------------------------------------------------------------------------------
//	static member variables
//	-------------------------------------------------------------------------------
	private final static SelectionService selectionService = SelectionService.getInstance();

//	-------------------------------------------------------------------------------
//	non-static member variables
//	-------------------------------------------------------------------------------
	private final Action helpAction = new EmailFiltersHelpAction();
	/**
	 * This action serves two roles: it is a toolbar button, and it is the selection provider for
	 * the archive filter part of the combined selection.
	 */
	private final ArchiveSelectorAction archiveSelectorAction = new ArchiveSelectorAction();
	/**
	 * Kept as a field so that dispose can unregister the very instance that was registered.
	 */
	private final LabelListener labelListener = new LabelListener();
	
	private FilterViewSelectionProvider selectionProvider;
	private TagNodeTreeComposite tagTreeContainer;
	
//	-------------------------------------------------------------------------------
//	public methods
//	-------------------------------------------------------------------------------
	public void createLockablePartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());

		this.tagTreeContainer = new TagNodeTreeComposite(parent, SWT.NONE);

		initializeToolBar();
		// This call must run after the composite is created, because it reads the tree viewer and
		// the email-type provider from it.
		setupSelectionProviders();
	}


//	-------------------------------------------------------------------------------
//	private methods
//	-------------------------------------------------------------------------------
	private void setupSelectionProviders()
	{
		selectionService.addSelectionChangedListener(Id.EMAIL_LABEL, this.labelListener);
		
		TreeViewer filterProvider = this.tagTreeContainer.getTreeViewer();
		ISelectionProvider emailTypeProvider = this.tagTreeContainer.getEmailTypeSelectionProvider();
		ISelectionProvider archiveProvider = this.archiveSelectorAction;

		selectionProvider = new FilterViewSelectionProvider(filterProvider,
													archiveProvider,
													emailTypeProvider);
		
		selectionService.addSelectionProvider(Id.EMAIL_FILTER, selectionProvider);
	}
	
	
	private void initializeToolBar()
	{
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();

		toolbarManager.add(this.archiveSelectorAction);
		toolbarManager.add(this.helpAction);
	}
	
	
//	-------------------------------------------------------------------------------
//	overridden methods
//	-------------------------------------------------------------------------------
	public void dispose()
	{
		selectionService.removeSelectionChangedListener(Id.EMAIL_LABEL, this.labelListener);

		this.tagTreeContainer.dispose();
		this.tagTreeContainer = null;
		
		super.dispose();
	}
	
	
	protected HelpContext getHelpContext()
	{
		return HelpContext.EMAIL_FILTERS;
	}


//	-------------------------------------------------------------------------------
//	private classes
//	-------------------------------------------------------------------------------
	private class LabelListener implements ISelectionChangedListener
	{
		/**
		 * An empty selection makes the provider's setSelection take its clearing branch. The tree
		 * selection is emptied while a flag makes the provider ignore the tree's resulting event,
		 * and on that path no change is sent to the provider's own listeners.
		 */
		public void selectionChanged(SelectionChangedEvent event)
		{
			//when a label is selected, clear the filter selection
			selectionProvider.setSelection(StructuredSelection.EMPTY);
		}
	}
}
