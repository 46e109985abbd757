/*
 * Popup menu for the contact-history table that rebuilds its entries from the table's selection
 * each time it is about to show. The actions are created once in the constructor and reused; only
 * the menu's contents change. It also serves as the table's double-click listener, which runs the
 * edit action, and exposes three of the actions through getAction.
 */
package com.miberex.daisho.cal.hist;

import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;
import com.miberex.daisho.gui.tables.impl.action.ChangeContextMenuManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * The MenuManager for the contacts history table.
 */
public class HistoryTableMenuManager extends MenuManager implements IMenuListener, IDoubleClickListener {

	private final TableViewer tableViewer;
	private Action newHistory;
	private Action editHistory;
	private Action deleteHistory;
	private Action openEmail;
	private MenuManager changeContext;
	
	// only used to state which option has been selected
	public enum MenuAction {
		NEW_HISTORY, EDIT_HISTORY, DELETE_HISTORY
	};

	/**
	 * Constructor.
	 * 
	 * @param tableViewer -
	 *            the created viewer - needs to be passed from the outside
	 */
	public HistoryTableMenuManager(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
		createActions();
		// Registering itself makes menuAboutToShow run before every display; createActions adds
		// nothing, so the menu is filled only there.
		this.addMenuListener(this); // menu manager to handle this menu
	}

	/**
	 * This method initializes the actions for the popup menu.
	 */
	private void createActions() {
		newHistory = new NewContactHistoryAction();
		editHistory = new EditContactHistoryAction(this.tableViewer);
		deleteHistory = new DeleteContactHistoryAction(this.tableViewer);
		changeContext = new ChangeContextMenuManager(Messages.getString("ContactHistoryTableMenuManager.0"), this.tableViewer); //$NON-NLS-1$
		openEmail = new OpenEmailAction(this.tableViewer);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager manager) {
		// Clearing first keeps entries from piling up across openings, since add appends.
		this.removeAll();
		this.add(newHistory);

		// The cast expects the table viewer to return a StructuredSelection.
		StructuredSelection selection = (StructuredSelection) this.tableViewer.getSelection();
		if(!selection.isEmpty()) {
			this.add(new Separator());
			this.add(editHistory);
			this.add(changeContext);
			this.add(new Separator());
			this.add(deleteHistory);
		}

		// getFirstElement returns null on an empty selection, which fails the instanceof test, so
		// the email entry appears only when the first selected row is an email history item.
		Object obj = selection.getFirstElement();
		if (obj instanceof DO_ContactsHistory) {
			DO_ContactsHistory history = (DO_ContactsHistory) obj;
			if (history.getContactTypeEnum().equals(E_Contact_History_Type.EMAIL)) {
				this.add(this.openEmail);
			}
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		// Delegates to the edit action, which warns when nothing is selected.
		this.editHistory.run();
	}

	public Action getAction(MenuAction action) {
		switch (action) {
			case NEW_HISTORY:
				return this.newHistory;
			case EDIT_HISTORY:
				return this.editHistory;
			case DELETE_HISTORY:
				return this.deleteHistory;
			// openEmail and changeContext cannot be obtained through this method.
			default:
				return null;
		}
	}
	
}
