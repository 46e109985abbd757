/*
 * Supplies the text shown in each column of a table of appointments (subject, location, start and
 * end) and gives no column images.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.mail.obj.Daisho_OutlookAppointment;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class Calendar_LabelProvider extends LabelProvider implements ITableLabelProvider
{
    private final int SUBJECT = 0;
    private final int LOCATION = 1;
    private final int START = 2;
    private final int END = 3;
    
    public String getColumnText(Object element, int columnIndex)
	{
        // Every element is cast without a check, so the table's input must hold only appointments;
        // anything else throws ClassCastException.
        Daisho_OutlookAppointment temp = (Daisho_OutlookAppointment)element;
        switch(columnIndex)
		{
        case SUBJECT:
            return temp.getSubject();
        case LOCATION:
            return temp.getLocation();
        case START:
            return temp.getStart().toString();
        case END:
            return temp.getEnd().toString();
        }
        // Any column index outside 0 to 3 falls through to an empty string.
        return ""; //$NON-NLS-1$
    }

    public Image getColumnImage(Object element, int columnIndex)
	{
        return null;
    }
}
