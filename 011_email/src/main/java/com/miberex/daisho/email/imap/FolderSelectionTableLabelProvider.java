package com.miberex.daisho.email.imap;

import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the folder selection table: name, full name and URL of the folder.
 */
public class FolderSelectionTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * No column has an icon; returning null leaves every cell text-only.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// Anything that is not a DO_TagNode, and any column past 2, gives an empty cell instead of
		// failing.
		if(!(element instanceof DO_TagNode))
			return ""; //$NON-NLS-1$
		DO_TagNode node = (DO_TagNode) element;
		switch (columnIndex) {
		case 0:
			return node.getName();
		case 1:
			return node.getFullName();
		case 2:
			return node.getURLName();
		default:
			return ""; //$NON-NLS-1$
		}
	}
}
