package com.miberex.daisho.contacts.detailView;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.gui_core.widgets.ClickableIcon;
import com.miberex.daisho.gui_core.widgets.DW_Combo_RelatedList;
import com.miberex.daisho.gui_core.widgets.DW_Detail;
import com.miberex.daisho.gui_core.widgets.DW_RadioButton;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;
import com.miberex.daisho.gui_core.widgets.composite.DW_DatasetSelection;
import com.miberex.daisho.gui_core.widgets.shell.NoTrimAutoCloseShell;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooser for one of a contact's datasets, filtered to business or private by a radio pair. It
 * remembers the last choice per category so toggling back restores it, and tells registered
 * listeners whenever the combo selection changes.
 */
public class DW_ContactDataSet extends Composite implements IDaishoWidget, IObjectTypeListener {
	
	private DA_RelatedList daishoAttr;
	private DO_Contact daishoContact;
	private DO_Dataset selectedBusinessDataset;
	private DO_Dataset selectedPrivateDataset;
	
	private DW_RadioButton businessButton;
	private DW_RadioButton privateButton;
	private DW_Combo_RelatedList datasetCombo;
	private ClickableIcon addDatasetButton;

	
	public DW_ContactDataSet(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Dispose, event -> {
			if (daishoContact != null){
				daishoContact.removeDepObjectTypeListener(this);
			}
		});
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		businessButton = new DW_RadioButton(this, SWT.RADIO);
		// Business is the default category; loadFromAttr() and the edit icon read this button to
		// decide which list to show.
		businessButton.setSelection(true); //will be the default
		businessButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		businessButton.setText(Messages.getString("DW_ContactDataSet.0")); //$NON-NLS-1$
		businessButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				populateCombo(true);
			}
		});
		privateButton = new DW_RadioButton(this, SWT.RADIO);
		privateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		privateButton.setText(Messages.getString("DW_ContactDataSet.1")); //$NON-NLS-1$
		privateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				populateCombo(false);
			}
		});
		datasetCombo = new DW_Combo_RelatedList(this, SWT.READ_ONLY);
		datasetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Every combo selection change, including the ones made programmatically by
		// populateCombo(), is passed on to dataset listeners.
		datasetCombo.getViewer().addSelectionChangedListener(new DatasetChangeListener());
		addDatasetButton = new ClickableIcon(this, 0);
		addDatasetButton.setImage(DW_Detail.EDIT_ICON);
		addDatasetButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addDatasetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDatasetModificationShell();
				// Runs after the blocking shell closes, so the combo reflects datasets added or
				// removed there.
				populateCombo(businessButton.getSelection());
			}
		});
		
	} //Constructor
	
	/**
	 * Accepts only a related list attribute. The combo shows each dataset by its NAME attribute.
	 * The contact listener moves from the previous contact to the new one so only the attached
	 * contact triggers reloads.
	 */
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType
	{
		if(attr.getE_Type() != E_DA_AttrType.RELATED_LIST)
		{
			throw new Err_InvalidAttrType(attr.get());
		}
		else
		{
			daishoAttr = (DA_RelatedList) attr;
			datasetCombo.attachAttribute(daishoAttr);
			datasetCombo.setAttrTypeToDisplay(DO_Dataset_Type.getInstance().getAttrType(
					DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID() ));
			if (daishoContact != null){
				daishoContact.removeDepObjectTypeListener(this);
			}
			daishoContact = (DO_Contact) daishoAttr.getDO_DaishoObject();
			daishoContact.addDepObjectTypeListener(this);
			
			// Resets the remembered choices to the contact's defaults; earlier choices from
			// another contact are dropped, as is the combo's choice, which is still the old contact's.
			selectedBusinessDataset = daishoContact.getDefaultBusinessDataset();
			selectedPrivateDataset = daishoContact.getDefaultPrivateDataset();
			datasetCombo.setSelection((DO_Dataset) null);
		}
	} //attachAttribute
	
	@Override
	public void loadFromAttr() {
		populateCombo(businessButton.getSelection());
	} //loadFromAttr

	@Override
	public void storeInAttr() {
		// does nothing in this case...
	}
	
	/**
	 * Remembers the current combo choice under its own category before switching or reloading: for
	 * example, moving to business saves a private selection, and a reload of the business list keeps
	 * the business selection. The list is then replaced, and the remembered
	 * item is kept if it is still present, otherwise the first item is used. If the list is empty,
	 * the remembered item, possibly null, is passed on as is.
	 */
	private void populateCombo(boolean business){
		
		//Store the current selection to enable switching back and forth
		DO_Dataset selection = (DO_Dataset) datasetCombo.getSelectedObj();
		if (selection != null){
			if ( selection.isPrivate() ) {
				selectedPrivateDataset = selection;
			} else if ( selection.isBusiness() ){	
				selectedBusinessDataset = selection;
			}
		}
		
		List<DO_Dataset> lstSelectableItems;
		
		if(business){
			selection = selectedBusinessDataset;
			lstSelectableItems = daishoContact.getBusinessDatasets();
		}else{
			selection = selectedPrivateDataset;
			lstSelectableItems = daishoContact.getPrivateDatasets();
		}
		//Set the selection to the first item in the related list, if it was not found previously.
		if(!lstSelectableItems.contains(selection)){ //Either an empty dataset or the content of the related list has changed.
			if (!lstSelectableItems.isEmpty()){ //The related list is not empty
				selection = lstSelectableItems.get(0); //A new default value has been set.
			}
		}
		//Always reset its content
		datasetCombo.setObjList(lstSelectableItems);
		datasetCombo.setSelection(selection);
		
	} //populateCombo
	
	private void showDatasetModificationShell(){
		// The shell's input is the combo's current list, so the editor works on the same category
		// the user is viewing.
		NoTrimAutoCloseShell shell = new NoTrimAutoCloseShell (getShell(), SWT.NONE);
		shell.setLayout(new FillLayout());
		DW_DatasetSelection selector = new DW_DatasetSelection(shell, SWT.BORDER);
		
		selector.setContact(daishoContact);
		selector.setInput(datasetCombo.getViewer().getInput());
		selector.setBusiness(businessButton.getSelection());

		//set the position
		shell.setLocation(toDisplay(datasetCombo.getLocation()));
		shell.pack();
		shell.setSize(this.getSize().x, shell.getSize().y);
		// With blocking open, the call returns only after the shell closes, so the reload below
		// sees the edits.
		shell.setBlockOnOpen(true);
		shell.open();
		
		loadFromAttr();
	} //showDatasetModificationShell

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/*======================================================================*
	 * IObjectTypeListener interface
	 *======================================================================*/
	@Override
	public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		
	}
	@Override
	public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
		
	}
	@Override
	public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
		
	}
	/**
	 * Every post-store change to the contact's dependent objects triggers a full combo reload; the
	 * id and object lists are ignored.
	 */
	@Override
	public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
		postStore_bulkModified(null);
	}
	@Override
	public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
		postStore_bulkModified(null);
	}
	@Override
	public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
		postStore_bulkModified(null);
	}
	@Override
	public void postStore_bulkModified(Long id) {
		loadFromAttr();
	}

	/*======================================================================*
	 * Dataset Listener Handling
	 *======================================================================*/
	private final HashSet<IDatasetChangedListener> listeners = new HashSet<IDatasetChangedListener>();
	
	public void addDatasetChangedListener(IDatasetChangedListener listener){
		listeners.add(listener);
	} //addDatasetChangedListener
	
	public void removeDatasetChangedListener(IDatasetChangedListener listener){
		listeners.remove(listener);
	} //removeDatasetChangedListener
	
	/**
	 * HashSet iteration order is unspecified, so listeners must not depend on one another's order;
	 * adding the same listener twice registers it once.
	 */
	private void notifyDatasetChangedListeners(DO_Dataset dataset){
		Iterator<IDatasetChangedListener> itr = listeners.iterator();
		while (itr.hasNext()) {
			IDatasetChangedListener listener = itr.next();
			listener.datasetChanged(dataset);
		}
	}
	
	private class DatasetChangeListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			// Empty selections are not passed on, so listeners keep their last dataset when the
			// combo is cleared.
			if (!selection.isEmpty()){
				DO_Dataset dataset = (DO_Dataset) selection.getFirstElement();
				notifyDatasetChangedListeners(dataset);
			}
		}
	} //DatasetChangeListener
	
} //Class
