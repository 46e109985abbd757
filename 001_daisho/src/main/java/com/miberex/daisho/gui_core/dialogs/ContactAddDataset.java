/*
 * Modal SWT dialog that creates or edits one dataset of a contact. Its name field,
 * business/private radio buttons and default check box are bound to the dataset's attributes,
 * filled from them when built, and written back on OK. open builds the shell through
 * createContents, which binds the widgets in attachAttributes and then sets the radio buttons from
 * the window type. It then runs an event loop until the shell is disposed. OK calls store, which
 * runs validateDataset first; on success it clears the default flag on the contact's other
 * datasets of the chosen kind if needed, copies each widget into its attribute and hands the
 * dataset to the contact for storing.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;
import com.miberex.daisho.gui_core.widgets.DW_CheckButton;
import com.miberex.daisho.gui_core.widgets.DW_EntryText;
import com.miberex.daisho.gui_core.widgets.DW_RadioButton;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ContactAddDataset extends Dialog {
	Logger log = Logger.getLogger(ContactAddDataset.class);
	
	private Button cancelButton;
	private Button okButton;
	private DW_EntryText nameText;
	

	protected Object result;
	protected Shell shell;
	
	private DO_Contact daishoContact;
	private DO_Dataset daishoDataset;
	/**
	 * Every bound widget, in binding order; store and loadFromAttr walk this list, so a widget not
	 * added here is neither filled nor saved.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements;
	private DW_RadioButton businessButton;
	private DW_RadioButton privateButton;
	private E_Dataset_Window_Type windowType; 
	/**
	 * Business flag of the dataset as passed in, compared in validateDataset with the current
	 * radio selection to detect a change of kind.
	 */
	private boolean wasBusiness;
	/**
	 * Compared only with 1 in createContents to choose between two window titles; any other value
	 * gets the second title.
	 */
	private int actionToPerform;
	private DW_CheckButton setAsDefaultButton;
	

	public ContactAddDataset(Shell parent, int style, DO_Contact newDaishoContact, 
			DO_Dataset newDaishoDataset, E_Dataset_Window_Type newWindowType, int actionToPerform) {
		super(parent, style);
		this.daishoContact = newDaishoContact;
		this.daishoDataset = newDaishoDataset;
		this.windowType = newWindowType;
		this.actionToPerform = actionToPerform;
		// Read before any widget can change the dataset, so it reflects the dataset as handed to
		// the dialog.
		this.wasBusiness = this.daishoDataset.isBusiness();
	}
	
	public ContactAddDataset(Shell parent, DO_Contact newDaishoContact, 
			DO_Dataset newDaishoDataset, E_Dataset_Window_Type newWindowType, int actionToPerform) {
		// Style 0 passes no SWT style bits to the Dialog base.
		this(parent, 0, newDaishoContact, newDaishoDataset, newWindowType, actionToPerform); 
	}

	public Object open(int x, int y) {
		createContents();
		// Places the dialog so its right edge sits at x: with the 280-pixel width set in
		// createContents and x = 500, the left edge lands at 220.
		shell.setLocation(x-shell.getSize().x , y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller in a nested event loop until OK, Cancel or the window trim closes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		// This location is replaced by the one open sets after createContents returns.
		shell.setLocation(6, -33);
		shell.setSize(280, 147);
		if(actionToPerform == 1) {
			shell.setText(Messages.getString("ContactAddDataset.0")); //$NON-NLS-1$
		} else {
			shell.setText(Messages.getString("ContactAddDataset.1")); //$NON-NLS-1$
		}

		
		CLabel datasetNameLabel = new CLabel(shell, SWT.NONE);
		FormData fd_datasetNameLabel = new FormData();
		fd_datasetNameLabel.top = new FormAttachment(0, 10);
		fd_datasetNameLabel.left = new FormAttachment(0, 8);
		datasetNameLabel.setLayoutData(fd_datasetNameLabel);
		datasetNameLabel.setText(Messages.getString("ContactAddDataset.2")); //$NON-NLS-1$
		
		CLabel datasetTypeLabel = new CLabel(shell, SWT.NONE);
		FormData fd_datasetTypeLabel = new FormData();
		fd_datasetTypeLabel.bottom = new FormAttachment(0, 54);
		fd_datasetTypeLabel.top = new FormAttachment(0, 35);
		fd_datasetTypeLabel.left = new FormAttachment(0, 10);
		datasetTypeLabel.setLayoutData(fd_datasetTypeLabel);
		datasetTypeLabel.setText(Messages.getString("ContactAddDataset.3")); //$NON-NLS-1$
		
		nameText = new DW_EntryText(shell, SWT.BORDER, 0);
		FormData fd_nameText = new FormData();
		fd_nameText.left = new FormAttachment(datasetNameLabel, 3, SWT.RIGHT);
		fd_nameText.bottom = new FormAttachment(0, 29);
		fd_nameText.top = new FormAttachment(0, 10);
		fd_nameText.right = new FormAttachment(0, 262);
		nameText.setLayoutData(fd_nameText);

		setAsDefaultButton = new DW_CheckButton(shell, SWT.CHECK);
		FormData fd_setAsDefaultButton = new FormData();
		fd_setAsDefaultButton.bottom = new FormAttachment(0, 79);
		fd_setAsDefaultButton.top = new FormAttachment(0, 60);
		fd_setAsDefaultButton.right = new FormAttachment(0, 130);
		fd_setAsDefaultButton.left = new FormAttachment(0, 10);
		setAsDefaultButton.setLayoutData(fd_setAsDefaultButton);
		setAsDefaultButton.setText(Messages.getString("ContactAddDataset.4")); //$NON-NLS-1$

		okButton = new Button(shell, SWT.NONE);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(0, 108);
		fd_okButton.top = new FormAttachment(0, 85);
		fd_okButton.right = new FormAttachment(0, 153);
		fd_okButton.left = new FormAttachment(0, 91);
		okButton.setLayoutData(fd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				store();
			}
		});
		okButton.setText(Messages.getString("ContactAddDataset.5")); //$NON-NLS-1$

		cancelButton = new Button(shell, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(0, 108);
		fd_cancelButton.top = new FormAttachment(0, 85);
		fd_cancelButton.right = new FormAttachment(0, 220);
		fd_cancelButton.left = new FormAttachment(0, 158);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		cancelButton.setText(Messages.getString("ContactAddDataset.6")); //$NON-NLS-1$
		
		businessButton = new DW_RadioButton(shell, SWT.RADIO);
		FormData fd_businessButton = new FormData();
		fd_businessButton.left = new FormAttachment(nameText, 0, SWT.LEFT);
		fd_businessButton.bottom = new FormAttachment(0, 51);
		fd_businessButton.top = new FormAttachment(0, 35);
		businessButton.setLayoutData(fd_businessButton);
		businessButton.setText(Messages.getString("ContactAddDataset.7")); //$NON-NLS-1$

		privateButton = new DW_RadioButton(shell, SWT.RADIO);
		FormData fd_privateButton = new FormData();
		fd_privateButton.left = new FormAttachment(businessButton, 12, -1);
		fd_privateButton.bottom = new FormAttachment(0, 51);
		fd_privateButton.top = new FormAttachment(0, 35);
		privateButton.setLayoutData(fd_privateButton);
		privateButton.setText(Messages.getString("ContactAddDataset.8")); //$NON-NLS-1$
		// The default check box is not in this tab list.
		shell.setTabList(new Control[] {nameText, businessButton, privateButton, okButton, cancelButton});
		// Widgets are bound and filled from the dataset first; the window type is applied to the
		// radio buttons afterwards.
		attachAttributes();
		setDatasetSelectionType(windowType);
		if(!businessButton.getSelection() && !privateButton.getSelection()) {
			businessButton.setSelection(true);
		}
		
		// The help context is set on the parent shell, not on this dialog's shell.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getParent(), "com.miberex.daisho.cal.Help_ContactAddDataset"); //$NON-NLS-1$
	}

	private void setDatasetSelectionType(E_Dataset_Window_Type newWindowType) {
		// Any window type other than BUSINESS_DATASET, null included, selects the private button.
		if(newWindowType == E_Dataset_Window_Type.BUSINESS_DATASET) {
			businessButton.setSelection(true);
		} else {
			privateButton.setSelection(true);
		}
	}

	private void attachAttributes() {
		// Initial capacity 4 matches the four widgets bound below.
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(4);
		try {
			// A failed binding is only printed; the widget is still added to the list and later
			// loaded and stored.
			nameText.attachAttribute(this.daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.NAME));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(nameText);

		try {
			// Both radio buttons bind the same DATASET_TYPE attribute, each with its own int
			// argument (1 here, 2 for privateButton).
			businessButton.attachAttribute(this.daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE), 1);
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(businessButton);

		try {
			privateButton.attachAttribute(this.daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DATASET_TYPE), 2);
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(privateButton);

		try {
			setAsDefaultButton.attachAttribute(this.daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT));
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
		lstDaishoGUIElements.add(setAsDefaultButton);

		((DA_ForeignKey)this.daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.CONTACT)).set(this.daishoContact.getPrimaryKey());

		// By this point the dataset's CONTACT key holds the contact's primary key, so the
		// in-memory dataset stays tied to the contact even if the user cancels.
		loadFromAttr();
	}
	
	protected void store() {
		if(validateDataset()) {
			// Other datasets are cleared before the widgets are stored, so this dataset's own
			// IS_DEFAULT is then written from the check box.
			if(setAsDefaultButton.getSelection())
				setDefaultDatasetToFalse();
			Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
			while(it.hasNext()) {
				IDaishoWidget widget = it.next();
				widget.storeInAttr();
			}
	
			this.daishoContact.addForStoring(daishoDataset, null);
			// Closing disposes the shell, which ends the event loop in open.
			shell.close();
		}
		// If the validation fails an error message is prompted and 
		// no UPDATE nor INSERT happens
		
	}
	
	private void loadFromAttr() {
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		while(it.hasNext()) {
			IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
	}
	
	public void setContact(DO_Contact newDaishoContact) {
		this.daishoContact = newDaishoContact;
	}
	
	
	private boolean validateDataset() {
		// Checks run in order and stop at the first failure, each with its own error dialog: empty
		// name, duplicate name within the chosen kind, missing default, then the default check
		// again when the kind changed.
		String datasetName = nameText.getText();
		
		// Only an exactly empty name is rejected; a name made of spaces passes.
		if(datasetName.compareTo("") == 0) { //$NON-NLS-1$
			String reason = Messages.getString("ContactAddDataset.11"); //$NON-NLS-1$
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// The error dialog is parented on the active workbench window's shell; this local
			// shadows the dialog's own shell field.
			Shell shell = window.getShell();
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null);
			ErrorDialog.openError(shell, Messages.getString("ContactAddDataset.13"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if(checkDuplicateDataset()) {
			String reason = Messages.getString("ContactAddDataset.15"); //$NON-NLS-1$
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null);
			ErrorDialog.openError(shell, Messages.getString("ContactAddDataset.17"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if(! existsDefaultDataset()) {
			String reason = Messages.getString("ContactAddDataset.19"); //$NON-NLS-1$
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null);
			ErrorDialog.openError(shell, Messages.getString("ContactAddDataset.21"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// Applies when the chosen kind differs from the kind the dataset had when the dialog was
		// built, for example a business dataset switched to private.
		if(wasBusiness != businessButton.getSelection() ) {
			if(! existsDefaultDataset()) {
				String reason = Messages.getString("ContactAddDataset.23"); //$NON-NLS-1$
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = window.getShell();
				Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, reason, null);
				ErrorDialog.openError(shell, Messages.getString("ContactAddDataset.25"), "", status); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
		return true;
	}
	
	private void setDefaultDatasetToFalse() {
		List<DO_Dataset> daishoDatasets;
		// The list of the chosen kind is taken; with neither radio button selected, nothing is
		// cleared or queued.
		if(businessButton.getSelection()) {
			daishoDatasets = daishoContact.getBusinessDatasets();
		} else {
			if(privateButton.getSelection()) {
				daishoDatasets = daishoContact.getPrivateDatasets();
			} else {
				return;
			}
		}
		
		Iterator<DO_Dataset> datasetIterator = daishoDatasets.iterator();
		while(datasetIterator.hasNext()) {
			DO_Dataset currentDataset = datasetIterator.next();
			// The dataset being edited keeps its flag here; store sets its IS_DEFAULT from the
			// check box afterwards.
			if(!currentDataset.equals(daishoDataset)) {
				((DA_Boolean)currentDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.IS_DEFAULT)).set(false);
			}
			// Every dataset in the list is handed to the contact for storing, whether or not its
			// flag changed.
			daishoContact.addForStoring(currentDataset, null);
		}
	}

	private boolean existsDefaultDataset() {
		// Returns false when the box is unticked and the contact lacks a default business or
		// private dataset, or this dataset is currently one of those defaults; with the box ticked
		// it always returns true. Example: a contact with a default business dataset but no
		// default private one fails unless the box is ticked.
		DO_Dataset tempDatasetBuss = daishoContact.getDefaultBusinessDataset();
		DO_Dataset tempDatasetPriv = daishoContact.getDefaultPrivateDataset();
		if(tempDatasetBuss == null ) {
			if(!setAsDefaultButton.getSelection()) {
				return false;
			}
		}
		if(tempDatasetPriv == null ) {
			if(!setAsDefaultButton.getSelection()) {
				return false;
			}
		}
		// A reference comparison: unticking the box on the dataset that is the current default
		// would leave that kind without one.
		if(tempDatasetBuss == daishoDataset ) {
			if(!setAsDefaultButton.getSelection()) {
				return false;
			}
		}
		if(tempDatasetPriv == daishoDataset ) {
			if(!setAsDefaultButton.getSelection()) {
				return false;
			}
		}
		
		
		return true;
	}

	private boolean checkDuplicateDataset() {
		// Names are compared with equals, so case and surrounding spaces count: "Office" and
		// "office" are not duplicates.
		String datasetName = nameText.getText();
		boolean ret = false;
		
		List<DO_Dataset> list =null;
		if(businessButton.getSelection()) {
			list = daishoContact.getBusinessDatasets();
		} else {
			// Whenever business is not selected, the private datasets are searched.
			list = daishoContact.getPrivateDatasets();
		}
		
		Iterator<DO_Dataset> iterator = list.iterator();
		while(iterator.hasNext()) {
			DO_Dataset item = iterator.next();
			// The edited dataset itself is skipped, so saving it under its unchanged name is not a
			// duplicate.
			if(item.getDatasetName().equals(datasetName) && !item.equals(daishoDataset)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
