package com.miberex.daisho.sync.csv.mport.utils;

import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the Daisho fields of the mapping page: column 0 is the Daisho field, column 1
 * the CSV column mapped onto it.
 */
public class DaishoColumnsLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * An element that is not a MappingColumnsItem, or a column index other than 0 or 1, shows as
	 * an empty string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof MappingColumnsItem) {
			MappingColumnsItem item = (MappingColumnsItem) element;
			switch (columnIndex) {
			case 0:
				return item.getDaishoColumnName();
			case 1:
				return item.getCsvColumnName();
			}
		}
		return ""; //$NON-NLS-1$
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// The table shows text only, without images.
		return null;
	}
}
