/*
 * Shows each element of an input as a collapsible item in an SWT ExpandBar and merges the
 * selections of the per-item viewers into one selection. refresh asks the content provider for the
 * elements and has the item provider build each item's control and selection provider. It stores
 * the element and its provider together as the item's data. One shared SelectionHandler listens to
 * every item's provider, remembers the last non-empty selection and its source, and empties the
 * previously active provider when another one reports a selection. getSelection and setSelection
 * use a two-entry StructuredSelection holding the owning element and the sub-selection.
 */
package com.miberex.daisho.gui_core.widgets.expander;

import java.util.HashSet;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;

public class ExpandBarViewer implements ISelectionProvider {
	/**
	 * Listeners that receive the merged [element, sub-selection] selection; as a HashSet, adding
	 * the same listener twice registers it once.
	 */
	private final HashSet<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
	/**
	 * A single handler is registered on every item's provider, so it alone knows which provider
	 * holds the current selection.
	 */
	private final SelectionHandler selectionHandler = new SelectionHandler();
	private final ExpandBar bar;
	private IExpandItemProvider itemProvider = null;
	private ILabelProvider labelProvider = null;
	private IStructuredContentProvider contentProvider = null;
	private Object input = null;
	/**
	 * The last array returned by the content provider; it stays null until a refresh gets past the
	 * provider checks.
	 */
	private Object[] elements = null;
	
	public ExpandBarViewer(Composite parent, int style) {
		this(new ExpandBar(parent, style));
	}
	
	public ExpandBarViewer(ExpandBar bar) {
		this.bar = bar;
		bar.setSpacing(0);
	}

	public ExpandBar getControl() {
		return bar;
	}

	public void addExpandListener(ExpandListener listener) {
		bar.addExpandListener(listener);
	}
	
	public void removeExpandListener(ExpandListener listener) {
		bar.removeExpandListener(listener);
	}
	
	public void setItemProvider(IExpandItemProvider provider) {
		this.itemProvider = provider;
	}
	
	public void setLabelProvider(ILabelProvider provider) {
		this.labelProvider = provider;
	}
	
	public void setContentProvider(IStructuredContentProvider provider) {
		this.contentProvider = provider;
	}
	
	/**
	 * Rebuilds the bar at once, so the item, content and label providers must be set before this
	 * call.
	 */
	public void setInput(Object input) {
		this.input = input;
		refresh();
	}
	
	/**
	 * Returns without change while input, item provider or content provider is null. Otherwise it
	 * disposes all items and forgets the tracked selection without firing an event, then creates
	 * one item per element.
	 */
	public void refresh() {
		if (errorsExist()) {
			return;
		}
		
		clearExpandBar();
		selectionHandler.clear();
		
		// A null result leaves the bar empty and makes getElements return null.
		this.elements = contentProvider.getElements(input);
		if (this.elements == null) {
			return;
		}
		
		Object[] internalElements = this.elements;
		for (Object element : internalElements) {
			// Each element is built inside its own try, so a failure is printed and the remaining
			// elements are still added; an item created before the failure stays in the bar.
			try {
				ExpandItem item = new ExpandItem(bar, SWT.BORDER);
				ISelectionProvider provider = itemProvider.createContents(bar, item, element);

				item.setExpanded(true);
				
				// The item provider must set the item's control, since computeSize is called on it
				// without a null check.
				Control itemControl = item.getControl();
				Point itemControlSize = itemControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// Height is the control's preferred height plus 5 pixels, so a list preferring 120
				// pixels gets a 125-pixel item.
				item.setHeight(itemControlSize.y + 5);

				// errorsExist installs a default LabelProvider when none is set, which shows the
				// element's toString and no image.
				if (labelProvider != null) {
					item.setText(labelProvider.getText(element));
					item.setImage(labelProvider.getImage(element));
				}
				
				// Only items with a provider get data; getSelectionProvider and getSelection skip
				// items whose data is null.
				if (provider != null) {
					provider.addSelectionChangedListener(selectionHandler);
					ElementProviderPair pair = new ElementProviderPair(element, provider);
					item.setData(pair);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Item controls are created as children of the bar, so each control is disposed here along
	 * with its item.
	 */
	private void clearExpandBar() {
		for (ExpandItem item : bar.getItems()) {
			Control control = item.getControl();
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
			if (!item.isDisposed()) {
				item.dispose();
			}
		}
	}

	/**
	 * Returns true when refresh cannot proceed. When it returns false, it has also set a default
	 * label provider if none was given.
	 */
	private boolean errorsExist() {
		if (input == null) return true;
		if (itemProvider == null) return true;
		if (contentProvider == null) return true;
		
		if (labelProvider == null) {
			labelProvider = new LabelProvider();
		}
		
		return false;
	}
	
	/**
	 * Matches elements with equals and returns the provider of the first matching item, or null
	 * for a null element or no match.
	 */
	public ISelectionProvider getSelectionProvider(Object element) {
		ISelectionProvider provider = null;
		
		if (element == null) {
			return provider;
		}
		
		for (ExpandItem item : bar.getItems()) {
			ElementProviderPair pair = (ElementProviderPair) item.getData();
			if (pair != null && pair.element != null && pair.element.equals(element)) {
				provider = pair.provider;
				break;
			}
		}
		
		return provider;
	}
	
	public Object[] getElements() {
		return elements;
	}
	
	/**
	 * Returns an empty selection until some provider reports a non-empty one. The element entry
	 * stays null when the active provider belongs to no current item.
	 */
	public ISelection getSelection() {
		if (selectionHandler.provider == null) {
			return new StructuredSelection(new Object[0]);
		}
		
		Object element = null;
		for (ExpandItem item : bar.getItems()) {
			ElementProviderPair pair = (ElementProviderPair) item.getData();
			if (pair != null && pair.provider != null && pair.provider.equals(selectionHandler.provider)) {
				element = pair.element;
				break;
			}
		}

		ISelection selection = selectionHandler.selection;
		Object[] objects = new Object[] {
			element,
			selection
		};
		
		return new StructuredSelection(objects);
	}
	
	@Override
	public void setSelection(ISelection selection) {
		// Empties the active provider first; the empty event it sends is ignored by the handler.
		clearSelection(null);
		
		// The argument must be a StructuredSelection, and its second entry a StructuredSelection
		// too, or the casts throw ClassCastException.
		StructuredSelection sel = (StructuredSelection) selection;
		Object[] objects = sel.toArray();
		// StructuredSelection.EMPTY has length 0, so it lands here: the tracked state is reset and
		// listeners receive an empty selection.
		if (objects.length < 2 || objects[0] == null || objects[1] == null) {
			selectionHandler.clear();
			fireSelectionChangedEvent();
			return;
		}
		Object element = objects[0];
		ISelectionProvider provider = getSelectionProvider(element);
		if (provider != null) {
			StructuredSelection subSelection = (StructuredSelection) objects[1];
			// Listeners are not called here; if the provider reports the change to its listeners,
			// the handler picks it up and fires the merged event.
			provider.setSelection(subSelection);
		}
	}
	
	private void clearSelection(ISelectionProvider exception) {
		if (selectionHandler.provider != null) {
			selectionHandler.provider.setSelection(StructuredSelection.EMPTY);
		}
	}
	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * The event is built from getSelection so listeners always get the [element, sub-selection]
	 * form.
	 */
	private void fireSelectionChangedEvent() {
		ISelection selection = getSelection();
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * Checks the bar's items (on GTK the items' controls are not listed among the bar's children).
	 */
	public boolean isEmpty() {
		if (bar.getItemCount() == 0) {
			return true;
		}
		return false;
	}
	
	private class ElementProviderPair {
		private final Object element;
		private final ISelectionProvider provider;
		
		public ElementProviderPair(Object element, ISelectionProvider provider) {
			this.element = element;
			this.provider = provider;
		}
	}
	
	private class SelectionHandler implements ISelectionChangedListener {
		private ISelection selection = null;
		private ISelectionProvider provider = null;

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			
			// Empty selections and repeats of the current one are dropped, so emptying an item
			// never replaces the tracked selection or fires an event.
			if ((sel.isEmpty()) || (sel == selection) || (sel.equals(selection))) return;
			selection = sel;
			
			ISelectionProvider prov = event.getSelectionProvider();
			// A selection from a different provider empties the old one first, so at most one item
			// shows a selection at a time.
			if ((prov != null) && (prov != provider) && (!prov.equals(provider))) {
				if (provider != null) {
					provider.setSelection(StructuredSelection.EMPTY);
				}
				provider = prov;
			}
			
			fireSelectionChangedEvent();
		}

		/**
		 * Resets the tracked state without notifying listeners.
		 */
		public void clear() {
			this.selection = null;
			this.provider = null;
		}
	}
}
