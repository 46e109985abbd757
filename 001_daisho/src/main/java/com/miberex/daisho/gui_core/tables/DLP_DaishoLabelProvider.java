/*
 * Gives the column header text for a Daisho table. For a column position it looks up the attribute
 * id in fieldOrder, takes that attribute type's list column name from the object's type, and
 * formats it. The text names the column rather than showing the object's value, and no images are
 * supplied.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;

import java.util.Locale;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class DLP_DaishoLabelProvider implements ITableLabelProvider {
	private Integer[] fieldOrder = null;
		
	public DLP_DaishoLabelProvider() {
	}

	public void setFieldOrder(Integer[] fields) {
		this.fieldOrder = fields;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object obj, int position) {
		assert (obj instanceof DO_DaishoObject);
		assert (obj != null);
		assert (fieldOrder != null);
		// Kept for a position past the end of fieldOrder, so such a column shows "UNDEF".
		String ret = "undef";

		DO_DaishoObject daishoObj = (DO_DaishoObject) obj;
		if (obj != null) {
			if (position < fieldOrder.length) {
				int attrID = fieldOrder[position];
				DA_DaishoAttrType attrType =  daishoObj.getObjectType().getAttrType(attrID);
				ret = attrType.getListColumnName();
			}
		}
		return format(ret);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
	
	/**
	 * For example, "first_name" becomes "FIRST NAME"; the English locale keeps the casing
	 * independent of the default locale.
	 */
	private String format(String str) {
		str = str.replace('_', ' ');
		str = str.toUpperCase(Locale.ENGLISH);
		return str;
	}

}
