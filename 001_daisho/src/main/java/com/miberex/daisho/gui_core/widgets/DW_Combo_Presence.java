/*
 * Shows the currently active presence levels in a read-only combo and keeps a string attribute in
 * step with the selection through each presence's description text. The list is fetched once, when
 * the widget is built. attachAttribute binds the string attribute, loadFromAttr selects the item
 * whose description equals the stored string, and storeInAttr writes the selected item's
 * description back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DH_Presence_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Presence;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Presence is a list of access permission level, this widget list them and 
 * sets the corresponding String onto DaishoString attribute.
 */
public class DW_Combo_Presence extends DW_Combo {

	/**
	 * Labels each item with its description; anything that is not a presence shows as an empty
	 * string.
	 */
	private class Combo_Presence_LabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof DO_Presence) {
				DO_Presence presence = (DO_Presence) element;
				return presence.getPrivDesc();
			} else {
				return "";
			}
		}
	}

	protected DA_String daishoAttr;
	private List<DO_DaishoObject> defList = null;

	public DW_Combo_Presence(Composite parent, int style) {
		// The combo is always read-only; the style argument is not passed on.
		super(parent, SWT.READ_ONLY);
		viewer.setLabelProvider(new Combo_Presence_LabelProvider());
		fillPresence();
	}

	@Override
	public void storeInAttr() {
		if (daishoAttr != null) {
			DO_Presence obj = getSelectedObj();
			// With no selection the attribute is cleared to null.
			if (obj == null) {
				daishoAttr.set(null);
			} else {
				String toBeStored = obj.getPrivDesc();
				// A presence without a description falls back to the combo's displayed text.
				if (toBeStored==null) {
					toBeStored = getText();
				}
				daishoAttr.set(toBeStored);
			}
		}
	}

	@Override
	public DO_Presence getSelectedObj() {
		Object obj = super.getSelectedObj();
		if (obj == null) {
			return null;
		}
		return (DO_Presence)obj;
	}

	private void fillPresence() {
		DH_Presence_Handler presenceHandler = DH_Presence_Handler.getInstance();
		if (presenceHandler != null) {
			try {
				// If the query throws, the exception is dropped and defList keeps its current
				// value, which is null on the first call, and that value then becomes the viewer
				// input.
				defList = presenceHandler.getActivePresences();
			} catch (DaishoDB_Exception e) {
			}
			viewer.setInput(defList);
		}
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() != E_DA_AttrType.STRING) {
			throw new Err_InvalidAttrType(attr.get());
		}
		daishoAttr = (DA_String) attr;
	}
	
	@Override
	public void loadFromAttr() {
		if (daishoAttr != null) {
			String toBeSet = daishoAttr.get();
			// Every item is checked without stopping, so if several share the stored description
			// the last one ends up selected; a null stored value selects nothing and leaves the
			// current selection as it is.
			for (int i= 0 ; i<getItemCount() ; i++) {
				DO_Presence currentPresence = (DO_Presence) viewer.getElementAt(i);
				if (toBeSet != null && toBeSet.equals(currentPresence.getPrivDesc())) {
					selectObject(currentPresence);
				}
			}
		}
	}
}
