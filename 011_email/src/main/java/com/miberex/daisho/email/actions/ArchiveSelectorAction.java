/*
 * A tool bar drop down that chooses which emails to show by archive state and publishes that
 * choice as a selection. Clicking the button steps to the next choice; the menu offers every
 * choice as a radio item. Both paths go through select, which updates text, tooltip and image and
 * notifies the registered listeners only when the choice really changes.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Tool bar drop down choosing current, archived or all emails. It is also the selection provider
 * of that choice; NOT_ARCHIVED is the default.
 */
public class ArchiveSelectorAction extends Action implements ISelectionProvider, IMenuCreator {

	/**
	 * A set, so registering the same listener twice still notifies it only once.
	 */
	private final Set<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
	private E_EmailArchiveFilter current = E_EmailArchiveFilter.NOT_ARCHIVED;
	private Menu menu;

	public ArchiveSelectorAction() {
		// Empty text at first; update replaces it with the current choice's name.
		super("", AS_DROP_DOWN_MENU); //$NON-NLS-1$
		setMenuCreator(this);
		update();
	}

	/**
	 * A click on the button itself steps to the next choice.
	 */
	@Override
	public void run() {
		List<E_EmailArchiveFilter> filters = E_EmailArchiveFilter.getEMailArchiveFilters();
		// The index wraps: with three choices and current at index 2, (2 + 1) % 3 = 0 selects the
		// first again.
		select(filters.get((filters.indexOf(current) + 1) % filters.size()));
	}

	private void select(E_EmailArchiveFilter filter) {
		// Choosing the current filter again sends no event.
		if (filter != current) {
			current = filter;
			update();
			SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
			// Notifies from a copy, so a listener can add or remove listeners while being called.
			for (ISelectionChangedListener listener : listeners.toArray(new ISelectionChangedListener[0])) {
				listener.selectionChanged(event);
			}
		}
	}

	private void update() {
		setText(current.getName());
		setToolTipText(current.getName());
		setImageDescriptor(current.getImageDescriptor());
	}

	public Menu getMenu(Control parent) {
		// A menu built earlier is disposed before a new one is built, so its checked item follows
		// the current choice.
		dispose();
		menu = new Menu(parent);
		for (final E_EmailArchiveFilter filter : E_EmailArchiveFilter.getEMailArchiveFilters()) {
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(filter.getName());
			item.setImage(filter.getImage());
			item.setSelection(filter == current);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each radio change fires for the item losing the check as well; only the
					// newly checked item selects.
					if (((MenuItem) e.widget).getSelection()) {
						select(filter);
					}
				}
			});
		}
		return menu;
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public void dispose() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return new StructuredSelection(current);
	}

	public void setSelection(ISelection selection) {
		// The cast expects a StructuredSelection; elements other than an E_EmailArchiveFilter are
		// ignored.
		Object object = ((StructuredSelection) selection).getFirstElement();
		if (object instanceof E_EmailArchiveFilter) {
			select((E_EmailArchiveFilter) object);
		}
	}
}
