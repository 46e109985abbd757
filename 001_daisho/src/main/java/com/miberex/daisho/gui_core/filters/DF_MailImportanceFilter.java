/*
 * Builds an importance filter from a label and a read-only combo whose items map to priority
 * codes. A selection becomes an equality leaf filter on the attribute type given at construction,
 * or clears the filter for the first item. previousIndex skips rebuilds when the same item is
 * chosen again. It has to be kept in step by reset, because selecting programmatically fires no
 * event.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Filter to filter importance(priority) of the mails.
 * Uses equals clause.
 */
public class DF_MailImportanceFilter extends DaishoGuiFilter implements SelectionListener {
	/**
	 * A null priority means no filter: buildFilter sets the filter to null instead of building an
	 * expression.
	 */
	private static final Integer ALL = null;
	/**
	 * Priority codes compared for equality; combo indices 1, 2 and 3 map to 3, 2 and 1, from high
	 * to low.
	 */
	private static final Integer HIGH_PRIORITY = 3;
	private static final Integer NORMAL_PRIORITY = 2;
	private static final Integer LOW_PRIORITY = 1;

	// Use equals
	private static final E_FilterOp EQUALS = E_FilterOp.EQ;

	private static final String LABEL = Messages.getString("DF_PriorityFilter.0"); //$NON-NLS-1$
	private static final String[] COMBO_ITEMS = { 
		Messages.getString("DF_PriorityFilter.1"),  //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.2"),  //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.3"),  //$NON-NLS-1$
		Messages.getString("DF_PriorityFilter.4")   //$NON-NLS-1$
	};
	
	private static final int START_ITEM = 0;

	private Combo combo;
	/**
	 * Starts equal to the initially selected index, so picking the first item again right after
	 * construction builds nothing.
	 */
	private int previousIndex = START_ITEM; 


	/**
	 * Creates the Priority filter with a combo box.
	 * 
	 * @param parent
	 * @param style
	 */
	public DF_MailImportanceFilter(Composite parent, int style, DA_DaishoAttrType attributeType) {
		super(parent,style, attributeType);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
	
		Label label = new Label(this, SWT.NONE);
		label.setText(LABEL);
		
		// Set up the combo with Listener
		combo = new Combo(this, SWT.READ_ONLY);
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_combo.widthHint = 125;
		combo.setLayoutData(gd_combo);
		combo.setItems(COMBO_ITEMS);
		// This select fires no selection event, so no filter is built until the user changes the
		// choice.
		combo.select(START_ITEM);
        combo.addSelectionListener(this);
		
   		checkAttribute(); // Does actions only when the DaishoAttrType is not set.
	}
	
	
	// Constructor for visual window builder
    public DF_MailImportanceFilter(Composite parent, int style) {
        // Passes a null attribute type; checkAttribute in the main constructor then runs with it
        // unset.
        this(parent, style, null);
    }


    /**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection is handled exactly like a normal one, including the repeat check.
		widgetSelected(e);
	}


	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		Widget widget = e.widget;
		if (widget instanceof Combo) {
			Combo combo = (Combo)widget;
			int index = combo.getSelectionIndex();
			// For example, choosing index 2 twice in a row returns early the second time, so
			// setFilter is not called again with an identical filter.
			if(index == previousIndex) {
				return;
			} else {
				previousIndex = index;
			}
			// Index 1 builds a filter for 3, index 3 for 1. Any other index, such as -1 when
			// nothing is selected, falls to default and clears the filter.
			switch (index) {
			case  START_ITEM:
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
	}

	/**
	 * Builds a single leaf comparing the attribute with EQ; choosing "normal" (index 2) gives
	 * attribute EQ 2.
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
		// select does not fire a selection event, so the filter expression and previousIndex are
		// updated here.
		combo.select(0);
		previousIndex = START_ITEM;
		buildFilter(ALL);
	}
	
	
	@Override
	public E_FilterType getType() {
		return E_FilterType.MAIL_IMPORTANCE;
	}

}
