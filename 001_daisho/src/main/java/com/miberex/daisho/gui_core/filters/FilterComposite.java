/*
 * Combines the expressions of its child filters into one AND composition and publishes it as its
 * own filter. Children created with this as parent register it as their listener, so each child
 * change replaces that child's entry in filterTable, rebuilds the combined expression, and passes
 * it on through setFilter. setActive(false) stops events from going out while the entries and
 * combined filter are still updated.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import java.util.Hashtable;

import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;

public class FilterComposite extends DaishoGuiFilter implements
		IFilterChangedListener {

	/**
	 * One entry per child source; a child whose filter is null has no entry. Hashtable has no
	 * fixed iteration order, so the order of the AND operands may vary.
	 */
	private final Hashtable<DaishoGuiFilter, FilterExpr> filterTable = new Hashtable<DaishoGuiFilter, FilterExpr>();
	private static final E_LogOp AND = E_LogOp.AND;
	private boolean active = true;

	public FilterComposite(Composite parent, int style) {
		super(parent, style);
		RowLayout rowLayout = new RowLayout();
		rowLayout.fill = true;
		rowLayout.spacing = 3;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 3;
		rowLayout.marginLeft = 3;
		rowLayout.marginBottom = 10;
		this.setLayout(rowLayout);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void filterChanged(FilterChangedEvent event) {
		Object object = event.getSource();
		if (object instanceof DaishoGuiFilter) {
			DaishoGuiFilter source = (DaishoGuiFilter) object;
			FilterExpr filter = event.getFilter();
			// Hashtable does not accept null values, so the old entry is removed first and a null
			// filter just leaves the source out.
			if (this.filterTable.containsKey(source) == true) {
				this.filterTable.remove(source);
			}
			if (filter != null) {
				this.filterTable.put(source, filter);
			}
			buildFilter(this.filterTable);
		}
	}

	/**
	 * Example: entries A, B, C in iteration order give ((A AND B) AND C); an empty table gives a
	 * null filter.
	 */
	private void buildFilter(Hashtable<?, ? extends FilterExpr> filterTable) {
		FilterExpr filter = null;
		for (FilterExpr newFilter : filterTable.values()) {
			if (filter == null) {
				filter = newFilter;
			} else {
				filter = new FilterComposition(filter, AND, newFilter);
			}
		}
		this.setFilter(filter);
	}

	@Override
	protected void notifyFilterListeners(FilterChangedEvent event) {
		// While inactive, setFilter still stores the combined filter, but no listener is told.
		if (this.active == true) {
			super.notifyFilterListeners(event);
		}
	}

	/*
	 * @see DaishoGuiFilter#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling makes each child DaishoGuiFilter send a null filter, which takes its entry out
		// of filterTable before this composite sends its own event.
		super.setEnabled(enabled);
		for (Control control : this.getChildren()) {
			control.setEnabled(enabled);
		}
	}

	@Override
	public E_FilterType getType() {
		return null;
	}

	@Override
	public void restoreState(IMemento memento) {

	}

	@Override
	public void saveState(IMemento memento) {

	}

	/**
	 * Only controls whether events are sent, not whether the widgets are enabled.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
