package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * This class provides a very simple encapsulation of the SWT List
 * class. The items are read from and stored in a DA_String attribute,
 * separated with pipes.
 * 
 *
 */
public class DW_SWTList extends List implements IDaishoWidget {

	private DA_String attr = null;

	public DW_SWTList(Composite parent, int style) {
		super(parent, style);
	}

	public void attachAttribute(DA_DaishoAttr attr)
			throws Err_InvalidAttrType {
		if (attr instanceof DA_String) {
			this.attr = (DA_String) attr;
		} else {
			throw new Err_InvalidAttrType(attr.get());
		}

	}

	public void loadFromAttr() {

		removeAll();
		if ((attr == null) || (attr.get() == null) || (attr.get().length() == 0)) {
			return;
		}
		// Items are split on the pipe, so an item that contains a pipe comes back as two items. An
		// empty string gives no items. Items replace any already in the list.
		String[] arr = attr.get().split("\\|");
		for (int i = 0; i < arr.length; i++) {
			add(arr[i]);
		}
	}

	public String listToString() {

		String res = "";

		for (int i = 0; i < getItemCount(); i++) {
			if (i == 0)
				res += getItem(i);
			else
				res += "|" + getItem(i);
		}

		return res;
	}

	public void storeInAttr() {
		String result = "";

		// Same pipe-joined format as listToString: items "a" and "b" give "a|b", and an empty list
		// gives "".
		for (int i = 0; i < getItemCount(); i++) {

			if (i == 0)
				result += getItem(i);
			else
				result += "|" + getItem(i);

		}

		// With no attribute attached the joined text is dropped without error.
		if (attr != null)
			attr.set(result);

	}

	protected void checkSubclass() {
		// allow subclassing of the SWT List
	}

}
