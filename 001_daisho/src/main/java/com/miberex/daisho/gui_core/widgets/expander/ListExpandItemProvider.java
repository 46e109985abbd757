/*
 * Fills each expand item with a list of the element's children, framed by separator lines above
 * and below. The ListViewer takes the content and label providers given at construction, uses the
 * element as its input, and is returned as the item's selection provider. Double-click listeners
 * are copied onto each viewer when it is built, so a listener added later reaches only items
 * created after it.
 */
package com.miberex.daisho.gui_core.widgets.expander;

import java.util.HashSet;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;

public class ListExpandItemProvider implements IExpandItemProvider {
	private final HashSet<IDoubleClickListener> listeners = new HashSet<IDoubleClickListener>();
	private final IStructuredContentProvider contentProvider;
	private final ILabelProvider labelProvider;
	
	public ListExpandItemProvider(IStructuredContentProvider contentProvider, ILabelProvider labelProvider) {
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
	}
	
	@Override
	public ISelectionProvider createContents(ExpandBar bar, ExpandItem item, Object element) {
		// The container's parent is the bar, as SWT requires for a control passed to
		// ExpandItem.setControl.
		Composite container = new Composite(bar, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Zero margins and spacing let the separators sit flush against the list.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		container.setLayout(layout);
		Label hr = new Label(container, SWT.HORIZONTAL|SWT.SEPARATOR);
		hr.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		ListViewer viewer = new ListViewer(container, SWT.NONE);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(element);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		hr = new Label(container, SWT.HORIZONTAL|SWT.SEPARATOR);
		hr.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		// ExpandBarViewer reads this control to size the item, so it must be set before returning.
		item.setControl(container);
		
		for (IDoubleClickListener listener : listeners) {
			viewer.addDoubleClickListener(listener);
		}
		
		return viewer;
	}
	
	public void addDoubleClickListener(IDoubleClickListener listener) {
		listeners.add(listener);
	}
	
	public void removeDoubleClickListener(IDoubleClickListener listener) {
		listeners.remove(listener);
	}
}
