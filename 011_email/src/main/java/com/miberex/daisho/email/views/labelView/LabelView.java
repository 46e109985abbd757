/*
 * Shows the label list of the email view and publishes the combined label, archive and email-type
 * choice to the shared SelectionService under Id.EMAIL_LABEL. The workbench calls init first,
 * which keeps the memento, then createPartControl builds the TagListComposite, restores its state
 * from that memento, fills the toolbar and wires the providers. A LabelViewSelectionProvider
 * merges the composite's label and email-type providers with the toolbar's ArchiveSelectorAction
 * into one selection. A listener on the email filter and folder ids clears the label selection
 * whenever either of those changes.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.ArchiveSelectorAction;
import com.miberex.daisho.gui_core.help.EmailLabelsHelpAction;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * The labels view allows to filter emails based on
 * labels (predefined and user defined) and the active folder. 
 * 
 * @category Presentation
 */
public class LabelView extends HelpfulViewPart
{
	private final SelectionService selectionService = SelectionService.getInstance();
	
    private final Action helpAction = new EmailLabelsHelpAction();
    private final ArchiveSelectorAction archiveSelectorAction = new ArchiveSelectorAction();
    private final FilterListener filterListener = new FilterListener();
    
    private LabelViewSelectionProvider selectionProvider; 
    
    private TagListComposite tagList;
	private IMemento memento = null;
	

	@Override
	public void createPartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());
		tagList = new TagListComposite(parent, SWT.NONE);
		tagList.restoreState(memento);
        initializeToolBar();
        // Must run after the tag list exists, because it asks the composite for its label and
        // email-type providers.
        setupSelectionProviders();
	}

	private void setupSelectionProviders()
	{
		selectionService.addSelectionChangedListener(Id.EMAIL_FILTER, filterListener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FOLDER, filterListener);
		
		ISelectionProvider labelProvider = tagList.getLabelSelectionProvider();
		ISelectionProvider emailTypeProvider = tagList.getEmailFilterSelectionProvider();
		// The archive toolbar action serves as the provider of the archive filter part of the
		// combined selection.
		ISelectionProvider archiveProvider = archiveSelectorAction;
		
		selectionProvider = new LabelViewSelectionProvider(labelProvider, archiveProvider, emailTypeProvider);
		selectionService.addSelectionProvider(Id.EMAIL_LABEL, selectionProvider);
	}

    private void initializeToolBar()
	{
        IToolBarManager toolbarManager = 
            getViewSite().getActionBars().getToolBarManager();
        toolbarManager.add(archiveSelectorAction);
        toolbarManager.add(helpAction);
	}
    
	@Override
	public void dispose()
	{
		// Pairs with the two registrations in setupSelectionProviders, so the service stops
		// calling into this view once it is disposed.
		selectionService.removeSelectionChangedListener(Id.EMAIL_FILTER, filterListener);
		selectionService.removeSelectionChangedListener(Id.EMAIL_FOLDER, filterListener);
	}

	/**
	 * A filter was applied, don't show selection if changing folder.
	 * 
	 */
	private class FilterListener implements ISelectionChangedListener
	{
		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			// An empty selection makes the provider clear only the label list without notifying
			// its listeners, so a new filter or folder never shows an old label as selected.
			selectionProvider.setSelection(StructuredSelection.EMPTY);
		}
	}

	@Override
	public void init(IViewSite site, IMemento aMemento) throws PartInitException
	{
		super.init(site, aMemento);
		// Kept for createPartControl, which the workbench calls after init and which hands it to
		// the tag list.
		this.memento = aMemento;
	}

	@Override
	public void saveState(IMemento aMemento)
	{
		// Relies on createPartControl having created tagList; the composite writes its own state
		// into the memento.
		tagList.saveState(aMemento);
	}
	
    
    @Override
    protected HelpContext getHelpContext()
    {
    	return HelpContext.EMAIL_LABELS;
    }    
}
