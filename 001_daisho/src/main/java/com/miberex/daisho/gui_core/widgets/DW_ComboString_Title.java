/*
 * A string combo that writes its value to the bound attribute through storeInAttr each time the
 * user selects an item.
 */
package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class DW_ComboString_Title extends DW_Combo_String {

	public DW_ComboString_Title(Composite parent, int style) {
		super(parent, style);
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    storeInAttr();
			}
		});

	}

}
