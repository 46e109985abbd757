/*
 * Abstract composite that table viewers extend; it joins filter-change listening, selection
 * providing and double-click providing, and requires setters for line and header visibility.
 */
package com.miberex.daisho.gui.tables;

import com.miberex.daisho.gui_core.filters.IFilterChangedListener;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

public abstract class IDaishoTableViewer extends Composite implements IFilterChangedListener, ISelectionProvider, IDoubleClickProvider {

	public IDaishoTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	public abstract void setLinesVisible(boolean visible);
	public abstract void setHeaderVisible(boolean visible);

	@Override
	protected void checkSubclass() {

	}




}
