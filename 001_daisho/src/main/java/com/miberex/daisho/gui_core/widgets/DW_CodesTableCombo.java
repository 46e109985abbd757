/*
 * A combo showing the decoded entries of the fixed codestable behind the attached attribute.
 * codeMap maps each code to its entry: loading selects the entry for the attribute's key, and
 * storing writes the code of the selected entry.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_CodestableFix;
import com.miberex.daisho.core.attributes.DA_CodestableFixType;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.codestable.CT_Entry;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

public class DW_CodesTableCombo extends DW_Combo {

	private class CTLabelProvider extends LabelProvider {
		
		@Override 
		public String getText(Object element) {
			CT_Entry entryToLabel = (CT_Entry)element;
			return entryToLabel.getDecode();
		}
	}

	/**
	 * Filled by forceReload and read by loadFromAttr to turn a stored key into a combo entry.
	 */
	private final HashMap<String, CT_Entry> codeMap = new HashMap<String, CT_Entry>(100);
	boolean loaded = false;
	
	public DW_CodesTableCombo(Composite parent, int style) {
		super(parent, style);
		viewer.setLabelProvider(new CTLabelProvider());
	}

	private DA_CodestableFix daishoAttr = null;
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if(attr.getE_Type() != E_DA_AttrType.CODESTABLEFIX) {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		daishoAttr = (DA_CodestableFix) attr;
		
		// The codestable is read on the first attach only, and later attaches reuse it;
		// forceReload must be called to refresh it.
		if(!loaded) forceReload();
		loadFromAttr();
	}
			
	public void forceReload() {
		// Needs daishoAttr set, so calling it before any attach fails.
		DA_CodestableFixType tp = (DA_CodestableFixType)daishoAttr.getType();
		List<CT_Entry> table = tp.getCodestable();
		
		viewer.setInput(table);
		
		for(CT_Entry entry : table) {
			codeMap.put(entry.getCode(), entry);
		}
		
		loaded = true;
	}

	@Override
	public void loadFromAttr() {
		if(daishoAttr!=null) {
			
			// This sentinel value clears the selection.
			if(daishoAttr.getValue().compareTo("no such value")==0) { //$NON-NLS-1$
				selectObject(null);
			} else {
				String key = daishoAttr.getKey();
				// A key missing from the table gives a null entry, so nothing is selected.
				CT_Entry entry = codeMap.get(key);
				selectObject(entry);
			}
		}
	}
	
	@Override
	public void storeInAttr() {
		if(daishoAttr != null) {
			CT_Entry entry = (CT_Entry) getSelectedObj();
			// With nothing selected, the attribute keeps its previous value.
			if(entry!=null) {
				daishoAttr.set(entry.getCode());
			}
		}
	}

}
