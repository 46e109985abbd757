package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Merges the filter tree, archive and email-type selections into one FilterViewSelection and
 * passes changes on to its own listeners.
 */
public class FilterViewSelectionProvider
	implements ISelectionChangedListener,
			   ISelectionProvider,
			   ITreeViewerListener
{
//	-------------------------------------------------------------------------------
//	static member variables
//	-------------------------------------------------------------------------------
	private static final ISelection EMPTY = StructuredSelection.EMPTY;
	private static final Logger log = Logger.getLogger(FilterViewSelectionProvider.class);
	/**
	 * Milliseconds after an expand or collapse during which a selection change is taken as caused
	 * by it.
	 */
	private static final long EXPAND_SELECTION_TIMEOUT = 50;
	
//	-------------------------------------------------------------------------------
//	non-static member variables
//	-------------------------------------------------------------------------------
	private final Set<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
	private final ISelectionProvider filterProvider;
	private final ISelectionProvider archiveProvider;
	private final ISelectionProvider emailTypeProvider;
	
	/**
	 * Kept so the filter can be reselected when the tree selection is lost while another input
	 * changes.
	 */
	private DO_TagNode lastSelectedFilter;
	private boolean clearingSelection = false;
	private long expandTimestamp = 0;

//	-------------------------------------------------------------------------------
//	public methods
//	-------------------------------------------------------------------------------
	public FilterViewSelectionProvider(TreeViewer filterProvider,
									   ISelectionProvider archiveProvider,
									   ISelectionProvider emailTypeProvider)
	{
		this.filterProvider = filterProvider;
		this.archiveProvider = archiveProvider;
		this.emailTypeProvider = emailTypeProvider;
		
		filterProvider.addSelectionChangedListener(this);
		filterProvider.addTreeListener(this);
		
		archiveProvider.addSelectionChangedListener(this);
		emailTypeProvider.addSelectionChangedListener(this);
	}
	
	
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.add(listener);
	}


	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.remove(listener);
	}


	public ISelection getSelection()
	{
		E_EmailArchiveFilter archiveFilter = getSelectedArchiveFilter();
		E_PredefinedTag tagComboSelection = getSelectedEmailFilter();
		DO_TagNode tagNode = (DO_TagNode) getFilterSelection();
		
		if(tagNode != null)
		{
			// Every read with a node present updates lastSelectedFilter, including reads made
			// while firing events.
			this.lastSelectedFilter = tagNode;
			return new StructuredSelection(createSelection(archiveFilter, tagComboSelection, tagNode));
		}
		else
		{
			// With no tree node selected the whole selection is empty, whatever the archive and
			// type choices are.
			return EMPTY;
		}
	}


	/**
	 * The combined selection element; the folder view builds a FolderViewSelection instead.
	 */
	protected Object createSelection(E_EmailArchiveFilter archiveFilter,
									 E_PredefinedTag tagComboSelection,
									 DO_TagNode tagNode)
	{
		return new FilterViewSelection(archiveFilter, tagComboSelection, tagNode);
	}


	private E_EmailArchiveFilter getSelectedArchiveFilter()
	{
		return (E_EmailArchiveFilter) getFirstObject(archiveProvider);
	}


	private E_PredefinedTag getSelectedEmailFilter()
	{
		return (E_PredefinedTag) getFirstObject(emailTypeProvider);
	}


	private DO_DaishoObject getFilterSelection()
	{
		// Tree rows that are no tag node (the folder tree's account rows) count as no selection.
		Object object = getFirstObject(filterProvider);
		return object instanceof DO_TagNode ? (DO_TagNode) object : null;
	}


	private Object getFirstObject(ISelectionProvider provider)
	{
		// Each input provider must return a StructuredSelection; any other type raises
		// ClassCastException here.
		StructuredSelection selection = (StructuredSelection) provider.getSelection();
		return selection.getFirstElement();
	}
	
	
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Events caused by clearing the tree ourselves are dropped here so they don't loop back
		// into setSelection.
		if(clearingSelection == false)
		{
			if(isExpandEvent() == false)
			{
				setSelection(event.getSelection());
			}
			//else...
			//if it is an expand/collapse event, then we ignore it	
		}
	}
	

	//set the selection based on the selected tree structure node
	public void setSelection(ISelection iselection)
	{
		if(iselection.isEmpty())
		{
			clearFilterSelection();
		}
		else if(getFilterSelection() == null
				&& !(iselection instanceof StructuredSelection
					 && ((StructuredSelection) iselection).getFirstElement() instanceof FilterViewSelection))
		{
			//no filter is currently selected, so reselect the last one
			if(this.lastSelectedFilter != null)
			{
				this.filterProvider.setSelection(new StructuredSelection(this.lastSelectedFilter));
			}
		}
		else
		{
			// An incoming FilterViewSelection is spread over all three inputs; anything else, such
			// as a change from one input, is only passed on.
			StructuredSelection selection = (StructuredSelection) iselection;
			Object object = selection.getFirstElement();
			if(object instanceof FilterViewSelection)
			{
				FilterViewSelection filterSelection = (FilterViewSelection) object;
				setSelection(filterSelection);
			}
			//else...
			//any other selected object is not applied, only passed on
		
			fireSelectionChanged();
		}
	}
	
	
	private void setSelection(FilterViewSelection filterSelection)
	{
		DO_DaishoObject node = filterSelection.getFilterSelection();
		E_EmailArchiveFilter archiveFilter = filterSelection.getArchiveFilter();
		E_PredefinedTag emailFilter = filterSelection.getEmailTypeFilter();

		// Setting these fires selection events back to this provider, which are handled again
		// through selectionChanged.
		filterProvider.setSelection(new StructuredSelection(node));
		archiveProvider.setSelection(new StructuredSelection(archiveFilter));
		emailTypeProvider.setSelection(new StructuredSelection(emailFilter));
	}
	
	
	private void fireSelectionChanged()
	{
		// Listeners receive a freshly built combined selection, not the event that started the
		// change.
		ISelection selection = getSelection();
		log.debug("notifying listeners: " + selection);
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for(ISelectionChangedListener listener: listeners)
		{
			listener.selectionChanged(event);
		}
	}
	
	
	private void clearFilterSelection()
	{
		if(clearingSelection == false)
		{
			clearingSelection = true;

			//the flag keeps the selection event this fires back to us
			//from being handled again
			filterProvider.setSelection(EMPTY);
			
			clearingSelection = false;
		}
	}


	public void treeCollapsed(TreeExpansionEvent event)
	{
		this.expandTimestamp = System.currentTimeMillis();
	}


	public void treeExpanded(TreeExpansionEvent event)
	{
		this.expandTimestamp = System.currentTimeMillis();
	}
	
	
	private boolean isExpandEvent()
	{
		//events which modify the expanded state of a tree item, will
		//also generate a selection change for that item. so, in order to
		//skip that, we set the expand timestamp against the time right now.
		//
		//we assume that any selection changed event occurring less than
		//EXPAND_SELECTION_TIMEOUT after an expand or collapse event
		//belongs to that event.
		long now = System.currentTimeMillis();
		// Example: an expand at 1000 ms and a selection at 1030 ms give 30 < 50, so the selection
		// is ignored; one at 1060 ms is handled.
		long diff = now - this.expandTimestamp;
		
		//if the interval is less than the timeout, it is an expand event.
		if(diff < EXPAND_SELECTION_TIMEOUT)
		{
			return true;
		}
		
		return false;
	}
}
