/*
 * Orders contacts in a table by one column, fixed when the sorter is built, comparing that
 * column's values of both contacts with compareTo.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.gui_core.tables.sorting.AbstractInvertableTableSorter;
import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import org.eclipse.jface.viewers.Viewer;

public class OutlookContactSorter extends AbstractInvertableTableSorter
{
	public enum Column
	{
		FIRST_NAME, LAST_NAME, EMAIL, COMPANY;
	}
	
	private final Column column;

    public OutlookContactSorter(Column column)
	{
        this.column = column;
    }

    public int compare(Viewer viewer, Object e1, Object e2)
	{
		// Both elements are cast without a check, so the viewer must hold only contacts; a null
		// value in the first contact's column throws on compareTo.
		Daisho_OutlookContact contact1 = (Daisho_OutlookContact) e1;
		Daisho_OutlookContact contact2 = (Daisho_OutlookContact) e2;

		switch (column)
		{
			case FIRST_NAME:
				return contact1.getFirstName().compareTo(contact2.getFirstName()); 
			case LAST_NAME:
				return contact1.getLastName().compareTo(contact2.getLastName());
			case EMAIL:
				return contact1.getEmail1Address().compareTo(contact2.getEmail1Address());
			case COMPANY:
				return contact1.getCompanyName().compareTo(contact2.getCompanyName());
			// Every current constant has its own case; a constant without one compares as equal.
			default:
				return 0;
		}
    }
};
