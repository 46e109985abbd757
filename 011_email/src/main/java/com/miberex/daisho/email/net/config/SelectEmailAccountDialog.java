/*
 * Shows a titled dialog that lists the given accounts in a table, with a checkbox below it that
 * starts ticked. The OK button starts disabled and is turned on by the first non-empty selection.
 * When OK is pressed, the selected rows and the checkbox state are copied into fields. The
 * IAccountSelection getters return those fields after the dialog closes. After a cancel they stay
 * null and false.
 */
package com.miberex.daisho.email.net.config;

import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class SelectEmailAccountDialog extends TitleAreaDialog
		implements ISelectionChangedListener, IAccountSelection {

	//--- Dialog's GUI
	private TableViewer tableViewer;
	private Button rememberSelection;

	/**
	 * This list is the table's input. Only the DO_EmailAccount elements in it get a label; any
	 * other element gets null text.
	 */
	private final List<DO_DaishoObject> emailAccountList;
	/**
	 * These bits are ORed into the table style, so passing SWT.MULTI, for example, lets the user
	 * pick several accounts.
	 */
	private final int tableStyle;
	private final String title;
	private final String message;

	//--- Return Values
	private List<DO_EmailAccount> selectedAccounts = null;
	/**
	 * Stays false, like selectedAccounts stays null, unless OK is pressed.
	 */
	private boolean keepRelations = false;

	public SelectEmailAccountDialog(Shell parentShell, int tableStyle, String title, String message, List<DO_DaishoObject> emailAccountList) {
		super(parentShell);
		this.emailAccountList = emailAccountList;
		this.tableStyle = tableStyle;
		this.title = title;
		this.message = message;
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout();
			container.setLayout(gridLayout);
			container.setLayoutData(new GridData(GridData.FILL_BOTH));
		}


		tableViewer = new TableViewer(container,
                SWT.BORDER | SWT.FULL_SELECTION | tableStyle);
		{
			tableViewer.setLabelProvider(new TableLabelProvider());
			tableViewer.setContentProvider(new ContentProvider());
			// The dialog itself listens so it can enable OK once something is selected.
			tableViewer.addSelectionChangedListener(this);
		}
		{
			Table table = tableViewer.getTable();
			GridData gd_list = new GridData(SWT.FILL, SWT.FILL, true, true);
			table.setLayoutData(gd_list);
		}


		rememberSelection = new Button(container, SWT.CHECK);
		{
			rememberSelection.setText(
					Messages.getString("SelectEmailAccountDialog.0")); //$NON-NLS-1$
		}
		{
			GridData gd_alwaysUseThisButton = new GridData();
			rememberSelection.setLayoutData(gd_alwaysUseThisButton);
		}
		rememberSelection.setSelection(true);

		// Input is set after the content and label providers are installed, because setInput asks
		// the content provider for the rows.
		tableViewer.setInput(emailAccountList);

		setTitle(title);
		setMessage(message);

		return area;
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// createButton has just made the OK button, so the null check only matters if a subclass
		// changes the button set.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if(okButton != null)
			okButton.setEnabled(false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(
				Messages.getString("SelectEmailAccountDialog.1")); //$NON-NLS-1$
	}

	@Override
	protected void okPressed() {
		StructuredSelection selection
				= (StructuredSelection) tableViewer.getSelection();
		// The selection holds the same objects that came from emailAccountList, cast to the
		// account type.
		selectedAccounts = selection.toList();
		// Both values are read before super.okPressed closes the dialog, because the widgets are
		// disposed after that.
		keepRelations = rememberSelection.getSelection();
		super.okPressed();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// An emptied selection leaves the button as it is, so OK stays enabled once it has been
		// turned on.
		if(!event.getSelection().isEmpty()){
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(true);
		}
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.email.net.config.IAccountSelection#getEmailAccounts()
	 */
	public List<DO_EmailAccount> getEmailAccounts() {
		// Returns null if the dialog was cancelled or not yet closed with OK.
		return selectedAccounts;
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.email.net.config.IAccountSelection#isKeepRelations()
	 */
	public boolean isKeepRelations() {
		return keepRelations;
	}

	class ContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List<?>){
				List<?> list = (List<?>) inputElement;
				// Each element of the input list becomes one row; any input that is not a List
				// yields null.
				return list.toArray();
			}else
				return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof DO_EmailAccount){
				DO_EmailAccount emailAccount = (DO_EmailAccount)element;
				// The same account name is returned for every column index, because the table
				// defines no columns of its own.
				return emailAccount.getAccountName();
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}
}
