/*
 * Base table setup for lists of DO_Contact objects. It defines two columns, a label provider that
 * fills them from each contact, and a comparator that orders rows by last name and then first
 * name. Subclasses supply only getInput, the collection the table shows.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.sync.delegate.TableConfig;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Table;

public abstract class ContactTableConfig extends TableConfig {

	/**
	 * One label provider and one comparator per config; the getters return these same instances on
	 * every call.
	 */
	final LabelProvider 	labelProvider = new LabelProvider();
	final Comparator		comparator = new Comparator();

	// *****************************************************************************
	// Create the table columns.

	@Override
	public void createColumns(Table table) {
		// The column order must match the switch in LabelProvider: index 0 is the full name and
		// index 1 is the company.
		createColumn(table, Messages.getString("ContactTableConfig.0"), 400); //$NON-NLS-1$
		createColumn(table, Messages.getString("ContactTableConfig.1"), 200); //$NON-NLS-1$
		autoSizeColumns(table);
	}

	@Override
	public abstract Object getInput(SubMonitor sub); // return a collection to be used as the model

	@Override
	public ITableLabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
    public ViewerComparator getComparator() {
		return comparator;
	}

	// *****************************************************************************
	// Label provider assumes the object being represented in the table is a DO_Contact.

	private class LabelProvider extends AbstractLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof DO_Contact) {
				final DO_Contact o = (DO_Contact) element;
				switch (columnIndex) {
					case 0:
						return o.getFullName();
					case 1:
						return o.getCompany();
				}
			}
			// Elements that are not contacts, and any column index other than 0 or 1, produce null
			// text.
			return null;
		}
	}

	// *****************************************************************************
	// Sort by last name, fist name.

	private class Comparator extends ViewerComparator {
		@Override
	    public int compare(Viewer viewer, Object o1, Object o2) {
			// The casts are unchecked, so an input element that is not a DO_Contact throws
			// ClassCastException during sorting.
			final DO_Contact	c1 = (DO_Contact) o1;
			final DO_Contact	c2 = (DO_Contact) o2;
			// The two names are joined with no separator. For example, "Li"+"Ann" gives "LiAnn"
			// and "Lia"+"Bob" gives "LiaBob". Ignoring case, "liab" sorts before "lian", so Lia
			// Bob comes before Li Ann.
			final String		s1 = combine(c1.getLastName(), c1.getFirstName());
			final String		s2 = combine(c2.getLastName(), c2.getFirstName());
			return s1.compareToIgnoreCase(s2);
		}

		/**
		 * A null part becomes empty, so a contact with no last name sorts by its first name alone.
		 */
		private String combine(String s1, String s2) {
			if (s1 == null)
				s1 = ""; //$NON-NLS-1$
			if (s2 == null)
				s2 = ""; //$NON-NLS-1$
			return s1+s2;
		}
	}

}
