/*
 * Orders DO_Contact elements in a JFace viewer by one name or company field chosen at
 * construction. The viewer calls compare(Viewer, ...), which picks the getter for that field and
 * delegates to the null-aware String comparison below.
 */
package com.miberex.daisho.gui_core.tables.sorting;

import com.miberex.daisho.core.business.obj.DO_Contact;

import org.eclipse.jface.viewers.Viewer;

public class DS_ContactSorter extends AbstractInvertableTableSorter {

	public static enum E_ContactField {
		FULL_NAME, FIRST_NAME, MIDDLE_NAME, LAST_NAME, COMPANY;
	}

	/**
	 * Fixed for the lifetime of the sorter; a separate sorter instance is needed for each sortable
	 * field.
	 */
	private final E_ContactField field;

	public DS_ContactSorter(E_ContactField field) {
		super();
		this.field = field;
	}

	@Override
	public int compare(Viewer v, Object o1, Object o2) {
		if (o1 instanceof DO_Contact && o2 instanceof DO_Contact) {
			DO_Contact c1 = (DO_Contact) o1;
			DO_Contact c2 = (DO_Contact) o2;
			switch (field) {
			case FULL_NAME:
				return compare(c1.getFullName(), c2.getFullName());
			case FIRST_NAME:
				return compare(c1.getFirstName(), c2.getFirstName());
			case MIDDLE_NAME:
				return compare(c1.getMiddleName(), c2.getMiddleName());
			case LAST_NAME:
				return compare(c1.getLastName(), c2.getLastName());
			case COMPANY:
				return compare(c1.getCompany(), c2.getCompany());
			}
		}
		// A pair where either element is not a DO_Contact compares as equal, so such elements are
		// not reordered relative to each other.
		return 0;
	}

	/**
	 * A null value sorts before any non-null value; two null values compare as equal.
	 */
	public int compare(String s1, String s2) {
		if (s1 != null && s2 != null)
			return s1.compareTo(s2);
		else if (s1 != null)
			return 1;
		else if (s2 != null)
			return -1;
		else
			return 0;
	}

}
