/*
 * Renders access-control rows in a JFace table. Column 0 shows the row's label text, and columns 1
 * to 5 show a checked or unchecked icon for the Visible, Read, Create, Update and Delete rights.
 * Every element must be a DO_AccessControl, or the casts throw ClassCastException.
 */
package com.miberex.daisho.gui_core.tables;

import com.miberex.daisho.core.business.obj.DO_AccessControl;
import com.miberex.daisho.gui_core.Activator;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class DLP_AccessControlLabelProvider implements ITableLabelProvider {

    /**
     * Looked up once per provider instance; the icons belong to the registry, so dispose has
     * nothing to release.
     */
    ImageRegistry imageRegistry = Activator.getDefault()
	    .getImageRegistry();

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {

	// With false, a viewer update that names only properties does not relabel the row.
	return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {

	// Every column except 0 gets this empty string, so rights show only as icons.
	String ret = "";

	DO_AccessControl accessControl = (DO_AccessControl) element;

	if (columnIndex == 0) {
	    return accessControl.getRowLabel();
	}

	return ret;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {

	DO_AccessControl accessControl = (DO_AccessControl) element;

	switch (columnIndex) {
	case 1: // Visible
	    return accessControl.getAccessRights().hasVisibleAccess() ? 
		    imageRegistry.get("checked_icon") : 
			imageRegistry.get("unchecked_icon");
	case 2: // Read
	    return accessControl.getAccessRights().hasReadAccess() ? 
		    imageRegistry.get("checked_icon") : 
			    imageRegistry.get("unchecked_icon");
	case 3: // Create
	    return accessControl.getAccessRights().hasCreateAccess() ? 
		    imageRegistry.get("checked_icon") : 
			    imageRegistry.get("unchecked_icon");
	case 4: // Update
	    return accessControl.getAccessRights().hasUpdateAccess() ? 
		    imageRegistry.get("checked_icon") : 
			    imageRegistry.get("unchecked_icon");
	case 5: // Delete
	    return accessControl.getAccessRights().hasDeleteAccess() ? 
		    imageRegistry.get("checked_icon") : 
			    imageRegistry.get("unchecked_icon");
	}

	// Column 0 and any index outside 1 to 5 get no image.
	return null;
    }

}
