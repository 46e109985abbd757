/*
 * Builds a dashboard view that lists the contact groups of the active context in an expanding
 * list, shows the chosen contact's details beside it, and puts a group table underneath.
 * createLockablePartControl creates the widgets, applies sash weights restored by readMemento from
 * the memento that init stored, and hooks listeners; saveState writes the weights back. refresh,
 * refreshLayout and refreshSelection run in that order to reload the input, switch between the
 * list and an empty-state panel, and select a first contact. ObjectListener reruns refresh on the
 * UI thread whenever the context, group, contact or group-membership handlers report stored
 * changes.
 */
package com.miberex.daisho.dashboard.contacts;

import com.miberex.daisho.contacts.groups.functions.DeleteGroupFromTableAction;
import com.miberex.daisho.contacts.table.GroupTableMenuManager;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Contact_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.dashboard.contacts.actions.CheatSheetAction;
import com.miberex.daisho.dashboard.prefs.DashboardPrefs;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.impl.group.GroupVirtualTableViewer;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.listeners.PartAdapter;
import com.miberex.daisho.gui_core.trial.AbstractLockableViewPart;
import com.miberex.daisho.gui_core.widgets.expander.ExpandBarViewer;
import com.miberex.daisho.gui_core.widgets.expander.ListExpandItemProvider;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;

/**
 * Selection in the expanding viewer has the shape {group, StructuredSelection(contact)};
 * setInitialSelection builds it, and getSelectedContact and saveContact depend on it.
 */
public class QuickContactView extends AbstractLockableViewPart {

    /**
     * Memento child keys for the two sash splits; each child stores the first and second weight
     * under NUMERATOR and DENOMINATOR.
     */
    private static final String MAIN_SASH_WEIGHTS = "main.sash.weights"; //$NON-NLS-1$
    private static final String SECONDARY_SASH_WEIGHTS = "secondary.sash.weights"; //$NON-NLS-1$
    private static final String NUMERATOR = "numerator"; //$NON-NLS-1$
    private static final String DENOMINATOR = "denominator"; //$NON-NLS-1$
    
    private ContactInfoComposite infoComposite;
    private final ObjectListener listener = new ObjectListener();
    private final LastSelectionListener lastSelectionListener = new LastSelectionListener();
    private ExpandBarViewer viewer;
    private GroupVirtualTableViewer groupVirtualTableViewer;
    /**
     * Set by init before the workbench creates the controls, so readMemento can read it; it stays
     * null when there is no saved state.
     */
    private IMemento memento = null;
    /**
     * Default split of the horizontal sash: the left column gets 2 of 5 parts (40%) and the
     * contact details get 3 of 5 (60%).
     */
    private int[] mainSashWeights = {2,3};
    /**
     * Default split of the vertical left column: the group list gets 3 of 5 parts (60%) and the
     * group table gets 2 of 5 (40%).
     */
    private int[] secondarySashWeights = {3,2};
    /**
     * Shows either the expanding viewer or emptyNotification in viewerContainer; refreshLayout
     * picks which one.
     */
    private StackLayout stackLayout;
    private Composite emptyNotification;
    private Composite viewerContainer; 
    private CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
    private SashForm mainSashContainer;
    private SashForm secondarySashContainer;
    

    /**
     * Layout: mainSashContainer holds secondarySashContainer on the left and infoComposite on the
     * right, and secondarySashContainer stacks viewerContainer above the group table; a separator
     * and the filter checkbox sit below. Any exception during setup is only printed, so the part
     * can be left partly built.
     */
    public void createLockablePartControl(final Composite parent) {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        // Must run before the sashes are created, because setWeights below uses the fields that
        // readMemento fills.
        readMemento();
        
        try {

            mainSashContainer = new SashForm(parent, SWT.NONE);
            mainSashContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            mainSashContainer.setBackground(prefs.getInactiveSashColor());
            
            // The order of creation sets the order of panes: the first child of a SashForm takes
            // the first weight.
            secondarySashContainer = new SashForm(mainSashContainer, SWT.VERTICAL);
            secondarySashContainer.setBackground(prefs.getInactiveSashColor());
            
            viewerContainer = new Composite(secondarySashContainer, SWT.NONE);
            stackLayout = new StackLayout();
            viewerContainer.setLayout(stackLayout);
            
            viewer = new ExpandBarViewer(viewerContainer, SWT.V_SCROLL);
            final ContactLabelProvider subLabelProvider = new ContactLabelProvider();
            final ContactContentProvider subContentProvider = new ContactContentProvider();
            // Each group expands into a sub-list of its contacts, drawn by the contact label and
            // content providers.
            ListExpandItemProvider itemProvider = new ListExpandItemProvider(subContentProvider, subLabelProvider);

            final GroupLabelProvider labelProvider = new GroupLabelProvider();
            // The content provider also listens to the filter checkbox and to context selection
            // changes, so it can reload the groups when either changes.
            final GroupContentProvider contentProvider = new GroupContentProvider(this);
            
            itemProvider.addDoubleClickListener(new DoubleClickListener());
            viewer.setItemProvider(itemProvider);
            viewer.setLabelProvider(labelProvider);
            viewer.setContentProvider(contentProvider);
            viewer.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            
            // Empty-state panel with a message and a button that opens a cheat sheet;
            // refreshLayout shows it when the viewer has no groups.
            emptyNotification = new Composite(viewerContainer, SWT.NONE);
            GridLayout emptyNoteLayout = new GridLayout();
            emptyNotification.setLayout(emptyNoteLayout);
            
            Label label = new Label(emptyNotification, SWT.WRAP|SWT.CENTER);
            label.setText(Messages.getString("QuickContactView.7")); //$NON-NLS-1$
            label.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true));
            
            Button button = new Button(emptyNotification, SWT.NONE);
            button.setText(Messages.getString("QuickContactView.8")); //$NON-NLS-1$
            button.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
            button.addSelectionListener(new SelectionAdapter() {

                /*
                 * (non-Javadoc)
                 * 
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                @Override
                public void widgetSelected(SelectionEvent event) {
                    showCheatSheet();
                }
            });
            
            groupVirtualTableViewer = new GroupVirtualTableViewer(secondarySashContainer, SWT.FULL_SELECTION|SWT.SINGLE);
            groupVirtualTableViewer.attachCellEditorDetails();
            groupVirtualTableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            addDelKeyListener();            
            
            // Both children of secondarySashContainer exist at this point; setWeights needs one
            // weight per child.
            secondarySashContainer.setWeights(secondarySashWeights);

            final DaishoVirtualTableViewer<?,?> groupViewer = groupVirtualTableViewer.getTableViewer();

            GroupTableMenuManager groupMenu = new GroupTableMenuManager(groupVirtualTableViewer);
            groupViewer.attachMenuManger(groupMenu);
            
            infoComposite = new ContactInfoComposite(mainSashContainer, SWT.NONE, listener);
        
            // infoComposite shows the contact from each new selection; lastSelectionListener keeps
            // the same selection for saveContact.
            viewer.addSelectionChangedListener(infoComposite);
            viewer.addSelectionChangedListener(lastSelectionListener);
                        
            // Set after infoComposite is created, because it is the second child of
            // mainSashContainer.
            mainSashContainer.setWeights(mainSashWeights);
            
            Label hr = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
            hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            Composite buttonContainer = new Composite(parent, SWT.NONE);
            buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            buttonContainer.setLayout(new GridLayout());
            
            final Button onlyShowGroupsButton = new Button(buttonContainer, SWT.CHECK);
            onlyShowGroupsButton.setText(Messages.getString("QuickContactView.0")); //$NON-NLS-1$
            onlyShowGroupsButton.setSelection(DashboardPrefs.getOnlyShowGroupsForActiveContext());
            // The content provider is added before the listener that writes the preference, so in
            // the usual in-order notification the provider reacts before the preference changes.
            onlyShowGroupsButton.addSelectionListener(contentProvider);
            onlyShowGroupsButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    DashboardPrefs.setOnlyShowGroupsForActiveContext(onlyShowGroupsButton.getSelection());
                }
            });
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
            gd.horizontalIndent = 5;
            onlyShowGroupsButton.setLayoutData(gd);
            
            // Changing the active context elsewhere in the workbench notifies the content provider
            // through this listener.
            SelectionService.getInstance().addSelectionChangedListener(Id.CONTEXT, contentProvider);
            
            // Exposes the group and contact selection of this view to the rest of the workbench.
            getSite().setSelectionProvider(viewer);
            // refresh already calls refreshSelection, so this second call only sets a selection if
            // the first left none.
            refresh();
            refreshSelection();
            
            // Any stored change to contexts, groups, contacts or group memberships calls
            // ObjectListener and refreshes the view.
            DH_ContextHandler.getInstance().addObjectTypeListener(listener);
            DH_ContactGroup_Handler.getInstance().addObjectTypeListener(listener);
            DH_Contact_Handler.getInstance().addObjectTypeListener(listener);
            DH_ContactGroup_Contact_RelationshipHandler.getInstance().addObjectTypeListener(listener);
            
            // Removes the four handler listeners when the widgets are disposed, so the singleton
            // handlers no longer call refresh on disposed controls.
            parent.addDisposeListener(new DisposeListener() {
                
                public void widgetDisposed(DisposeEvent e) {
                    DH_ContextHandler.getInstance().removeObjectTypeListener(listener);
                    DH_ContactGroup_Handler.getInstance().removeObjectTypeListener(listener);
                    DH_Contact_Handler.getInstance().removeObjectTypeListener(listener);
                    DH_ContactGroup_Contact_RelationshipHandler.getInstance().removeObjectTypeListener(listener);
                }
            });
            
            // Recolours the sashes when this part gains or loses focus.
            getSite().getPage().addPartListener(new PartListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // Keeps the memento for readMemento; the workbench calls init before
        // createLockablePartControl.
        super.init(site, memento);
        this.memento = memento;
    }
    
    /**
     * Writes both sash splits into child mementos, which readMemento restores the next time the
     * view opens.
     */
    @Override
    public void saveState(IMemento memento) {
        super.saveState(memento);
        IMemento mainWeights = memento.createChild(MAIN_SASH_WEIGHTS);
        if (mainWeights != null) {
            // getWeights returns one entry per sash child; both sashes have exactly two children
            // here, so indexes 0 and 1 cover all weights.
            int[] weights = mainSashContainer.getWeights();
            mainWeights.putInteger(NUMERATOR, weights[0]);
            mainWeights.putInteger(DENOMINATOR, weights[1]);
        }
        IMemento secondaryWeights = memento.createChild(SECONDARY_SASH_WEIGHTS);
        if (mainWeights != null) {
            int[] weights = secondarySashContainer.getWeights();
            secondaryWeights.putInteger(NUMERATOR, weights[0]);
            secondaryWeights.putInteger(DENOMINATOR, weights[1]);
        }
    }
    
    /**
     * Replaces the default weights only when a child memento holds both integers.
     */
    private void readMemento() {
        try {
            // getInteger returns null for a missing key, and unboxing it into int throws the
            // NullPointerException caught below. Example: if the main child lacks DENOMINATOR, the
            // exception happens before mainSashWeights is assigned, and the secondary child is
            // never read, so both splits keep their defaults.
            if (memento != null) {
                IMemento mainWeights = memento.getChild(MAIN_SASH_WEIGHTS);
                if (mainWeights != null) {
                    int numerator = mainWeights.getInteger(NUMERATOR);
                    int denominator = mainWeights.getInteger(DENOMINATOR);
                    mainSashWeights = new int[] {numerator, denominator};
                }
                IMemento secondaryWeights = memento.getChild(SECONDARY_SASH_WEIGHTS);
                if (secondaryWeights != null) {
                    int numerator = secondaryWeights.getInteger(NUMERATOR);
                    int denominator = secondaryWeights.getInteger(DENOMINATOR);
                    secondarySashWeights = new int[] {numerator, denominator};
                }
            }
        } catch (NullPointerException npe) {
            //No saved info available...use defaults
        }
    }

    /**
     * Reloads the groups for the current context, then updates the empty or list display and the
     * default selection, in that order.
     */
    public void refresh() {
        DO_Context context = getContext();
        viewer.setInput(context);
        
        refreshLayout();
        refreshSelection();
    }
    
    /**
     * Also called from outside after the content changes; layout() is needed so the StackLayout
     * shows the new top control.
     */
    public void refreshLayout() {
        if (viewer.isEmpty()) {
            stackLayout.topControl = emptyNotification;
        } else {
            stackLayout.topControl = viewer.getControl();
        }
        viewerContainer.layout();
    }
    
    /**
     * Keeps any existing selection and picks an initial one only when nothing is selected, so a
     * refresh does not move the user's choice.
     */
    private void refreshSelection() {
        ISelection selection = viewer.getSelection();
        if (selection == null || selection.isEmpty()) {
            selection = setInitialSelection();
            viewer.setSelection(selection);
        }
    }
    
    /**
     * Walks the groups in viewer order and selects the first contact of the first group that has
     * contacts. Example: groups A (empty) and B (contacts X, Y) give {B, StructuredSelection(X)}.
     * If no group has contacts, it returns an empty selection.
     */
    private ISelection setInitialSelection() {
        Object[] elements = viewer.getElements();
        for (Object element : elements) {
            // The viewer's elements are only contact groups; any other element type would throw
            // ClassCastException here.
            DO_ContactGroup group = (DO_ContactGroup)element;
            List<Pair<DO_Relationship, DO_DaishoObject>> contactRelationships = group.getContacts();
            if (!contactRelationships.isEmpty()) {
                Pair<DO_Relationship, DO_DaishoObject> pair = contactRelationships.get(0);
                DO_Contact contact = (DO_Contact)pair.getE2();
                ISelection subSelection = new StructuredSelection(contact);
                // Nested selection format read back by getSelectedContact: the group at index 0
                // and the contact selection at index 1.
                Object[] objects = {group, subSelection};
                return new StructuredSelection(objects);
            }
        }
        return StructuredSelection.EMPTY;
    }

    /**
     * Builds a contact in memory with a placeholder first name and passes it to infoComposite for
     * editing; nothing is stored here.
     */
    public void newContact() {
        // Pass the newly created contact into the contact info composite for editing
        DO_Contact contact = new DO_Contact();
        
        contact.setFirstName(Messages.getString("QuickContactView.1")); //$NON-NLS-1$
        contact.setModified(true);
        infoComposite.setContact(contact);
    }
    
    /**
     * Does nothing when no contact is selected, refuses to delete the database owner's contact,
     * and otherwise asks for confirmation before deleting.
     */
    public void deleteContact() {
        DO_Contact contact = getSelectedContact();
        if (contact == null) {
            return;
        }
        // The owner's own contact record is kept; an error dialog is shown instead.
        if (contact.equals(getDatabaseOwner())) {
            MessageDialog.openError(getSite().getShell(), Messages.getString("QuickContactView.2"), Messages.getString("QuickContactView.3")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        } 
        
        // The message is built from two localized parts around the contact's trimmed full name.
        boolean delete = MessageDialog.openQuestion(getSite().getShell(), Messages.getString("QuickContactView.4"), Messages.getString("QuickContactView.5") + contact.getFullName().trim() + Messages.getString("QuickContactView.6")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (delete) {
            try {
                // Handler listeners, including ObjectListener, fire on delete and refresh the
                // list; refreshSelection then picks a new contact if the deleted one was selected.
                // A database failure is only printed.
                DH_Contact_Handler.getInstance().delete(contact, null);
                refreshSelection();
            } catch (DaishoDB_Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The Delete key in the group table runs the same delete-group action the table menu offers.
     */
    private void addDelKeyListener() {
        TableViewer viewer = groupVirtualTableViewer.getTableViewer().getTableViewer();
        viewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL) {
                    new DeleteGroupFromTableAction(getSite().getShell(), groupVirtualTableViewer).run();
                }
            }
        });
    }    
    
    /**
     * The selection is taken before the store and set again afterwards, so the group and contact
     * that were selected before the save are selected again.
     */
    public void saveContact() {
        ISelection selection = lastSelectionListener.getLastSelection();
        infoComposite.storeSaveContact();
        viewer.setSelection(selection);
    }
    
    /**
     * Contact record of the database owner, used to protect it from deletion.
     */
    private DO_Contact getDatabaseOwner() {
        return DH_Database_Owner_Handler.getInstance().getDBOwner().getContact();
    }
    
    /**
     * Reads index 1 of the nested selection. It expects the two-element {group, selection} format;
     * a selection of any other shape throws on the cast or index.
     */
    private DO_Contact getSelectedContact() {
        StructuredSelection selection = (StructuredSelection)viewer.getSelection();
        if (!selection.isEmpty()) {
            Object[] objects = selection.toArray();
            selection = (StructuredSelection)objects[1];
            Object object = selection.getFirstElement();
            if (object instanceof DO_Contact) {
                return (DO_Contact)object;
            }
        } 
        return null;
    }
    
    /**
     * Uses the context currently published in the selection service and falls back to the
     * handler's default context when there is none or it is not a context.
     */
    private DO_Context getContext() {
        IStructuredSelection selection = SelectionService.getInstance().getSelection(Id.CONTEXT);
        if (selection != null) {
            // Cast through Object to turn the IStructuredSelection into the concrete
            // StructuredSelection.
            StructuredSelection selection1 = (StructuredSelection)(Object)selection;
            Object object = selection1.getFirstElement();
            if (object instanceof DO_Context) {
                return (DO_Context)object;
            }
        }
        return DH_ContextHandler.getInstance().getDefault();
    }
    
    /**
     * Opens the cheat sheet from the empty-state button.
     */
    private void showCheatSheet() {
        new CheatSheetAction().run(null);
    }

    /**
     * Turns every data-handler event into a full refresh of the view; created, deleted and updated
     * events all pass on to postStore_bulkModified.
     */
    private class ObjectListener extends DO_ObjectTypeListener_Adapter {
        
        @Override
        public void postStore_bulkModified(Long contextId) {
            // Handler events can arrive on a background thread; SWT widgets may only be used on
            // the display thread, so the refresh is queued there with asyncExec.
            if (Thread.currentThread() != Display.getDefault().getThread()) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            } else {
                refresh();
            }
        }
        
        /**
         * The context id and the object list are not used; any creation reloads everything.
         */
        @Override
        public void postStore_created(Long contextId, List<? extends DO_DaishoObject> createdObjectslist) {
            postStore_bulkModified(null);
        }

        @Override
        public void postStore_deleted(Long contextId, List<? extends DO_DaishoObject> deletedObjectsList) {
            postStore_bulkModified(null);
        }

        @Override
        public void postStore_updated(Long contextId, List<? extends DO_DaishoObject> updatedObjectsList) {
            postStore_bulkModified(null);
        }
    }
    
    /**
     * Double-clicking a contact publishes it as the workbench contact selection and opens the
     * contact details view in the contacts perspective.
     */
    private class DoubleClickListener implements IDoubleClickListener {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
         */
        public void doubleClick(DoubleClickEvent event) {
            try {
                StructuredSelection selection = (StructuredSelection)event.getSelection();

                // Published before the view opens, so the details view can show this contact when
                // it appears.
                SelectionService.getInstance().setSelection(Id.CONTACT, selection);
                WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
            } catch (WorkbenchException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gives both sashes the active colour while this view has focus and the inactive colour
     * otherwise.
     */
    private class PartListener extends PartAdapter {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
         */
        public void partActivated(IWorkbenchPart part) {
            // The page reports all parts, so only events for this view change the colours.
            if (part == QuickContactView.this) {
                mainSashContainer.setBackground(prefs.getActiveSashColor());
                secondarySashContainer.setBackground(prefs.getActiveSashColor());
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
         */
        public void partDeactivated(IWorkbenchPart part) {
            if (part == QuickContactView.this) {
                mainSashContainer.setBackground(prefs.getInactiveSashColor());
                secondarySashContainer.setBackground(prefs.getInactiveSashColor());
            }
        }
    }
    
    /**
     * Keeps the most recent selection from the expanding viewer so saveContact can restore it
     * after storing.
     */
    private class LastSelectionListener implements ISelectionChangedListener {

        /**
         * Stays null until the first selection event.
         */
        private ISelection lastSelection = null;
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        public void selectionChanged(SelectionChangedEvent event) {
            lastSelection = event.getSelection();
        }
        
        /**
         * Falls back to the viewer's current selection when no selection event has happened yet,
         * and keeps that value.
         */
        public ISelection getLastSelection() {
            if (lastSelection == null) {
                lastSelection = viewer.getSelection();
            }
            return lastSelection;
        }
        
    }

    /**
     * Help topic linked to this view.
     */
    @Override
    protected HelpContext getHelpContext() {
        return HelpContext.DASHBOARD_CONTACT;
    }
}
