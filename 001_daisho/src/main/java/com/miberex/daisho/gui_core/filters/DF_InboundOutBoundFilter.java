/*
 * Shows a three-item read-only combo and maps its index to an equality filter on the attribute
 * type given at construction. Index 1 compares the attribute with true, index 2 compares it with
 * false, and index 0, the start item, removes the filter. previousIndex suppresses rebuilds when
 * the user reselects the same item. saveState and restoreState keep the combo index in a memento
 * under the "selection" key. A restore rebuilds the filter because selecting by code raises no
 * selection event.
 */
package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;

public class DF_InboundOutBoundFilter extends DaishoGuiFilter implements SelectionListener {
	
	private static final String SELECTION = "selection"; //$NON-NLS-1$

	private static final String LABEL = Messages.getString("DF_InboundOutBoundFilter.0"); //$NON-NLS-1$
	
	private static final String[] COMBO_ITEMS = new String[] {
		Messages.getString("DF_InboundOutBoundFilter.1"), //$NON-NLS-1$
		Messages.getString("DF_InboundOutBoundFilter.2"), //$NON-NLS-1$
		Messages.getString("DF_InboundOutBoundFilter.3"), //$NON-NLS-1$
	};

	private static final int START_ITEM = 0;
	/**
	 * Tracks the index last turned into a filter. It starts at START_ITEM because the combo is
	 * preselected at 0, which needs no filter.
	 */
	private int 			 previousIndex = START_ITEM;
	private final Combo combo;
	
	public DF_InboundOutBoundFilter(Composite parent, int style, DA_DaishoAttrType attributeType) {
		super(parent, style, attributeType);
		setLayout(new FormLayout());
		
		Composite composite = new Composite(this, SWT.NONE);
		FormLayout fl_selectionComposite = new FormLayout();
		fl_selectionComposite.marginHeight = 5;
		fl_selectionComposite.marginWidth = 5;
		composite.setLayout(fl_selectionComposite);
		
		Label label = new Label(composite, SWT.NONE);
		FormData fd_prorityLabel = new FormData();
		label.setLayoutData(fd_prorityLabel);
		label.setText(LABEL);
		
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setItems(COMBO_ITEMS);
		combo.select(START_ITEM);
		combo.addSelectionListener(this);
		
		// The label's top is attached 3 pixels below the combo's top so the two line up
		// vertically.
		fd_prorityLabel.top = new FormAttachment(combo, 3, SWT.TOP);
		
		FormData fd_comboPriority = new FormData();
		fd_comboPriority.left = new FormAttachment(label, 6);
		combo.setLayoutData(fd_comboPriority);
		
		checkAttribute();
	
	}
	
	public DF_InboundOutBoundFilter(Composite parent, int style) {
		this(parent, style, null);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		Widget widget = e.widget;
		if (widget instanceof Combo) {
			Combo combo = (Combo)widget;
			int index = combo.getSelectionIndex();
			// Reselecting the current item returns early, so no identical filter is rebuilt.
			if (index == previousIndex) return;
			
			previousIndex = index;
			buildFilter(index);
		}
		
	} 
   	
    /**
     * For example, a selection of 2 builds BLeafFilter(attributeType, EQ, false). Any other index
     * outside 1 and 2, including -1, clears the filter.
     */
    private void buildFilter(Integer selection) {
    	boolean compareValue = true;
    	switch (selection.intValue()) {
    	case 1:
    		compareValue = true;
    		break;
    	case 2:
    		compareValue = false;
    		break;
    	default:
    		setFilter(null);
    		return;
    	}
		DA_DaishoAttrType attributeType = getAttributeType();
		FilterExpr filter = new BLeafFilter(attributeType, E_FilterOp.EQ, compareValue);
    	setFilter(filter);
    }

	public E_FilterType getType() {
		return E_FilterType.INBOUND_OUTBOUND;
	}
	
	/**
	 * Selecting by code raises no selection event, so a restored index also updates previousIndex
	 * and rebuilds the filter here.
	 */
	public void restoreState(IMemento memento) {
		Integer index = memento.getInteger(SELECTION);
		if (index != null) {
			combo.select(index);
			// The index is read back from the combo instead of using the stored value, so
			// previousIndex matches what the combo actually shows.
			previousIndex = combo.getSelectionIndex();
			buildFilter(previousIndex);
		}
	}
	
	public void saveState(IMemento memento) {
		int index = combo.getSelectionIndex();
		memento.putInteger(SELECTION, index);
	}
}
