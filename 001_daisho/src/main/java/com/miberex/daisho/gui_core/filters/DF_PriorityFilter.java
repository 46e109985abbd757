/*
 * Narrows a list by priority, chosen in a read-only combo with four entries. The first entry sets
 * no filter at all. The other three each build a single equality leaf filter on the attribute
 * type, with the values 2, 1 and 0. The chosen combo index is remembered in a memento under
 * SELECTION. It is restored from there, and restoring rebuilds the filter directly.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;

public class DF_PriorityFilter extends DaishoGuiFilter
implements SelectionListener {

	private static final String SELECTION 				= "SELECTION";				//$NON-NLS-1$
	/**
	 * ALL is null on purpose: buildFilter treats a null priority as "no restriction" and hands
	 * setFilter a null filter.
	 */
	private static final Integer ALL 					= null;
	private static final Integer HIGH_PRIORITY			= 2;
	private static final Integer NORMAL_PRIORITY		= 1;
	private static final Integer LOW_PRIORITY			= 0;
	private static final E_FilterOp EQUALS 				= E_FilterOp.EQ;
	private static final String LABEL 					= Messages.getString("DF_PriorityFilter.0"); //$NON-NLS-1$
	
	private static final String[] COMBO_ITEMS = {
		Messages.getString("DF_PriorityFilter.1"), //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.2"), //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.3"), //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.4") }; //$NON-NLS-1$
	private static final int START_ITEM					= 0;

	/**
	 * Index the active filter was built from. widgetSelected compares against it so that choosing
	 * the same entry again does not rebuild the filter.
	 */
	private int previousIndex = START_ITEM;
	private Combo combo;
	
	public DF_PriorityFilter(Composite parent, int style, DA_DaishoAttrType attributeType) {
		super(parent, style, attributeType);
		setLayout(new FormLayout());
		
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(LABEL);
		
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setItems(COMBO_ITEMS);
		combo.select(START_ITEM);
		combo.addSelectionListener(this);
		
		checkAttribute();
	}
	
	/**
	 * Passes a null attribute type to the main constructor.
	 */
	public DF_PriorityFilter(Composite parent, int style) {
		this(parent, style, null);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		// A default selection, such as pressing Enter in the combo, is handled exactly like a
		// normal selection.
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Widget widget = event.widget;
		if(widget instanceof Combo) {
			Combo combo = (Combo) widget;
			int index = combo.getSelectionIndex();
			// For example, selecting index 2 twice in a row calls switchFilter only the first
			// time.
			if(index == previousIndex)
				return;
			previousIndex = index;
			switchFilter(index);
		}
	}
	
	private void switchFilter(int index) {
		// The index maps in reverse: 1 gives 2, 2 gives 1 and 3 gives 0. Any other index, such as
		// the -1 that getSelectionIndex returns when nothing is selected, falls back to ALL.
		switch(index) {
		case 0:
			buildFilter(ALL);
			break;
		case 1:
			buildFilter(HIGH_PRIORITY);
			break;
		case 2:
			buildFilter(NORMAL_PRIORITY);
			break;
		case 3:
			buildFilter(LOW_PRIORITY);
			break;
		default:
			buildFilter(ALL);
			break;
		}
	}
	
	/**
	 * For a priority of 1 this builds the leaf (attribute type EQ 1).
	 */
	private void buildFilter(Integer priority) {
		if(priority == null) {
			setFilter(null);
			return;
		}
		DA_DaishoAttrType attributeType = getAttributeType();
		FilterExpr filter = new BLeafFilter(attributeType, EQUALS, priority);
		setFilter(filter);
	}

	@Override
	public void reset() {
		// combo.select does not fire a selection event, so previousIndex and the active filter
		// are updated here.
		combo.select(START_ITEM);
		previousIndex = START_ITEM;
		switchFilter(START_ITEM);
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.PRIORITY;
	}

	@Override
	public void restoreState(IMemento memento) {
		Integer index = memento.getInteger(SELECTION);
		// A memento without SELECTION keeps the start item; a restored index also goes through
		// select, so the filter is rebuilt here.
		if(index != null) {
			combo.select(index);
			// Reads the index back from the combo instead of trusting the stored value. SWT
			// ignores select calls with an out-of-range index, so a stored 7 leaves the current
			// entry in place.
			previousIndex = combo.getSelectionIndex();
			switchFilter(previousIndex);
		}
	}

	@Override
	public void saveState(IMemento memento) {
		// Stores the raw index, which restoreState later feeds back into select.
		memento.putInteger(SELECTION, combo.getSelectionIndex());
	}

}
