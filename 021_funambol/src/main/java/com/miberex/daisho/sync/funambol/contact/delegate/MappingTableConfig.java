/*
 * Base table setup for Mapping rows, each pairing a local DO_Contact with a remote sync item. The
 * five columns show the local name and company, the mapping type, and the remote name and company.
 * The remote side comes from the item's cached card through getContact, which stores each
 * converted contact in contactLookup so later repaints reuse it. Sorting uses only the local
 * contact. Subclasses supply getInput.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.sync.model.Mapping;
import com.miberex.daisho.vcard.funambol.FunambolCardToContact;

import java.util.HashMap;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Table;

public abstract class MappingTableConfig extends TableConfig {

	/**
	 * A single label provider and comparator are shared by every call to the getters.
	 */
	final LabelProvider 	labelProvider = new LabelProvider();
	/**
	 * Keyed by the item itself, so lookups depend on ISyncItemMapping's equals and hashCode.
	 * Nothing here removes entries, so the map holds every distinct item shown for the life of
	 * this config.
	 */
	final HashMap<ISyncItemMapping, DO_Contact> contactLookup = new HashMap<ISyncItemMapping, DO_Contact>();

	final Comparator		comparator = new Comparator();

	// *****************************************************************************
	// Create the table columns.

	@Override
	public void createColumns(Table table) {
		// Column order must match LabelProvider's switch: 0 and 1 are local, 2 is the mapping
		// type, and 3 and 4 are remote.
		createColumn(table, Messages.getString("MappingTableConfig.0"), 200); //$NON-NLS-1$
		createColumn(table, Messages.getString("MappingTableConfig.1"), 100); //$NON-NLS-1$
		createColumn(table, Messages.getString("MappingTableConfig.2"), 75); //$NON-NLS-1$
		createColumn(table, Messages.getString("MappingTableConfig.3"), 200); //$NON-NLS-1$
		createColumn(table, Messages.getString("MappingTableConfig.4"), 100); //$NON-NLS-1$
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
	// Convert the item's cached card to a contact once and remember it.

	private DO_Contact getContact(ISyncItemMapping item) {
		// A null result from toContact is stored, but it reads back as null, so that item is
		// converted again on every call.
		DO_Contact contact = contactLookup.get(item);
		if (contact == null) {
			contact = FunambolCardToContact.toContact(item.getDataCache());
			contactLookup.put(item, contact);
		}
		return contact;
	}

	// *****************************************************************************
	// Label provider assumes the object being represented in the table is a Mapping whose object is a DO_Contact.

	private class LabelProvider extends AbstractLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof Mapping) {
				final Mapping		mapping = (Mapping) element;
				// The cast assumes every mapping's object is a DO_Contact.
				final DO_Contact	o = (DO_Contact) mapping.getObject();
				switch (columnIndex) {
					case 0:
						return o.getFullName();
					case 1:
						return o.getCompany();
					case 2:
						// The mapping type is shown through its toString.
						return mapping.getType().toString();
					case 3:
						// Columns 3 and 4 both call getContact; whichever is drawn second for a
						// row gets the cached contact.
						return getContact(mapping.getItem()).getFullName();
					case 4:
						return getContact(mapping.getItem()).getCompany();
				}
			}
			return null;
		}
	}

	// *****************************************************************************
	// Sort by last name, fist name.

	private class Comparator extends ViewerComparator {
		@Override
	    public int compare(Viewer viewer, Object o1, Object o2) {
			// Only the local contacts are compared; the remote side never affects the order. For
			// example, two rows for local "Smith, John" keep an undetermined relative order
			// however their remote names differ.
			final Mapping		m1 = (Mapping) o1;
			final Mapping		m2 = (Mapping) o2;
			final DO_Contact	c1 = (DO_Contact) m1.getObject();
			final DO_Contact	c2 = (DO_Contact) m2.getObject();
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
