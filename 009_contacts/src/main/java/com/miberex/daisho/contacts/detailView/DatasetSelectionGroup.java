/*
 * Groups a contact's dataset selector with position and department fields that follow the selected
 * dataset. attachAttributes binds the selector to the contact's dataset list and fills its combo.
 * Each combo selection the selector reports reaches the inner DatasetListener, which rebinds both
 * text fields to that dataset and reloads them. The add and remove listener methods forward to the
 * selector, so outside listeners receive the same notifications.
 */
package com.miberex.daisho.contacts.detailView;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_NewPaste_EntryText;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DatasetSelectionGroup extends Group {
	private DW_ContactDataSet datasetSelection;
	private DW_NewPaste_EntryText departmentText;
	private DW_NewPaste_EntryText positionText;
	
	public DatasetSelectionGroup(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		setText(Messages.getString("DetailViewComposite.0")); //$NON-NLS-1$
		
		// An empty label fills column one of the first row, so the selector lines up with the
		// fields in column two.
		new Label(this, SWT.NONE); //Create Empty label as first column in first row
		
		datasetSelection = new DW_ContactDataSet(this, SWT.NONE);
		datasetSelection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelPosition = new Label(this, SWT.NONE);
		GridData gdPos = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		// Fixed width for the label column.
		gdPos.widthHint = 80;
		labelPosition.setLayoutData(gdPos);
		labelPosition.setAlignment(SWT.RIGHT);
		labelPosition.setText(Messages.getString("DetailViewComposite.15")); //$NON-NLS-1$
		positionText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		positionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		positionText.setAutoStore();
		
		Label deptLabel = new Label(this, SWT.NONE);
		deptLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		deptLabel.setText(Messages.getString("DetailViewComposite.16")); //$NON-NLS-1$
		departmentText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		departmentText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		departmentText.setAutoStore();
		
		setTabList(new Control[]{datasetSelection, 
				positionText, 
				departmentText});
		
		// Registered through the same forwarding path as outside listeners, so the fields track
		// every selection the selector reports.
		addDatasetChangedListener(new DatasetListener());
		
	} //Constructor

	public void addDatasetChangedListener(IDatasetChangedListener listener) {
		datasetSelection.addDatasetChangedListener(listener);
	}

	public void removeDatasetChangedListener(IDatasetChangedListener listener) {
		datasetSelection.removeDatasetChangedListener(listener);
	}

	/**
	 * Binding the selector resets its remembered business and private choices to the contact's
	 * defaults; loadFromAttr then fills the combo and selects an item.
	 */
	public void attachAttributes(DO_Contact contact) {
		try {
			datasetSelection.attachAttribute(contact.getAttr(DO_Contact_Type.
														E_DaishoContactAttr.CONTACT_DATASETS) );
			datasetSelection.loadFromAttr();
		} catch (Err_InvalidAttrType e1) {
			e1.printStackTrace();
		}
	} //attachAttributes

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * A failure on POSITION throws before the department binding, leaving departmentText on its
	 * previous dataset.
	 */
	public void attachDatasetAttributes(DO_Dataset dataset) {
		try {
			positionText.attachAttribute(dataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POSITION) );
			departmentText.attachAttribute(dataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.DEPARTMENT));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	} //attachDatasetAttributes

	public void loadFromDatasetAttributes() {
		positionText.loadFromAttr();
		departmentText.loadFromAttr();
	} //loadFromDatasetAttributes
	
	private class DatasetListener implements IDatasetChangedListener {
		@Override
		public void datasetChanged(DO_Dataset dataset) {
			attachDatasetAttributes(dataset);
			loadFromDatasetAttributes();
		} //datasetChanged
	} //DatasetListener class

} //class
