package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

/**
 * Interface, that allows a widget to store a value in a DA of a daisho-object or to
 * load this value as well.
 * 
 */
public interface IDaishoWidget {

	/**
	 * Throws Err_InvalidAttrType if the attribute type is not supported by the widget.
	 */
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType;

	/**
	 * Writes the widget's value into the attached attribute.
	 */
	public void storeInAttr();

	/**
	 * Shows the attached attribute's value in the widget.
	 */
	public void loadFromAttr();

}
