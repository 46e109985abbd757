/*
 * Narrows the calendar action table to the actions of the contact currently selected elsewhere in
 * the application. It listens to contact selections published through the shared SelectionService
 * and to store events from the action-contact relationship handler. Every path ends in
 * selectionChanged(ISelection), which reads the contact, builds an action-contact filter carrying
 * it and pushes that filter to the table. Work is skipped while the view is hidden, and
 * handlePartVisible replays the current contact selection so the view catches up when it becomes
 * visible.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DH_ActionContact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui.tables.util.ViewerUtils;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.help.HelpContext;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartReference;

public class ContactCalendarListView
        extends CalendarListView
        implements ISelectionChangedListener, IObjectTypeListener {

    private static final Logger log = Logger.getLogger(ContactCalendarListView.class);

    /**
     * View id taken from the CONTACT_ACTIONS entry.
     */
    public static final String ID = E_View.CONTACT_ACTIONS.getViewId();

    private static final SelectionService service = SelectionService.getInstance();

    /**
     * Read once, near the end of createPartControl, and null before that. While it is null, the
     * contact from the selection always goes into the filter.
     */
    private DO_Database_Owner dbOwner;

    @Override
    public void createPartControl(Composite parent) {
        // Kept first because postStore_bulkModified below can reach tableViewer, so the inherited
        // controls must already exist.
        super.createPartControl(parent);

        service.addSelectionChangedListener(Id.CONTACT, this);
        DH_ActionContact_RelationshipHandler.getInstance().addObjectTypeListener(this);

        // Applies the contact that is already selected at creation time. This runs before dbOwner
        // is read, so on this first pass the owner comparison is skipped and the selected contact
        // object itself goes into the filter.
        postStore_bulkModified(null);

        dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();

        // Replaces the menu manager the superclass installed with the false flag.
        setMenuManager(new ActionTableMenuManager(getSelectionProvider(), true));
    }

    @Override
    protected void handlePartOpened(IWorkbenchPartReference partRef) {
    }

    protected void handlePartVisible(IWorkbenchPartReference partRef) {
        // Fetches the last contact selection from the shared service, because changes published
        // while the view was hidden were dropped by the visibility check.
        ISelection selection = service.getSelection(Id.CONTACT);
        selectionChanged(selection);
    }

    /**
     * Reapplies the filter for the current contact after any store change. The id is not used, so
     * null is accepted, as the call in createPartControl shows.
     */
    public void postStore_bulkModified(Long id) {
        ISelection selection = service.getSelection(Id.CONTACT);
        selectionChanged(selection);
    }

    public void preStore_created(Long id, List<? extends DO_DaishoObject> obj) {
        if (obj instanceof DO_Relationship) {
            DO_Relationship relation = (DO_Relationship) obj;

            ISelection selection = SelectionService.getInstance().getSelection(Id.CONTACT);
            DO_DaishoObject doObject = ViewerUtils.getObject(selection);

            if (doObject instanceof DO_Contact) {
                DO_Contact contact = (DO_Contact) doObject;
                if (contact.getPrimaryKey().equals(relation.getKeyRight())) {
                    selectionChanged(selection);
                }
            }
        }
    }

    /**
     * Deletions and updates are reacted to only after storing, through the postStore methods
     * below.
     */
    public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
    }

    public void preStore_updated(Long id, List<? extends DO_DaishoObject> obj) {
    }

    public void postStore_created(Long id, List<? extends DO_DaishoObject> obj) {
        postStore_bulkModified(id);
    }

    public void postStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
        postStore_bulkModified(id);
    }

    public void postStore_updated(Long id, List<? extends DO_DaishoObject> obj) {
        postStore_bulkModified(id);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        selectionChanged(selection);
    }

    public void selectionChanged(ISelection selection) {

        // A hidden view ignores the change here; handlePartVisible makes up for it later.
        if (isViewVisible()) {

            DO_DaishoObject obj = ViewerUtils.getObject(selection);
            // Empty selections and non-contact objects leave the current filter and table
            // unchanged.
            if (obj instanceof DO_Contact) {
                DO_Contact contact = (DO_Contact) obj;

                log.debug("Handled selection change for contact: " + contact.getFullName());

                MultiPartFilterExpression filter = new MultiPartFilterExpression(
                        FilterExpr.E_Filter_Key.ACTION_CONTACT_FILTER);
                FilterChangedEvent newEvent = new FilterChangedEvent(
                        this,
                        filter);

                // the database owner's own contact is taken from the owner record
                if (dbOwner != null
                        && dbOwner.getContactKey().equals(contact.getPrimaryKey())) {
                    filter.putSupportingObject(
                            FilterExpr.E_Filter_Key.CONTACT,
                            dbOwner.getContact());
                } else {
                    filter.putSupportingObject(
                            FilterExpr.E_Filter_Key.CONTACT,
                            contact);
                }
                // The filter event names this view as its source.
                tableViewer.filterChanged(newEvent);

                // Overdue changes are fired again only when the table shows overdue items, and
                // only after the new filter is in place.
                if (tableViewer.showOverdueItems()) {
                    tableViewer.fireOverdueChanges();
                }
            }
        }
    }

    @Override
    protected HelpContext getHelpContext() {
        return HelpContext.CONTACT_ACTIONS;
    }

}
