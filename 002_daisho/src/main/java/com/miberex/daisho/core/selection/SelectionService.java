/*
 * Single entry point that keeps one SelectionProviderPool per Id and forwards provider, listener
 * and selection calls to it. A pool is made on first use with a starting selection from
 * SelectionDefaults and with that class's storing listener attached, so the keys of accepted
 * selection changes are recorded; shutDown saves those keys.
 */
package com.miberex.daisho.core.selection;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectionService
{
	private static SelectionService instance = null;

	public static SelectionService getInstance()
	{
		// Created on the first call and reused afterwards.
		if (instance == null)
		{
			instance = new SelectionService();
		}

		return instance;
	}

	private final Map<Id, SelectionProviderPool> pools = new HashMap<>();
	private final SelectionDefaults defaults = new SelectionDefaults();
	
	public void shutDown() 
	{
		defaults.save();
	}
	
	public void addSelectionProvider(Id id, ISelectionProvider provider)
	{
		SelectionProviderPool pool = getPool(id);
		pool.addSelectionProvider(provider);
	}

	public void removeSelectionProvider(Id id, ISelectionProvider provider)
	{
		SelectionProviderPool pool = getPool(id);
		pool.removeSelectionProvider(provider);
	}

	public void setSelection(Id id, ISelection selection)
	{
		SelectionProviderPool pool = getPool(id);
		pool.setSelection(selection);
	}

	public IStructuredSelection getSelection(Id id)
	{
		SelectionProviderPool pool = getPool(id);
		return pool.getSelection();
	}
	
	public ISelectionProvider getSelectionProvider(Id id) {
		return getPool(id);
	}

	public void addSelectionChangedListener(Id id, ISelectionChangedListener listener)
	{
		SelectionProviderPool pool = getPool(id);
		pool.addSelectionChangedListener(listener);
	}
	
	public void removeSelectionChangedListener(Id id, ISelectionChangedListener listener)
	{
		SelectionProviderPool pool = getPool(id);
		pool.removeSelectionChangedListener(listener);
	}

	public void setDefaultSelection(Id id, ISelection selection)
	{
		// Defaults are read only when a pool is created, so this affects only an Id whose pool
		// does not exist yet.
		defaults.setDefaultSelection(id, selection);
	}

	private SelectionProviderPool getPool(Id id)
	{
		if (id == null)
		{
			throw new IllegalArgumentException(
					"The selection id must not be null.");
		}

		SelectionProviderPool pool = pools.get(id);

		if (pool == null)
		{
			ISelection defaultSelection = defaults.getDefault(id);
			pool = new SelectionProviderPool(id, defaultSelection);
			// Registered first, so this listener sees each change before any listener added later.
			pool.addSelectionChangedListener(defaults.getSelectionChangedListener(id));
			pools.put(id, pool);
		}

		return pool;
	}

	public DO_Context getSelectedContext()
	{
		// getSelection goes through getPool, so an unused Id gets its pool and default selection
		// here.
		ISelection sel = getSelection(Id.CONTEXT);
		if (sel != null) {
			// Assumes the pool holds a StructuredSelection; any other type makes the cast throw.
			StructuredSelection selection = (StructuredSelection)sel;
			Object object = selection.getFirstElement();
			// An empty selection or a non-context element falls back to the handler's default
			// context.
			if (object instanceof DO_Context)
				return (DO_Context)object;
		}
		// default to the database default.
		return DH_ContextHandler.getInstance().getDefault();
	}
}
