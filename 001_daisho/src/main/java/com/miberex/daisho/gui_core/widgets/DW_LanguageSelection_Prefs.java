/*
 * A label and a DW_Combo_CT_Fix laid out in two columns. attachAttribute checks that the attribute
 * is CODESTABLEFIX and passes it on to the inner combo. The wrapper's own loadFromAttr and
 * storeInAttr do nothing, so callers load and store through the public combo field.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DW_LanguageSelection_Prefs extends Composite implements IDaishoWidget {

	/**
	 * Public so callers can load, store and read the selection on the inner combo directly.
	 */
	public DW_Combo_CT_Fix combo;
	private Label languageLabel;
	
	/**
	 * Create the composite.
	 */
	public DW_LanguageSelection_Prefs(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		languageLabel = new Label(this, SWT.NONE);
		GridData gd_languageLabel = new GridData(SWT.FILL, SWT.CENTER, false, true);
		// Fixed width hint for the label column, so the combo starts at the same x position.
		gd_languageLabel.widthHint = 69;
		languageLabel.setLayoutData(gd_languageLabel);
		languageLabel.setText(Messages.getString("DW_LanguageSelection_Prefs.0")); //$NON-NLS-1$
		
		combo = new DW_Combo_CT_Fix(this, SWT.BORDER);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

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
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.CODESTABLEFIX) {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		
		// The attribute is only checked here; all binding work is left to the combo.
		combo.attachAttribute(attr);
		
	}

	@Override
	public void loadFromAttr() {
		
	}
	
	@Override
	public void storeInAttr() {
		
	}

	/*
	 * Access method:
	 * Appends the given text to the language label, unless it is empty
	 */
	public void setLabel(String label) {
		if (!label.equals("")) { //$NON-NLS-1$
			languageLabel.setText(languageLabel.getText() + " " + label); //$NON-NLS-1$
		}	
	}
}
