/*
 * Shows a weight as a fixed codes-table combo filled from "goal_weight" and binds it to an INT
 * attribute. The weight field carries the value: a combo selection sets it from the selected
 * entry's integer code, loadFromAttr reads it from the attribute and selects the matching code,
 * and storeInAttr writes it back. attachAttribute must come before load and store, which use the
 * attribute without a null check. bIsDefaultValue is cleared by setWeight and otherwise changed
 * only through markAsDefaultValue.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Handler;
import com.miberex.daisho.core.codestable.Cal_Codestables;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget, to display and edit a weight
 * 
 */
public class DW_Weight 
extends Composite
implements IDaishoWidget {

	/**
	 * Null until a selection, loadFromAttr or setWeight sets it; storeInAttr passes it on as it
	 * is.
	 */
	private Integer					weight;
	private boolean					bIsDefaultValue;
	private DW_Combo_CT_Fix			wCT_Weight;
	private	DA_Int					daishoAttr;
	
	public DW_Weight(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		wCT_Weight = new DW_Combo_CT_Fix(this, SWT.NONE);
		wCT_Weight.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Put the selected code of the Combo into the weight
				weight = wCT_Weight.getSelectedObj().getIntCode();
			}
		});
		final CT_Handler codes = Cal_Codestables.getInstance();
		// The codes table is set after the listener is added, so the listener is already in place
		// when the entries are filled in.
		wCT_Weight.setCodestable(codes.getCodestable("goal_weight"));
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
		// Shows the number as the combo text rather than selecting by code; weight must not be
		// null because toString is called on it.
		this.wCT_Weight.setText(weight.toString());
		this.wCT_Weight.layout();
		bIsDefaultValue = false;
	}

	public void markAsDefaultValue(boolean b) {
		bIsDefaultValue = b;
	}

	public boolean isDefaultValue() {
		return bIsDefaultValue;
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.INT)
			throw new Err_InvalidAttrType(attr.get());
		daishoAttr = (DA_Int) attr;
	}

	@Override
	public void loadFromAttr() {
		// The int is boxed and its decimal string is used as the code, e.g. 70 selects the entry
		// with code "70".
		this.weight = daishoAttr.getInt();
		this.wCT_Weight.selectByCode(weight.toString());
	}

	@Override
	public void storeInAttr() {
		daishoAttr.set(this.weight);
	}

}
