/*
 * Gives the column texts for a table of contacts (first name, last name, first email address,
 * company) and returns no images.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.mail.obj.Daisho_OutlookContact;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class Contacts_LabelProvider extends LabelProvider implements ITableLabelProvider
{
    /**
     * Column indices are matched by position, so they must follow the order of the table's
     * columns.
     */
    private final int FIRST_NAME = 0;
    private final int LAST_NAME = 1;
    private final int EMAIL = 2;
    private final int COMPANY = 3;
    
    public String getColumnText(Object element, int columnIndex) 
    {
        // Elements that are not contacts are never cast; they, like column indices beyond 3, show
        // an empty string.
        if (element instanceof Daisho_OutlookContact) 
        {
            Daisho_OutlookContact temp = (Daisho_OutlookContact)element;
            switch (columnIndex) 
            {
            case FIRST_NAME:
            	return temp.getFirstName();
            case LAST_NAME:
            	return temp.getLastName();
            case EMAIL:
                return temp.getEmail1Address();
            case COMPANY:
                return temp.getCompanyName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    public Image getColumnImage(Object element, int columnIndex) 
    {
        return null;
    }
}
