/*
 * Supplies the text for a one-column table viewer: a MappingColumnsItem in column 0 shows its
 * DAISHO column name, and any other element or column index shows an empty string.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the DAISHO columns viewer
 */
class DaishoColumnsLabelProvider extends LabelProvider implements ITableLabelProvider {
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MappingColumnsItem) {
			MappingColumnsItem temp = (MappingColumnsItem)element;
				switch (columnIndex) {
				case 0:
					return temp.getDaishoColumnName();
			}
		}
		return "";
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// Returning null leaves every cell without an image.
		return null;
	}
}
