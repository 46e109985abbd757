/*
 * Selection provider that reports each change to the one listener given at construction, while
 * listeners passed to add or remove are ignored.
 */
package com.miberex.daisho.core.selection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class DefaultProvider
		implements ISelectionProvider
{
	final ISelectionChangedListener listener;
	ISelection selection = StructuredSelection.EMPTY;

	public DefaultProvider(ISelectionChangedListener listener)
	{
		this.listener = listener;
	}

	public ISelection getSelection()
	{
		return selection;
	}

	public void setSelection(ISelection selection)
	{
		setSelection(selection, true);
	}

	public void setSelection(ISelection selection, boolean notify)
	{
		// A null selection is stored as the empty selection, so getSelection never returns null.
		if (selection == null)
		{
			selection = StructuredSelection.EMPTY;
		}
		this.selection = selection;

		// Passing false stores the selection without sending an event to the listener.
		if (notify)
		{
			notifyListeners();
		}
	}

	private void notifyListeners()
	{
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		listener.selectionChanged(event);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Do Nothing
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Do Nothing
	}
}
