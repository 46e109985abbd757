/*
 * Base for filter widgets, holding a filter expression and attribute type and sending a
 * FilterChangedEvent to its listeners whenever setFilter or setEnabled runs. A filter created
 * inside a FilterComposite registers that parent as a listener, so the child's expression feeds
 * into the parent's combined one. Disabling walks all child controls and sends a null filter so
 * listeners drop this filter's part, and enabling sends the stored filter again. A null attribute
 * type disables the widget through checkAttribute. Subclasses set their expression with setFilter
 * and name their kind with getType.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.IFilterExpr;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;

public abstract class DaishoGuiFilter extends Composite implements IFilterExpr,
		IMementoAware {

	private static final Logger log = Logger.getLogger(DaishoGuiFilter.class);

	/**
	 * Has no duplicates and is kept in registration order; listeners must not add or remove
	 * listeners here from inside filterChanged, since notification walks this live list.
	 */
	private final List<IFilterChangedListener> filterChangedListeners = new ArrayList<IFilterChangedListener>();

	private DA_DaishoAttrType attributeType = null;
	private FilterExpr filter = null;

	public DaishoGuiFilter(Composite parent, int style, DA_DaishoAttrType type) {
		super(parent, style);
		this.attributeType = type;
		// Hooks the parent composite in, so each change of this filter reaches it.
		if (parent instanceof FilterComposite) {
			FilterComposite filterComposite = (FilterComposite) parent;
			this.addFilterChangedListener(filterComposite);
		}
	}

	public DaishoGuiFilter(Composite parent, int style) {
		this(parent, style, null);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected void notifyFilterListeners(FilterExpr filter) {
		FilterChangedEvent event = new FilterChangedEvent(this, filter);
		notifyFilterListeners(event);
	}

	protected void notifyFilterListeners(FilterChangedEvent event) {
		for (IFilterChangedListener listener : this.filterChangedListeners) {
			listener.filterChanged(event);
		}
	}

	public void addFilterChangedListener(IFilterChangedListener listener) {
		if (this.filterChangedListeners.contains(listener) == false) {
			this.filterChangedListeners.add(listener);
		}
	}

	public void removeFilterChangedListener(IFilterChangedListener listener) {
		if (this.filterChangedListeners.contains(listener) == true) {
			this.filterChangedListeners.remove(listener);
		}
	}

	public FilterExpr getFilter() {
		return this.filter;
	}

	@Override
	public String getExpression() {
		if (this.filter == null) {
			return null;
		}
		return this.filter.getExpression();
	}

	/**
	 * Stores the filter before notifying, so listeners that call getFilter see the new value.
	 */
	protected void setFilter(FilterExpr filter) {
		this.filter = filter;
		this.notifyFilterListeners(filter);
	}

	public DA_DaishoAttrType getAttributeType() {
		return this.attributeType;
	}

	/**
	 * A null type disables this widget and its children, which also sends out a null filter.
	 */
	public void setAttributeType(DA_DaishoAttrType attributeType) {
		this.attributeType = attributeType;
		this.checkAttribute();
	}

	/*
	 * Enable the filter Composite and all its children if an attribute type
	 * is set, otherwise disable them.
	 */
	protected void checkAttribute() {
		if (this.attributeType == null) {
			try {
				// Only the disabling path is guarded, and a failure there is logged at debug
				// level.
				this.setEnabled(false);
			} catch (Exception ee) {
				log.debug(ee.getMessage());
			}
		} else {
			this.setEnabled(true);
		}
	}

	/*
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Children first, then this control, then the listeners, so listeners hear about the
		// change after the widgets have their new state.
		this.enableChildren(this, enabled);
		super.setEnabled(enabled);
		if (enabled == true) {
			notifyFilterListeners(this.filter);
		} else {
			// The typed local picks the FilterExpr overload, since a bare null would match both
			// overloads. A null filter makes a FilterComposite drop this source's entry.
			FilterExpr filter = null;
			notifyFilterListeners(filter);
		}
	}

	// Recursively enables or disables the control and all of its children.
	private void enableChildren(Control control, boolean enabled) {
		// Depth-first, so nested composites are switched down to their leaves.
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			for (Control child : composite.getChildren()) {
				enableChildren(child, enabled);
			}
		}
		// Do not call setEnabled(..) on this.
		if (control != this) {
			control.setEnabled(enabled);
		}
	}

	/**
	 * Says which kind of filter this is; FilterComposite returns null.
	 */
	public abstract E_FilterType getType();

	/**
	 * Saving and restoring state do nothing here, and reset does nothing either.
	 */
	@Override
	public void restoreState(IMemento memento) {

	}

	@Override
	public void saveState(IMemento memento) {

	}

	public void reset() {

	}
}
