/*
 * Edits either the residential or the postal address of one dataset through a single set of five
 * input widgets. attachDatasetAttributes looks up all ten address attributes of the dataset, binds
 * the widgets to the set chosen by the radio buttons and loads their values; datasetChanged does
 * the same for a newly reported dataset. Toggling the radio buttons relabels the address field
 * and, through reload, rebinds the same widgets to the other set. The isResidential flag and the
 * list of bound widgets are shared state; loadFromAttr walks that list, so attaching must come
 * before loading.
 */
package com.miberex.daisho.contacts.detailView;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_CodesTableCombo;
import com.miberex.daisho.gui_core.widgets.DW_NewPaste_EntryText;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Implements IDatasetChangedListener so that a dataset selector, such as DW_ContactDataSet, which
 * notifies its listeners on each non-empty combo selection, can drive which dataset is shown.
 */
public class DW_AddressDetails extends Composite implements IDatasetChangedListener{
	
	private final Button postalButton;
	private final Button residentialButton;

	private final DW_NewPaste_EntryText addressText;
	private final DW_NewPaste_EntryText cityText;
	private final DW_NewPaste_EntryText zipCodeText;
	private final DW_NewPaste_EntryText stateText;
	private final DW_CodesTableCombo countryList;
	private DO_Dataset daishoDataset;
	/**
	 * Widgets currently bound to attributes; filled only after all five attach calls succeed, so
	 * an Err_InvalidAttrType leaves it empty and loadFromAttr then loads nothing.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>(5);
	/**
	 * Which attribute set the widgets are bound to; starts true to match the residential radio
	 * selected at construction, and lets reload skip work when nothing changed.
	 */
	private boolean isResidential = true;
	
	/**
	 * Attribute handles resolved in attachDatasetAttributes; null until that has run.
	 */
	private DA_DaishoAttr RES_ADDRESS, RES_CITY, RES_ZIP_CODE, RES_STATE, RES_COUNTRY;
	private DA_DaishoAttr POS_ADDRESS, POS_CITY, POS_ZIP_CODE, POS_STATE, POS_COUNTRY;
	
	/**
	 * Create the composite.
	 */
	public DW_AddressDetails(Composite parent, int style, boolean detailViewLayout) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		this.setLayout(gridLayout);
		
		Label label = new Label(this, SWT.NONE);
		// In the detail view the empty first-column label gets a fixed 80-pixel width hint, the
		// same hint DatasetSelectionGroup gives its position label.
		if (detailViewLayout){
			GridData gd = new GridData();
			gd.widthHint = 80;
			label.setLayoutData(gd);
		}
		
		residentialButton = new Button(this, SWT.RADIO);
		residentialButton.setSelection(true);
		residentialButton.setText(Messages.getString("DW_AddressDetails.1")); //$NON-NLS-1$
		residentialButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		postalButton = new Button(this, SWT.RADIO);
		postalButton.setText(Messages.getString("DW_AddressDetails.2")); //$NON-NLS-1$
		postalButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		// Each row puts a right-aligned label in column one and a field spanning columns two and
		// three; the same pattern repeats for city, zip code, state and country.
		final Label addressLabel = new Label(this, SWT.NONE);
		addressLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		addressLabel.setText(Messages.getString("DW_AddressDetails.3")); //$NON-NLS-1$
		addressText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		addressText.setAutoStore();

		
		Label cityLabel = new Label(this, SWT.NONE);
		cityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		cityLabel.setText(Messages.getString("DW_AddressDetails.4")); //$NON-NLS-1$
		cityText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		cityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cityText.setAutoStore();
		
		Label zipCodeLabel = new Label(this, SWT.NONE);
		zipCodeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		zipCodeLabel.setText(Messages.getString("DW_AddressDetails.5")); //$NON-NLS-1$
		zipCodeText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		zipCodeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		zipCodeText.setAutoStore();
		
		Label stateLabel = new Label(this, SWT.NONE);
		stateLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		stateLabel.setText(Messages.getString("DW_AddressDetails.6")); //$NON-NLS-1$
		stateText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		stateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		stateText.setAutoStore();
		
		Label countryLabel = new Label(this, SWT.NONE);
		countryLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		countryLabel.setText(Messages.getString("DW_AddressDetails.7")); //$NON-NLS-1$
		countryList = new DW_CodesTableCombo(this, SWT.READ_ONLY);
		countryList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		countryList.setAutoStore();
		countryList.setVisibleItemCount(10);
		
		// SWT sends a selection event to a radio button both when it becomes selected and when it
		// is deselected, so one click runs both listeners; the guard in reload makes the second
		// call return without rebinding.
		residentialButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addressLabel.setText(Messages.getString("DW_AddressDetails.3")); //$NON-NLS-1$
				// layout() is called because the label text changed and its width may differ.
				layout();
				reload();
			}
		});
		postalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addressLabel.setText(Messages.getString("DW_AddressDetails.9")); //$NON-NLS-1$
				layout();
				reload();
			}
		});
		
		// Tab order skips the labels and follows the visual top-to-bottom order.
		setTabList(new Control[]{residentialButton, postalButton, addressText, cityText, zipCodeText, stateText, countryList});
	} //Constructor

	/**
	 * Rebinds only when the radio state differs from isResidential. Example: isResidential is true
	 * and the user picks postal, so residentialButton.getSelection() is false, the postal
	 * attributes are attached, the flag becomes false and the values load; the second event then
	 * compares false with false and returns.
	 */
	private void reload() {
		if (isResidential == residentialButton.getSelection()){
			return;
		}
		
		if (residentialButton.getSelection()){
			attachResidential();
			isResidential = true;
		} else if (postalButton.getSelection()){
			attachPostal();
			isResidential = false;
		}
		
		loadFromAttr();
	} //reload
	
	public void dispose(){
		super.dispose();
	} //dispose
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/*======================================================================*
	 * Data handling
	 *======================================================================*/
	public void attachDatasetAttributes(DO_Dataset dataset) {
		// Resolves both attribute sets up front, so a later radio switch only rebinds and needs no
		// new lookup.
		daishoDataset = dataset;
		
		RES_ADDRESS = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ADDRESS);
		RES_CITY = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_CITY);
		RES_ZIP_CODE = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ZIP_CODE);
		RES_STATE = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_STATE);
		RES_COUNTRY = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY);
		
		POS_ADDRESS = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ADDRESS);
		POS_CITY = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_CITY);
		POS_ZIP_CODE = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ZIP_CODE);
		POS_STATE = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_STATE);
		POS_COUNTRY = daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY);
		
		// The binding follows the radio selection at call time; isResidential is not changed here.
		if (residentialButton.getSelection()){
			attachResidential();
		}else{
			attachPostal();
		}		
		loadFromAttr();
		
	} //attachDatasetAttributes

	private void attachResidential(){
		// Cleared first, so an attach that fails partway leaves no widget in the list.
		lstDaishoGUIElements.clear();
		try {
			addressText.attachAttribute(RES_ADDRESS);
			cityText.attachAttribute(RES_CITY);
			zipCodeText.attachAttribute(RES_ZIP_CODE);
			stateText.attachAttribute(RES_STATE);
			countryList.attachAttribute(RES_COUNTRY);
			lstDaishoGUIElements.add(addressText);
			lstDaishoGUIElements.add(cityText);
			lstDaishoGUIElements.add(zipCodeText);
			lstDaishoGUIElements.add(stateText);
			lstDaishoGUIElements.add(countryList);
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	} //attachResidential
	
	private void attachPostal(){
		lstDaishoGUIElements.clear();
		try {
			addressText.attachAttribute(POS_ADDRESS);
			cityText.attachAttribute(POS_CITY);
			zipCodeText.attachAttribute(POS_ZIP_CODE);
			stateText.attachAttribute(POS_STATE);
			countryList.attachAttribute(POS_COUNTRY);
			lstDaishoGUIElements.add(addressText);
			lstDaishoGUIElements.add(cityText);
			lstDaishoGUIElements.add(zipCodeText);
			lstDaishoGUIElements.add(stateText);
			lstDaishoGUIElements.add(countryList);
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
	} //attachPostal

	public void loadFromAttr() {
		// Does nothing until a dataset has been attached.
		if (daishoDataset != null){
			for (IDaishoWidget widget : lstDaishoGUIElements){
				widget.loadFromAttr();
			} //for all
		} else{
			return;
		}
	} //loadFromAttr

	/**
	 * Rebinds to the dataset reported by the notifier and reloads all five fields.
	 */
	@Override
	public void datasetChanged(DO_Dataset dataset) {
		attachDatasetAttributes(dataset);
	}

} //class
