/*
 * Combines three JFace selection providers, one for labels, one for the archive filter and one for
 * the email type, into a single selection holding a LabelViewSelection. It registers itself as
 * listener on all three, so a change in any of them comes back through selectionChanged into
 * setSelection. That method either clears the labels, restores the last predefined label, or
 * pushes a LabelViewSelection into the parts, and then rebuilds the combined selection and sends
 * it to its own listeners. getSelection also remembers the last selected predefined tag, which
 * setSelection uses to refill an empty label list.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Provides the selection in the label view. 
 * 
 * 
 */
public class LabelViewSelectionProvider implements ISelectionProvider, ISelectionChangedListener
{
	private static final ISelection EMPTY = StructuredSelection.EMPTY;
	private static final Logger log = Logger.getLogger(LabelViewSelectionProvider.class);
	private final Set<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
	private final ISelectionProvider labelProvider;
	private final ISelectionProvider archiveProvider;
	private final ISelectionProvider emailTypeProvider;
	/**
	 * Starts at INBOX so that the first non-empty change arriving with no label chosen selects the
	 * inbox.
	 */
	private I_Tag lastSelectedTag = E_PredefinedTag.INBOX;
	/**
	 * Set only while clearLabelSelection empties the label provider, so the change event that
	 * causes is not fed back into setSelection.
	 */
	private boolean clearingSelection = false;
	
	/**
	 * Creates the actual label view selection provider that consists of 3 providers, that
	 * provide the selection for archived/unarchived, email type and label selection.
	 * 
	 * @param labelProvider must not be <code>null</code>
	 * @param archiveProvider must not be <code>null</code>
	 * @param emailTypeProvider must not be <code>null</code>
	 */
	public LabelViewSelectionProvider(ISelectionProvider labelProvider, 
		ISelectionProvider archiveProvider, 
		ISelectionProvider emailTypeProvider)
	{
		this.labelProvider = labelProvider;
		this.archiveProvider = archiveProvider;
		this.emailTypeProvider = emailTypeProvider;
		
		labelProvider.addSelectionChangedListener(this);
		archiveProvider.addSelectionChangedListener(this);
		emailTypeProvider.addSelectionChangedListener(this);
	}
	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// A set ignores duplicate registrations, and the order in which listeners are notified is
		// not defined.
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public ISelection getSelection()
	{
		E_EmailArchiveFilter archiveFilter = getSelectedArchiveFilter();
		E_PredefinedTag tagComboSelection = getSelectedEmailFilter();
		List<I_Tag> tags = getSelectedTags();
		
		// With no label selected there is nothing to filter by, so EMPTY is returned even when
		// archive filter and type are set.
		if (!tags.isEmpty()) 
		{
			I_Tag selTag = tags.get(0);
			// Only predefined tags are remembered; a custom tag at the head of the list leaves
			// lastSelectedTag as it was. Example: INBOX is selected, the labels are cleared, then
			// the archive action changes; setSelection finds no labels and selects INBOX again.
			if (selTag instanceof E_PredefinedTag)
			{
				lastSelectedTag = selTag;
			}

			// The archive provider must have a selected filter here, because LabelViewSelection
			// rejects a null archive filter with IllegalArgumentException; a null email type
			// becomes ALL_RECEIVED.
			LabelViewSelection selection = new LabelViewSelection(archiveFilter, tagComboSelection, tags);
			return new StructuredSelection(selection);
		}

		return EMPTY;
	}


	private E_EmailArchiveFilter getSelectedArchiveFilter()
	{
		return (E_EmailArchiveFilter) getFirstObject(archiveProvider);
	}


	private E_PredefinedTag getSelectedEmailFilter()
	{
		return (E_PredefinedTag) getFirstObject(emailTypeProvider);
	}


	private Object getFirstObject(ISelectionProvider provider)
	{
		// Each part provider must return a StructuredSelection, or this cast throws
		// ClassCastException.
		StructuredSelection selection = (StructuredSelection) provider.getSelection();
		return selection.getFirstElement();
	}


	private List<I_Tag> getSelectedTags()
	{
		StructuredSelection selection = (StructuredSelection) labelProvider.getSelection();
		return selection.toList();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Ignores the echo from clearLabelSelection; any other change from a part provider is
		// treated as a new selection request.
		if (!clearingSelection)
		{
			setSelection(event.getSelection());
		}
	}

	@Override
    public void setSelection(ISelection newSelection)
	{
		if (newSelection.isEmpty()) 
		{
			// Only the label list is emptied, and no listeners are notified on this path.
			clearLabelSelection();
		} 
		else if (getSelectedTags().isEmpty()) 
		{
			List<I_Tag> tags = new ArrayList<I_Tag>();
			tags.add(lastSelectedTag);
			// Refilled with the remembered tag; listeners hear of it only if the label provider
			// reports this change back through selectionChanged.
			labelProvider.setSelection(new StructuredSelection(tags));
		} 
		else 
		{
			StructuredSelection selection = (StructuredSelection) newSelection;
			Object object = selection.getFirstElement();
			// A selection coming from a part provider, such as the archive action, is already in
			// place, so only the combined result is rebuilt and sent.
			if (object instanceof LabelViewSelection)
			{
				LabelViewSelection labelSelection = (LabelViewSelection) object;
				setSelection(labelSelection);
			}
			// else ArchiveSelectorAction changed selection on its own
			
			fireSelectionChanged();
		}
	}

	/**
	 * @param labelSelection
	 */
	private void setSelection(LabelViewSelection labelSelection)
	{
		List<I_Tag> tags = labelSelection.getTagList();
		E_EmailArchiveFilter archiveFilter = labelSelection.getArchiveFilter();
		E_PredefinedTag emailFilter = labelSelection.getEmailTypeFilter();
		
		// Labels, archive filter and email type are pushed into their providers in this order.
		labelProvider.setSelection(new StructuredSelection(tags));
		archiveProvider.setSelection(new StructuredSelection(archiveFilter));
		emailTypeProvider.setSelection(new StructuredSelection(emailFilter));
	}


	private void fireSelectionChanged()
	{
		// getSelection rebuilds the combined selection from the current parts, so listeners get
		// the state after any changes made above.
		ISelection selection = getSelection();
		log.debug("notifying listeners: "+selection);
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners)
		{
			listener.selectionChanged(event);
		}
	}

	private void clearLabelSelection() 
	{
		if (!clearingSelection) 
		{
		    // Guards against reentry: if emptying the label provider fires an event,
		    // selectionChanged sees the flag and returns, and a nested call here does nothing.
		    clearingSelection = true;
		    labelProvider.setSelection(EMPTY);
		    clearingSelection = false;
		}
	}
}
