/*
 * Gives the text of a two-column contact table, name in the first column and company in the other,
 * with no images.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.business.obj.DO_Contact;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of the "from" and "to" contact tables in ContactSelectionDialog: name, company.
 */
public class FromToLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof DO_Contact) {
			DO_Contact contact = (DO_Contact) element;
			// Column 0 gets the full name and every other index the company; a null value shows as
			// an empty cell.
			String text = columnIndex == 0 ? contact.getFullName() : contact.getCompany();
			return text == null ? "" : text; //$NON-NLS-1$
		}
		// Non-contacts get their String.valueOf text in column 0 (the text "null" for a null
		// element) and blanks elsewhere.
		return columnIndex == 0 ? String.valueOf(element) : ""; //$NON-NLS-1$
	}
}
