package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.interfaces.E_Dataset_Window_Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class DW_ContactDataSet is a widget that allows the user select a data set for user and provides a popup window for an easy access to detailed information about the contact.
 */
public class DW_ContactDataSet extends Composite implements IDaishoWidget, IObjectTypeListener {

	/** Contact object related to the displayed one.*/
	private DO_Contact daishoContact ; 
	
	/** Radio button to select business information */
	private DW_RadioButton businessButton ; 
	
	/** Radio button to select private information. */
	private DW_RadioButton privateButton ;
	
	/** Combo box to show and select the existing data sets. */
	private DW_Combo_RelatedList w_Combo_RelatedList;
	
	/** Button to access the list of Emails, addresses and URLs related to the given contact. */
	private Button addDatasetButton;
	
	/** Popup showing the data set details. */
	private PopupDatasetDetails contactsDetailsList;
	
	/** List of selection adapters notified when the details popup is requested. */
	List<SelectionAdapter> popUpSelectionListeners;	
	
	/** The shell listener. */
	private ShellListener shellListener ;
	
	/** The daisho attribute. */
	private DA_RelatedList daishoAttr ;
	
	private int defIndex;
	
	/**
	 * Instantiates a new w contact data set.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public DW_ContactDataSet(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Dispose, event -> {
			if(daishoContact != null) daishoContact.removeDepObjectTypeListener(this);
		});
		setLayout(new FormLayout());
		setLocation(10, 31);
		
		popUpSelectionListeners = new ArrayList<SelectionAdapter>(); ;
		
		businessButton = new DW_RadioButton(this, SWT.RADIO);
		businessButton.setSelection(true);
		// Only the left edge is attached, so the business button keeps its preferred size at the
		// top-left of the widget.
		FormData formData = new FormData();
		formData.left = new FormAttachment(0,0);
		businessButton.setLayoutData(formData);
		businessButton.setText(Messages.getString("DW_ContactDataSet.0")); //$NON-NLS-1$
		businessButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				populateCombo() ;
			}
		});

		privateButton = new DW_RadioButton(this, SWT.RADIO);
		FormData privateData = new FormData();
		// The private button is placed 20 pixels to the right of the business button on the same
		// row.
		privateData.left = new FormAttachment(businessButton,20,SWT.DEFAULT);
		privateButton.setLayoutData(privateData);
		privateButton.setText(Messages.getString("DW_ContactDataSet.1")); //$NON-NLS-1$
		privateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				populateCombo() ;
			}});
	
		w_Combo_RelatedList = new DW_Combo_RelatedList(this, SWT.NONE);
		
		FormData comboData = new FormData();
		comboData.left = new FormAttachment(0,0);
		// The combo sits 5 pixels below the radio row; its right edge is attached once the details
		// button exists.
		comboData.top = new FormAttachment(businessButton,5, SWT.BOTTOM);

		w_Combo_RelatedList.setLayoutData(comboData);
		
		addDatasetButton = new Button(this, SWT.NONE);
		// The right attachment needs the button instance, so it is set here after the button is
		// created rather than with the other combo data.
		comboData.right = new FormAttachment(addDatasetButton,-5,SWT.DEFAULT);
		
		addDatasetButton.setText("..."); //$NON-NLS-1$
		addDatasetButton.addSelectionListener(new SelectionAdapter() {
	
			// The selection at the moment the popup opened; compared when the popup closes or
			// loses focus to decide whether the combo must be rebuilt.
			private DO_DaishoObject oldDataset;

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Notify listeners that the details popup was requested
				for (SelectionAdapter listener : popUpSelectionListeners) {
					listener.widgetSelected(e);
				}
				// If neither radio button is selected, no new popup is made and the previous one,
				// or null on the first click, is positioned and opened.
				if(isBusiness()) {
					contactsDetailsList = new PopupDatasetDetails(addDatasetButton.getDisplay(), addDatasetButton, daishoContact, E_Dataset_Window_Type.BUSINESS_DATASET, null) ;
					if(shellListener != null) contactsDetailsList.addShellDeactivatedListener(shellListener);
				} else if(isPrivate()) {
					contactsDetailsList = new PopupDatasetDetails(addDatasetButton.getDisplay(), addDatasetButton, daishoContact, E_Dataset_Window_Type.PRIVATE_DATASET, null) ;
					if(shellListener != null) contactsDetailsList.addShellDeactivatedListener(shellListener);
				}
				// The popup must exist before this call because its size is used to place it.
				Point startPoint = calcStartPointFrom(addDatasetButton) ;
				contactsDetailsList.setLocation(startPoint);
				
				oldDataset = w_Combo_RelatedList.getSelection();
				
				contactsDetailsList.addShellListener(new ShellAdapter() {

					@Override
					public void shellClosed(final ShellEvent e) {

						// An unchanged selection, also an empty one, is only reapplied; a changed one
						// reloads the list of the current type.
						if (Objects.equals(w_Combo_RelatedList.getSelection(), oldDataset)) {
							w_Combo_RelatedList.setSelection(oldDataset);
						} else {
							populateCombo();
						}
					}

					@Override
					public void shellDeactivated(final ShellEvent e) {

						if (Objects.equals(w_Combo_RelatedList.getSelection(), oldDataset)) {
							w_Combo_RelatedList.setSelection(oldDataset);
						} else {
							populateCombo();
						}
					}
				});
				contactsDetailsList.open();
			}
		});
		
		FormData buttonData = new FormData();
		buttonData.width = 20 ;
		buttonData.right = new FormAttachment(100,-5);
		buttonData.top = new FormAttachment(privateButton,5, SWT.BOTTOM);

		addDatasetButton.setLayoutData(buttonData);
		
	}


	public void dispose() {
		super.dispose();
	}
	
	@Override
	protected void checkSubclass() {
	}
	
	public void showDefaultValue() {
		// defIndex is the position of the default dataset found by the last populateCombo(), or 0
		// if none was marked default.
		w_Combo_RelatedList.select(defIndex);
	}
	

	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#attachAttribute(com.miberex.daisho.core.attributes.DA_DaishoAttr)
	 */
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only related-list attributes are accepted; anything else is rejected before any field
		// changes.
		if(attr.getE_Type() != E_DA_AttrType.RELATED_LIST) throw new Err_InvalidAttrType(attr.get());
		
		daishoAttr = (DA_RelatedList) attr ;
		
		w_Combo_RelatedList.attachAttribute(daishoAttr);
		// The combo shows each dataset by its NAME attribute.
		w_Combo_RelatedList.setAttrTypeToDisplay(DO_Dataset_Type.getInstance().getAttrType(DO_Dataset_Type.E_DaishoDatasetAttr.NAME.def.getAttrID()));
		
		// Unregisters from the previous contact first, so re-attaching never leaves this widget
		// listening to two contacts.
		if(daishoContact != null) daishoContact.removeDepObjectTypeListener(this);
		// The attribute's owning object must be a contact; any other type fails this cast.
		daishoContact = (DO_Contact)daishoAttr.getDO_DaishoObject() ;
		daishoContact.addDepObjectTypeListener(this);
		// TODO Daishoable Type - check for contact type ?? 
	}
	
	private void populateCombo() {
		
		// The index is saved before clearing so the same position is reselected, even if it now
		// holds a different dataset after switching type.
		int currSelection = w_Combo_RelatedList.getSelectionIndex() ;
		
		w_Combo_RelatedList.removeAll();
		
		List<DO_Dataset> datasets = null;
		
		// With neither radio button selected, datasets stays null and the loop below throws.
		if (isBusiness()) {
			datasets = daishoContact.getBusinessDatasets() ;
		} else if (isPrivate()) {
			datasets = daishoContact.getPrivateDatasets() ;
		}
		
		int index = 0;
		for (DO_Dataset item : datasets) {
			// Loop through all datasets and check which one is default
			if (item.getIsDefault()==true) {
				defIndex = index;
			}
			// Add item to combobox
			w_Combo_RelatedList.add(item.getDatasetName(), item);
			index++;
		}
		w_Combo_RelatedList.select(currSelection);
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#loadFromAttr()
	 */
	@Override
	public void loadFromAttr() {
		// Reset so a contact without a default dataset falls back to the first entry.
		defIndex = 0;
		populateCombo();
		showDefaultValue();
	}

	public void select(int index) {
		w_Combo_RelatedList.select(index);
	}

	/**
	 * Sets whether the dataset combo box is editable.
	 *
	 * @param editable true to make the combo box editable
	 */
	public void setEditable(boolean editable) {
		w_Combo_RelatedList.setEditable(editable);
	}


	/**
	 * Returns the dataset which is currently selected in the combo box.
	 *
	 * @return the currently selected dataset
	 */
	public DO_Dataset getSelectedDataset() {
		DO_Dataset ret = (DO_Dataset) w_Combo_RelatedList.getSelection() ;
		// With nothing selected in the combo, the contact's default dataset of the chosen type is
		// returned, which may itself be null.
		if(ret == null) {
			if(businessButton.getSelection()) {
				ret = daishoContact.getDefaultBusinessDataset() ;
			} else if(privateButton.getSelection()) {
				ret = daishoContact.getDefaultPrivateDataset() ;
			}		
		}
		return ret;
	}
	
	private Point calcStartPointFrom(Button button) {
		int x=0, y=0;
		int width = contactsDetailsList.getSize().x ;
		int height = contactsDetailsList.getSize().y ;
		Point rightUpperCorner = button.getLocation() ;
		// Shifts the point from the button's top-left to its top-right corner, in parent
		// coordinates.
		rightUpperCorner.x += button.getSize().x ;
		
		Point pt = toDisplay(rightUpperCorner.x, rightUpperCorner.y);

	    Shell shell = getShell();
	    
	    Rectangle clientArea = shell.getClientArea ();
	    // The popup's right edge is lined up with the button's right edge, clamped at the left
	    // screen edge; e.g. pt.x 300 and width 400 give x 0.
	    x = Math.max (0, pt.x - width);
	    // The right-side limit uses the shell's client area, which is in shell coordinates, while
	    // x is in display coordinates.
	    x = Math.min (x, clientArea.x + clientArea.width);    
	    // By default the popup opens just below the button.
	    y = pt.y + button.getSize().y;
	    
	    // If it would run past the bottom of the display, it is placed above the button's top
	    // instead, clamped at 0.
	    if (y + height > getDisplay().getClientArea ().height) {
	      y = Math.max (0, pt.y - height);
	    } 
	    return new Point(x,y);
	}
	
	public void addRadioSelectionListener(SelectionListener listener) {
		privateButton.addSelectionListener(listener);
		businessButton.addSelectionListener(listener);
	}

	public void addDatasetSelectionChangeListener(SelectionAdapter selectionAdapter) {
		
		w_Combo_RelatedList.addSelectionListener(selectionAdapter);
	}
	
	private boolean isBusiness() {
		return businessButton.getSelection() ;
	}
	
	private boolean isPrivate() {
		return privateButton.getSelection() ;
	}

	/**
	 * Reloads the combo box from the attribute and restores the previous selection.
	 */
	private void refresh() {
		// Saved before reloading, because loadFromAttr() rebuilds the combo and selects the
		// default.
		DO_DaishoObject selectedObject = w_Combo_RelatedList.getSelection() ;
		loadFromAttr();
		w_Combo_RelatedList.setSelection(selectedObject) ;
	}
	
	

	@Override
	public void created(DO_DaishoObject object) {
		// Only exact DO_Dataset instances trigger a reload; subclasses are ignored.
		if(object.getClass() == DO_Dataset.class) refresh() ;
	}


	@Override
	public void deleted(DO_DaishoObject object) {
		if(object.getClass() == DO_Dataset.class) refresh() ;
	}


	@Override
	public void updated(DO_DaishoObject object) {
		if(object.getClass() == DO_Dataset.class) refresh() ;
	}
	
	public void addShellDeactivatedListener(ShellListener shellListener) {
		// Only one listener is kept; a later call replaces the earlier one. It applies to popups
		// opened after this call.
		this.shellListener = shellListener ;
	}

	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.gui_core.widgets.IDaishoWidget#storeInAttr()
	 */
	@Override
	public void storeInAttr() {
		// Stores the selected dataset, or the default one of the chosen type if nothing is
		// selected.
		daishoContact.addForStoring(getSelectedDataset(), this) ;
	}

	public void addPopupRequestedListener(SelectionAdapter selectionAdapter) {
		// Duplicates are ignored so a listener is notified at most once per click.
		if (!popUpSelectionListeners.contains(selectionAdapter)) {
			popUpSelectionListeners.add(selectionAdapter);
		}
		

	}

	public void removePopupRequestedListener(SelectionAdapter selectionAdapter) {

		popUpSelectionListeners.remove(selectionAdapter);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.miberex.daisho.core.business.obj.IObjectTypeListener#bulkModified()
	 * not supported for this widget
	 */
	@Override
	public void bulkModified() {
		// not supported		
	}





}
