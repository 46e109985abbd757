/*
 * Supplies a JFace tree viewer with a two-level tree. The input List gives the top-level elements,
 * each DO_Contact expands to its associated email addresses, and each DO_Email points back to the
 * contact of its dataset. The provider holds no state.
 */
package com.miberex.daisho.cal.gui.dialog;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ContentProvider of emails list for tree.
 */

public class EmailSelectionContentProvider implements ITreeContentProvider {

    
    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void dispose() {
        
    }

    
    /**
     * Nothing is cached per input, so a new input needs no handling.
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof DO_Contact) {
            DO_Contact contact = (DO_Contact) parentElement;
            return contact.getAssociatedEmailAddresses().toArray();
        }
        
        // Emails and any other element are leaves; an empty array is returned rather than null.
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof DO_Email) {
            DO_Email email = (DO_Email) element;
            DO_Dataset parentSet = email.getDaishoDataset();
            
            if (parentSet != null) {
                // An email whose dataset is null, or any element that is not an email, reports a
                // null parent.
                return parentSet.getDaishoContact();
            }
        }
        
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof DO_Contact) {
            DO_Contact contact = (DO_Contact) element;
            // Matches getChildren, so a contact with no addresses is shown without an expand
            // control.
            return !contact.getAssociatedEmailAddresses().isEmpty();
        }
        
        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            List<?> list = (List<?>) inputElement;
            
            return list.toArray();
        }
        
        // Any input other than a List yields null instead of an array.
        return null;
    }

}
