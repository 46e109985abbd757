/*
 * Preference page that lists every email account in a two-column table, with New, Edit and Delete
 * buttons beside it. The page registers itself as a listener on the account handler and reloads
 * the whole table after each create, update or delete event. New, edit and delete therefore never
 * refresh the table themselves; the store callbacks do it. The listener is removed when the
 * containing shell is disposed. Deleting an IMAP account first deletes its tag nodes.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EmailAccountPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage, IObjectTypeListener {

	private static final DH_EmailAccount_Handler accountHandler = DH_EmailAccount_Handler.getInstance();
	private static final DH_TagNode_Handler nodeHandler = DH_TagNode_Handler.getInstance();
	/**
	 * Created in createContents. Both refresh and getSelectedEmailAccount depend on it existing.
	 */
	private TableViewer tableViewer;

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Two columns hold the table on the left and the button stack on the right.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		// The table is created without SWT.MULTI, so it allows only one selected row.
		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn.setText(Messages.getString("EmailAccountPreferencePage.2")); //$NON-NLS-1$
		
		TableColumn addressColumn = new TableColumn(table, SWT.NONE);
		addressColumn.setWidth(200);
		addressColumn.setText(Messages.getString("EmailAccountPreferencePage.3")); //$NON-NLS-1$

		tableViewer.setLabelProvider(new EmailAccountLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());
		
		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		Button newButton = new Button(composite, SWT.NONE);
		newButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		newButton.setText(Messages.getString("EmailAccountPreferencePage.5")); //$NON-NLS-1$
		newButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				newAccount();
			}
		});
		
		Button editButton = new Button(composite, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		editButton.setText(Messages.getString("EmailAccountPreferencePage.9")); //$NON-NLS-1$
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				editAccount();
			}
		});
		
		Button deleteButton = new Button(composite, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteAccount();
			}
		});
		deleteButton.setText(Messages.getString("EmailAccountPreferencePage.10")); //$NON-NLS-1$
		
		// The table is filled once before the listener is registered, so a handler event can only
		// arrive after the viewer has input.
		refresh();
		accountHandler.addObjectTypeListener(this);
		// Unregistering is tied to the shell's disposal, not to the page's, and each call to
		// createContents adds another registration.
		getShell().addDisposeListener(disposeListener);
		return container;
	}
	
	/**
	 * Initialised when the page is constructed, so it already exists when createContents registers
	 * it.
	 */
	private DisposeListener disposeListener = new DisposeListener() {	
		@Override
		public void widgetDisposed(DisposeEvent e) {
			accountHandler.removeObjectTypeListener(EmailAccountPreferencePage.this);
		}
	};
	
	@Override
	public void init(IWorkbench workbench) {}
	
	private void newAccount() {
		try {
			// Passing null opens the dialog in create mode. The new row appears through
			// postStore_created rather than through an explicit refresh.
			DialogEmailAccount newEmailAccount = new DialogEmailAccount(getShell(), Messages.getString("EmailAccountPreferencePage.4"), null); //$NON-NLS-1$
			newEmailAccount.open();
			
		} catch (Exception e) {
			// Any exception, including one from building the dialog, is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	private void editAccount() {
		try {
			DO_EmailAccount selectedEmailAccount = getSelectedEmailAccount();
			if (selectedEmailAccount == null) {
				// Shows a warning and does nothing else when no row is selected.
				MessageDialog.openWarning(getShell(), Messages.getString("EmailAccountPreferencePage.6"), Messages.getString("EmailAccountPreferencePage.7")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			DialogEmailAccount editEmailAccount = new DialogEmailAccount(getShell(), Messages.getString("EmailAccountPreferencePage.8"),  //$NON-NLS-1$
					selectedEmailAccount);
			editEmailAccount.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAccount() {
		try {
			DO_EmailAccount selectedEmailAccount = getSelectedEmailAccount();
			if (selectedEmailAccount == null) {
				MessageDialog.openWarning(getShell(), Messages.getString("EmailAccountPreferencePage.11"), Messages.getString("EmailAccountPreferencePage.12")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// The confirmation text is message 14, then the account name and a period, then
			// message 15.
			boolean delete = MessageDialog.openConfirm(getShell(), Messages.getString("EmailAccountPreferencePage.13"),  //$NON-NLS-1$
					new StringBuilder(Messages.getString("EmailAccountPreferencePage.14")) //$NON-NLS-1$
					.append(selectedEmailAccount.getAccountName()).append(".")
					.append(Messages.getString("EmailAccountPreferencePage.15")).toString());//$NON-NLS-1$
			if(!delete) return;
			// Tag nodes are deleted before the account. If deleting them throws, the account
			// itself is not deleted.
			if(selectedEmailAccount.isIMAP()) {
				List<DO_DaishoObject> nodeList = selectedEmailAccount.getTagNodes();
				nodeHandler.deleteList(nodeList, null);
			}
			accountHandler.delete(selectedEmailAccount, null);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first selected element only when it is an account, and null otherwise or when
	 * nothing is selected.
	 */
	public DO_EmailAccount getSelectedEmailAccount() {
		ISelection iSelection = tableViewer.getSelection();
		if (iSelection instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) iSelection;
			Object object = selection.getFirstElement();
			if (object instanceof DO_EmailAccount) {
				return (DO_EmailAccount) object;
			}
		}
		return null;
	}
	

	private class EmailAccountLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			if(element instanceof DO_EmailAccount) {
				DO_EmailAccount account = (DO_EmailAccount) element;
				// Column 0 shows the account name and column 1 the from address; any other index
				// gives null.
				switch (columnIndex) {
				case 0: // name column
					return account.getAccountName();
				case 1:
					return account.getFromAddress();
				}
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	@Override
	public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		refresh();
	}

	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
		refresh();
	}

	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
		refresh();
	}

	@Override
	public void postStore_bulkModified(Long id) {}

	@Override
	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {}

	@Override
	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {}

	@Override
	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {}
	
	/**
	 * Replaces the table input with an array of all accounts from the handler. On a database error
	 * the stack trace is printed and the previous rows stay in the table.
	 */
	private void refresh() {
		try {
			List<DO_DaishoObject> objects = accountHandler.getAll();
			tableViewer.setInput(objects.toArray());
		} catch (DaishoDB_Exception e1) {
			e1.printStackTrace();
		}
	}
}
