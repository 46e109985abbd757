/*
 * Builds a submenu with one entry per given contact, each labelled with the contact's full name.
 * Picking an entry publishes that contact as the shared contact selection and switches to the
 * contacts perspective, where contact selection listeners such as ContactCalendarListView pick it
 * up.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.WorkbenchException;

public class ShowContactMenuManager extends MenuManager {
    
    private static final SelectionService service  = SelectionService.getInstance();

    public ShowContactMenuManager(String text, List<DO_Contact> contacts) {
        super(text);
        
        // An empty list gives an empty submenu, and duplicate contacts give duplicate entries.
        for (DO_Contact contact : contacts) {
           add(new ShowContactAction(contact)); 
        }

    }

    class ShowContactAction extends Action {

        private final DO_Contact contact;

        public ShowContactAction(DO_Contact contact) {
            this.contact = contact;
            this.setText(contact.getFullName());
        }

        @Override
        public void run() {
            try {
                ISelection selection = new StructuredSelection(contact);
                // The selection is set before the perspective switch, so views shown by the switch
                // can already read it from the service.
                service.setSelection(Id.CONTACT, selection);
                WorkbenchUtils.showPerspective(E_Perspective.CONTACTS);
            } catch (WorkbenchException e1) {
                e1.printStackTrace();
            }
        }
    }
}
