package com.miberex.daisho.contacts.handlers;

import com.miberex.daisho.contacts.detailView.DetailView;
import com.miberex.daisho.contacts.functions.IContactFunction;
import com.miberex.daisho.contacts.table.ContactTableView;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

/**
 * Base for contact command handlers. Each subclass sets function in initFunction before using it,
 * so function is null until the first execute.
 */
public abstract class ContactHandlerAdapter extends AbstractHandler {
	
	private ContactTableView tableView = null;
	private DetailView detailView = null;
	
	protected IContactFunction function;

	protected Shell shell;

	/***** BUSINESS METHODS *****/
	
	protected ContactTableView getContactTableView() throws WorkbenchException {
		// The view is looked up once and cached. If showView returns a part that is not a
		// ContactTableView, nothing is cached and null is returned without an exception.
		// The cached view is dropped once it has been closed.
		if (tableView != null && tableView.getContactVirtualTableViewer().isDisposed()) {
			tableView = null;
		}
		if (tableView == null) {
			final IViewPart view = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_LIST);
			if (view instanceof ContactTableView) {
				tableView = (ContactTableView) view;
			}
			// Only a null view raises an error; the exception carries the message shown.
			if (view == null) {
				throw new WorkbenchException("Contact Table View does not exist yet");
			}
		}
		return tableView;
	}
	
	protected DetailView getDetailView() throws WorkbenchException {
		//if the view is disposed recreate it
		if (detailView == null || detailView.isDisposed()) {
			final IViewPart view = WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
			if (view instanceof DetailView) {
				detailView = (DetailView) view;
			}
			if (view == null) {
				throw new WorkbenchException("Contact Detail View does not exist yet");
			}
		}		
		return detailView;
	}
	
	protected abstract void initFunction();
	
	/**
	 * Utility method to get the selected list of DO_Contact objects from the ContactTableView or DetailView
	 * @param selectionProvider
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<DO_Contact> getContacts(final ISelectionProvider selectionProvider) {
		// Assumes the provider returns a StructuredSelection; any other selection type makes this
		// cast throw ClassCastException.
		final StructuredSelection selection = (StructuredSelection)selectionProvider.getSelection();
		// Unchecked cast: the element types are not checked here, so a non-contact element fails
		// later, where it is read.
		final List<DO_Contact> contacts = (List<DO_Contact>)selection.toList();
		
		return contacts;
	}
	
	/**
	 * Requires initFunction to have run first, otherwise function is null.
	 */
	protected boolean canExecute(final List<DO_Contact> contacts) {
		return function.isValidSelection(contacts);
	}
}
