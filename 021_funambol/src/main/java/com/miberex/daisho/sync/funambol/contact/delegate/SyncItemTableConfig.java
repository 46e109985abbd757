/*
 * Base table configuration that shows sync items as contacts, with a name column and a company
 * column, sorted by last name and then first name. Each item's card data is converted to a
 * DO_Contact at most once per config instance and kept in contactLookup. The label provider, the
 * comparator and getContacts all share that cache. Subclasses supply only getInput; calling
 * getContacts from there converts every row before display while advancing the progress monitor.
 */
package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.sync.delegate.TableConfig;
import com.miberex.daisho.vcard.funambol.FunambolCardToContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Table;

public abstract class SyncItemTableConfig extends TableConfig {
	final LabelProvider labelProvider = new LabelProvider();
	final Comparator comparator = new Comparator();
	/**
	 * Keyed by the item object, so cache hits depend on ISyncItemMapping equality. Entries are
	 * never removed, so the cache lives as long as this config.
	 */
	final HashMap<ISyncItemMapping, DO_Contact> contactLookup = new HashMap<ISyncItemMapping, DO_Contact>();
	
	@Override
	public void createColumns(Table table) {
		createColumn(table, Messages.getString("SyncItemTableConfig.0"), 400); //$NON-NLS-1$
		createColumn(table, Messages.getString("SyncItemTableConfig.1"), 200); //$NON-NLS-1$
		autoSizeColumns(table);
	}
	
	@Override
	public abstract Object getInput(SubMonitor monitor);

	/**
	 * Converts the given items to contacts, caching each result and reporting progress.
	 */
	public List<DO_Contact> getContacts(List<ISyncItemMapping> items, SubMonitor monitor, String taskName) {
		monitor.setTaskName(taskName);
		// One unit of work per item, so with four items each conversion advances the monitor by a
		// quarter.
		monitor.setWorkRemaining(items.size());
		List<DO_Contact> contacts = new ArrayList<DO_Contact>(items.size());
		for(ISyncItemMapping item : items) {
			DO_Contact contact = getContact(item);
			contacts.add(contact);
			monitor.worked(1);
		}
		return contacts;
	}
	
	@Override
	public ITableLabelProvider getLabelProvider() {
		return labelProvider;
	}
	
	@Override
	public ViewerComparator getComparator() {
		return comparator;
	}
	
	/**
	 * A null result from toContact is stored, but the later get still returns null, so conversion
	 * is retried on the next lookup.
	 */
	private DO_Contact getContact(ISyncItemMapping item) {
		DO_Contact contact = contactLookup.get(item);
		if(contact == null) {
			contact = FunambolCardToContact.toContact(item.getDataCache());
			contactLookup.put(item, contact);
		}
		return contact;
	}
	
	private class LabelProvider extends AbstractLabelProvider {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Rows are cast to ISyncItemMapping, so the input must hold only such items.
			DO_Contact contact = getContact((ISyncItemMapping)element);
			switch(columnIndex) {
			case 0: return contact.getFullName();
			case 1: return contact.getCompany();
			// Columns other than the two created above get no text.
			default: return null;
			}
		}
	}
	
	private class Comparator extends ViewerComparator {
		public int compare(Viewer viewer, Object o1, Object o2) {
			DO_Contact c1 = getContact((ISyncItemMapping)o1);
			DO_Contact c2 = getContact((ISyncItemMapping)o2);

			// order by last name, then first name
			String s1 = combine(c1.getLastName(), c1.getFirstName());
			String s2 = combine(c2.getLastName(), c2.getFirstName());
			// Names are joined without a separator before comparing, so last "Ab" with first "C"
			// and last "A" with first "Bc" both give "abc" and compare as equal.
			return s1.compareToIgnoreCase(s2);
		}
		
		private String combine(String s1, String s2) {
			// A missing name part counts as empty, so a contact with no last name sorts by first
			// name alone.
			if(s1 == null) s1 = ""; //$NON-NLS-1$
			if(s2 == null) s2 = ""; //$NON-NLS-1$
			return s1+s2;  
		}
	
	}
}
