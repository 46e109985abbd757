package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Code-table combo that can also select by the dialling code in an item's label.
 */
public class DW_Combo_CT extends DW_Combo_CT_Fix {


	public DW_Combo_CT(Composite parent, int style) {
		super(parent, style );

	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	// Selects the item whose dialling code between "+" and ")" equals the given string
	public boolean selectByTelephoneDecodeSubstring( String substring ) {
		String itemFromCombo;
		for (int i=0; i< getItemCount(); i++) {
			itemFromCombo = getItem(i);
			// indexOf returns -1 when "+" is missing, so adding 1 makes delimiter1 0 and it is
			// never -1; the substring then starts at the label's beginning.
			int delimiter1 = itemFromCombo.indexOf("+")+1; //$NON-NLS-1$
			int delimiter2 = itemFromCombo.indexOf(")"); //$NON-NLS-1$
			if (delimiter1 != -1 && delimiter2 != -1)
				{
				// For a label like "X (+44)", this is the text from just after "+" to before ")",
				// so "44".
				String codeFromCombo = itemFromCombo.substring(delimiter1, delimiter2 );
				if ( substring.equals(codeFromCombo)) {
					selectIndex(i);
					return true;
				}
			}
		}
		return false;
	}


}
