package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetType;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding/editing datasets.
 * 
 */
public class DatasetModifyDialog extends Dialog {
	
	private Text nameText;
	private Button businessButton;
	private Button privateButton;
	private Button defaultButton;
	private String title = null;
	private DO_Dataset dataset = null;
	private boolean isEditing;
	private DO_Contact contact = null;
	
	//Keep old values for reference when making changes
	private String oldName;
	private boolean oldBusinessSelection;
	private boolean oldPrivateSelection;
	private boolean oldDefaultSelection;
	
	
	/**
	 * An argument constructor. 
	 * 
	 * @param parentShell parentShell 
	 * @param contact Contact to which the dataset is being added.
	 */
	public DatasetModifyDialog(Shell parentShell, DO_Contact contact) {
		super(parentShell);
		
		this.contact = contact;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(3, false));

		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText(Messages.getString("ContactAddDataset.2")); //$NON-NLS-1$
		
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 1));
		// setDataset must be called before the dialog is opened, since the dataset is read here to
		// fill every field.
		nameText.setText(dataset.getDatasetName());
		// The name as it is shown is kept as the baseline that varifyChange compares against and
		// the prefix target for the type-change message.
		oldName = nameText.getText();
		
		Label typeLabel = new Label(container, SWT.NONE);
		typeLabel.setText(Messages.getString("ContactAddDataset.3")); //$NON-NLS-1$
		
		businessButton = new Button(container, SWT.RADIO);
		businessButton.setText(Messages.getString("ContactAddDataset.7")); //$NON-NLS-1$
		businessButton.setSelection(dataset.isBusiness());
		// The type-change prompt is attached only when editing; a new dataset can switch between
		// business and private freely.
		if (isEditing){
			businessButton.addSelectionListener(selectionListener);
		}
		oldBusinessSelection = businessButton.getSelection();
		
		
		privateButton = new Button(container, SWT.RADIO);
		privateButton.setText(Messages.getString("ContactAddDataset.8")); //$NON-NLS-1$
		privateButton.setSelection(dataset.isPrivate());
		if (isEditing){
			privateButton.addSelectionListener(selectionListener);
		}
		oldPrivateSelection = privateButton.getSelection();
		
		new Label(container, SWT.NONE);
		
		defaultButton = new Button(container, SWT.CHECK);
		defaultButton.setSelection(dataset.isDefault());
		defaultButton.setText(Messages.getString("ContactAddDataset.4")); //$NON-NLS-1$
		oldDefaultSelection = defaultButton.getSelection();

		return container;
	}
	
	/**
	 * Sets the new dialog flag to true if the dialog is being used for the adding of a new dataset.
	 * Else this flag should be false. If the dialog is being used to edit an existing dataset.
	 * 
	 * @param isNew True if viewing dialog for new dataset else false.
	 */
	public void setNew(boolean isNew){
		title = isNew? Messages.getString("ContactAddDataset.0"):Messages.getString("ContactAddDataset.1"); //$NON-NLS-1$ //$NON-NLS-2$
		isEditing = !isNew;
	}
	
	/**
	 * Set the dataset that is being edited.
	 * @param dataset dataset
	 */
	public void setDataset(DO_Dataset dataset) {
		this.dataset = dataset;
	}

	/**
	 * @return Dataset returned from dialog
	 */
	public DO_Dataset getDataset() {
		return dataset;
	}
	
	 @Override
	public void okPressed() {
		 // If nothing differs from the values shown at open, the dialog closes through
		 // cancelPressed, so getDataset returns null and nothing is stored.
		 if (varifyChange()){
			 super.cancelPressed();
		 }
		 else{
			saveChange();
			super.okPressed();
		 }
	 }
	
	 @Override
	protected void cancelPressed() {
		// A null dataset tells the caller the dialog was dismissed without a change to keep.
		dataset = null;
		super.cancelPressed();
	}
	
	 @Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	 
	
	 @Override
	protected Point getInitialSize() {
		return new Point(350, 175);
	}

	 @Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	private SelectionAdapter selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Ask before changing the type of a default dataset.
			if (e.getSource().equals(businessButton) && businessButton.getSelection()){
				DO_Dataset defaultBusinessDataset = contact.getDefaultBusinessDataset();
				// The prompt appears only when the default box is ticked and this dataset is not
				// already the contact's default business dataset.
				if (defaultBusinessDataset != dataset && defaultButton.getSelection()){
					if (!allowedToChange(true)){
						// A declined change puts the radio pair back on private, so exactly one
						// type stays selected.
						businessButton.setSelection(false);
						privateButton.setSelection(true);
					}
					else{
						// An accepted change prefixes the name kept at open, so repeated toggles
						// do not stack prefixes.
						nameText.setText(Messages.getString("DatasetModifyDialog.0") + oldName); //$NON-NLS-1$
					}
				}
			}
			else if (e.getSource().equals(privateButton) && privateButton.getSelection()){
				if(defaultButton.getDragDetect()){
					DO_Dataset defaultPrivateDataset = contact.getDefaultPrivateDataset();
					if (defaultPrivateDataset != dataset && defaultButton.getSelection()){
						if (!allowedToChange(false)){
							// A declined change puts the radio pair back on business.
							businessButton.setSelection(true);
							privateButton.setSelection(false);
						}
						else{
							nameText.setText(Messages.getString("DatasetModifyDialog.1") + oldName); //$NON-NLS-1$
						}
					}
				}
			}
		}
	};
	
	/*
	 * Opens question dialog with message regarding the the changing of dataset types 
	 * and the resetting of the default dataset for a contact.
	 */
	private boolean allowedToChange(boolean isBusiness){
		// The question text is built from a lead-in, the business or private wording, and a
		// closing part, joined by single spaces.
		String info = Messages.getString("DatasetModifyDialog.2") + " " + //$NON-NLS-1$ //$NON-NLS-2$
						(isBusiness ?
								Messages.getString("DatasetModifyDialog.4"): //$NON-NLS-1$
								Messages.getString("DatasetModifyDialog.5")) //$NON-NLS-1$
						+ " " + Messages.getString("DatasetModifyDialog.7"); //$NON-NLS-1$ //$NON-NLS-2$
		return MessageDialog.openQuestion(getShell(), 
				Messages.getString("DatasetModifyDialog.8"), info); //$NON-NLS-1$
	}
	
	/*
	 * Save the changes made to the dataset. This includes:
	 * 	
	 * 1. Changed dataset type.
	 * 2. Changed default dataset flag. 
	 * 3. Changed dataset name.
	 * 
	 * When an existing dataset is edited, the contact's default datasets are adjusted.
	 */
	private void saveChange(){
		dataset.setDatasetName(nameText.getText());	
		// New
		if (businessButton.getSelection() && !isEditing){
			dataset.setDatasetType(DatasetType.BUSINESS);
		}
		else if (privateButton.getSelection() && !isEditing){
			dataset.setDatasetType(DatasetType.PRIVATE);
		}
		// Editing
		else if (businessButton.getSelection() && isEditing && !oldBusinessSelection){
			// On edit to business, the current default business dataset loses its flag and the
			// first private dataset, if one exists, becomes default. This runs before the type
			// change, so the edited dataset is not yet counted as business.
			if (contact.getDefaultBusinessDataset() != null){
				contact.getDefaultBusinessDataset().setDefault(false);
			}
			if (contact.getPrivateDatasets().size() > 0){
				contact.getPrivateDatasets().get(0).setDefault(true);
			}
			dataset.setDatasetType(DatasetType.BUSINESS);
		}
		else if(privateButton.getSelection() && isEditing && !oldPrivateSelection){
			if (contact.getDefaultPrivateDataset() != null){
				contact.getDefaultPrivateDataset().setDefault(false);
			}
			if (contact.getBusinessDatasets().size() > 0){
				contact.getBusinessDatasets().get(0).setDefault(true);
			}
			dataset.setDatasetType(DatasetType.PRIVATE);
		}
		// The default flag is applied last, so it overrides any flag cleared on this same dataset
		// in the steps above.
		dataset.setDefault(defaultButton.getSelection());
		
		// Save changes in the db
		storeInDB();
	}
	
	/**
	 * Checks whether the values in the dialog are still the original ones.
	 * @return True if nothing was changed else false.
	 */
	private boolean varifyChange(){
		// Both radio states are compared, not just one, so any change of type counts as a change.
		if (oldName.equals(nameText.getText()) && 
				oldBusinessSelection == businessButton.getSelection() &&
				oldPrivateSelection == privateButton.getSelection() &&
				oldDefaultSelection == defaultButton.getSelection()){
			return true;
		}
		return false;
	}
	
	/*
	 * Save dataset changes to the db.
	 */
	private void storeInDB(){
		try {
			DH_Contact_Handler handler = DH_Contact_Handler.getInstance();
			if (handler.canStoreContact(contact)){
				List<DO_Dataset> datasets = contact.getAllDatasets();
				// Only datasets flagged as modified are queued, so flags set on other datasets by
				// saveChange are stored together with the edited one.
				for (DO_Dataset dataset : datasets) {
					if (dataset.isModified()){
						contact.addForStoring(dataset,null);
					}
				}
				// Nothing is stored when the handler refuses the contact; failures are only
				// printed, and the dialog still closes with OK.
				handler.store(contact, null);	
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
