/*
 * Workbench view that shows the email currently selected elsewhere in the application and
 * republishes that selection. An inner provider listens to the shared SelectionService for email
 * selections and pushes each new mail, or null, into the detail composite. It then notifies its
 * own listeners, and it is also installed as the site's selection provider. It is registered in
 * createPartControl and removed in dispose.
 */
package com.miberex.daisho.email.views.emailDetailView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.views.functions.PrintEmail;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class EmailDetailView extends HelpfulViewPart implements PrintEmail.EmailPrintProvider {

    /**
     * Serves both as the listener on the global email selection and as this view's selection
     * source for the workbench.
     */
    private final SelectionProvider selectionProvider = new SelectionProvider();

    //Widget
    private EmailDetailViewComposite compEmailDetailView;

    public EmailDetailView() {}

    /**
     * Create contents of the view part.
     */
    @Override
    public void createPartControl(Composite parent) {
    	parent.setLayout( new FillLayout() );
        compEmailDetailView = new EmailDetailViewComposite( parent, SWT.NONE );

        // Registration comes after the composite is created, because each incoming selection calls
        // straight into compEmailDetailView.
        SelectionService.getInstance().addSelectionChangedListener( Id.EMAIL_MESSAGE, selectionProvider );
        getSite().setSelectionProvider( selectionProvider );
    }

    @Override
    public void dispose() {
        // Unregisters so that the shared service stops delivering selections to a disposed
        // composite.
        SelectionService.getInstance().removeSelectionChangedListener( Id.EMAIL_MESSAGE, selectionProvider );
        super.dispose();
    }

    /**
     * Tlaci mail
     * @param email
     */
    @Override
    public void print( DO_Mail email ) {
        compEmailDetailView.print( email );
    }



    private class SelectionProvider implements ISelectionProvider, ISelectionChangedListener {

        /**
         * Using a set means a listener added twice is stored and notified only once.
         */
        private final HashSet<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
        private DO_Mail currentSelection = null;

        @Override
        public void selectionChanged( SelectionChangedEvent event ) {
            ISelection selection = event.getSelection();
            // Incoming selections take the same path as direct setSelection calls.
            setSelection( selection );
        }

        /* Shows the selected email in the detail view and notifies listeners
         * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
         */
        @Override
        public void setSelection( ISelection selection ) {
            DO_Mail newSelection = getEmail( selection );
            if (newSelection != null) { // vybral som email
                // Selecting the same mail again does not redraw the detail view, but the steps
                // below still run.
                if (isDifferentFromCurrentSelection(newSelection)) { // bol vybraty iny email
                    compEmailDetailView.setEmail( newSelection );

                }
            }
            else { // nebol vybraty ziadny, alebo ina polozka
                compEmailDetailView.setEmail( null );
            }
            // currentSelection is updated and listeners are notified on every call, including
            // repeats of the same mail and empty selections.
            currentSelection = newSelection;
            notifyListeners();
        }


        private DO_Mail getEmail( ISelection iselection ) {
            // Expects a structured selection whose first element is a mail; any further elements
            // are ignored.
            StructuredSelection selection = (StructuredSelection)iselection;
            if (!selection.isEmpty()) {
                return (DO_Mail)selection.getFirstElement();
            }
            else return null;
        }

        private boolean isDifferentFromCurrentSelection( DO_Mail newSelection ) {
            // Comparison uses equals. For example, with no current mail and a new one it returns
            // true, and when both are null it returns false.
            if (currentSelection != null) return !currentSelection.equals( newSelection );
            else if (newSelection != null) return true;

            return false;
        }

        @Override
        public ISelection getSelection() {
            if (currentSelection != null) return new StructuredSelection( currentSelection );
            else return StructuredSelection.EMPTY;
        }

        @Override
        public void addSelectionChangedListener( ISelectionChangedListener listener ) {
            listeners.add( listener );
        }

        @Override
        public void removeSelectionChangedListener( ISelectionChangedListener listener ) {
            listeners.remove( listener );
        }

        private void notifyListeners() {
            ISelection selection = getSelection();
            // The event names this provider as its source and carries the selection as it stands
            // after the update.
            SelectionChangedEvent event = new SelectionChangedEvent( this, selection );
            for (ISelectionChangedListener listener : listeners) {
                listener.selectionChanged( event );
            }
        }
    }

    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    @Override
    protected HelpContext getHelpContext() {
        return HelpContext.EMAIL_DETAILS;
    }
}
