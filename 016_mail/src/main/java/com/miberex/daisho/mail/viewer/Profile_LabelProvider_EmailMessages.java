/*
 * Labels a one-column table of mail folders with each folder's path and supplies no images.
 */
package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class Profile_LabelProvider_EmailMessages extends LabelProvider implements ITableLabelProvider
{
    // TODO: Ajouter image ?

    private final int PROFILE_NAME = 0;

    public String getColumnText(Object element, int columnIndex)
	{
		// Null elements, non-folder elements and any column other than 0 all produce an empty
		// string.
		if (element != null)
		{
			if(element instanceof Daisho_OutlookFolder)
			{
				Daisho_OutlookFolder outlookFolder = (Daisho_OutlookFolder)element;
				String temp = outlookFolder.getFolderPath();
				switch(columnIndex)
				{
				case PROFILE_NAME:
					// for the folders
					return temp;
				}
			}
		}

        return ""; //$NON-NLS-1$
    }

    
    public Image getColumnImage(Object element, int columnIndex)
	{
        return null;
    }
}
