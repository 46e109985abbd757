/*
 * Keeps one shared selection for a group of selection providers and listeners. A change from any
 * provider, or through setSelection, is accepted when it differs from the current selection or the
 * Id allows reselecting. It is then stored, pushed to every other provider and passed to the
 * listeners. The pool listens to its own providers, so each push would come back as a change; the
 * notify flag drops those echoes.
 */
package com.miberex.daisho.core.selection;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionProviderPool
		implements ISelectionProvider, ISelectionChangedListener
{
	private static final Logger log = Logger
			.getLogger(SelectionProviderPool.class);
	private static final IStructuredSelection EMPTY = StructuredSelection.EMPTY;
	private final Set<ISelectionProvider> providers = new LinkedHashSet<>();
	private final Set<ISelectionChangedListener> listeners = new LinkedHashSet<>();
	private final boolean allowReselect;
	private ISelection selection = null;
	private boolean notify = true;

	public SelectionProviderPool(Id id, ISelection initialSelection)
	{
		selection = initialSelection;
		allowReselect = id.allowReselect;
	}

	public IStructuredSelection getSelection()
	{
		// Callers must store only structured selections, or this cast throws.
		return (IStructuredSelection) selection;
	}

	public void setSelection(ISelection selection)
	{
		if (selection == null)
		{
			selection = EMPTY;
		}
		// Setting up a fake event.
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		selectionChanged(event);
	}

	private void updateSelectionProviders(SelectionChangedEvent event)
	{
		ISelectionProvider source = event.getSelectionProvider();

		// While pushing, the providers' own change events come back into selectionChanged and are
		// dropped; finally restores the flag even if a push throws.
		notify = false;
		try
		{
			for (ISelectionProvider provider : providers)
			{
				// The source already shows this selection; for setSelection the source is the pool
				// itself, which is never in the set, so every provider is updated.
				if (provider != source)
				{
					try
					{
						provider.setSelection(event.getSelection());
					}
					catch (Exception e)
					{
						log.warn("Exception thrown while setting selection on ISelectionProvider: "
								+ provider, e);
					}
				}
			}
		}
		finally
		{
			notify = true;
		}
	}

	private void notifyListeners(SelectionChangedEvent event)
	{
		for (ISelectionChangedListener listener : listeners)
		{
			try
			{
				listener.selectionChanged(event);
			}
			catch (Exception e)
			{
				log.warn("Exception thrown while setting selection on ISelectionChangedListener: "
						+ listener, e);
			}
		}
	}

	public void addSelectionProvider(ISelectionProvider provider)
	{
		if (provider == null || provider == this)
		{
			throw new IllegalArgumentException("Invalid ISelectionProvider: "
					+ provider);
		}

		// The current selection is pushed before the pool listens to the provider, so that push
		// does not come back as a change.
		providers.add(provider);
		// attempt to synch it's value with the pool.
		provider.setSelection(selection);
		provider.addSelectionChangedListener(this);
	}

	public void removeSelectionProvider(ISelectionProvider provider)
	{
		if (providers.remove(provider))
		{
			provider.removeSelectionChangedListener(this);
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		if (listener != null)
		{
			listeners.add(listener);
		}
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener)
	{
		if (listener != null)
		{
			listeners.remove(listener);
		}
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		if (notify)
		{
			// With allowReselect false, choosing an equal selection again does nothing; with true
			// it is re-sent to the providers and listeners.
			if (!event.getSelection().equals(selection) || allowReselect)
			{
				selection = event.getSelection();
				updateSelectionProviders(event);
				notifyListeners(event);
			}
		}
	}
}
