/*
 * Edits one address of a dataset, residential or postal, through child widgets that are each bound
 * to a single dataset attribute. A pair of radio buttons picks the attribute set.
 * attachResidential or attachPostal rebuilds lstDaishoGUIElements with the five bound children,
 * and loadFromAttr and storeInAttr pass each call on to that list. Switching the radio, or calling
 * setDataset, first stores the children's values into the attributes they are bound to now, then
 * rebinds, then loads, so pending edits reach the old attributes before the set is swapped. After
 * attachAttribute the widget also listens for dataset changes and reloads its children on each
 * one.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Implements IDaishoWidget so a parent can bind, load and store it like a single field. As
 * IObjectTypeListener it is registered on the current dataset only by attachAttribute.
 */
public class DW_AddressDetails extends Composite implements IDaishoWidget,
IObjectTypeListener
{
	
	private DW_Combo_CT						countryList;
	private DW_NewPaste_EntryText			stateText;
	private DW_NewPaste_EntryText			zipCodeText;
	private DW_NewPaste_EntryText			cityText;
	private CLabel						addressLabel;
	private CLabel						cityLabel;
	private CLabel						zipCodeLabel;
	private CLabel						stateLabel;
	private CLabel						countryLabel;
	/**
	 * Multi-line address child, bound to RES_ADDRESS or POS_ADDRESS depending on the selected
	 * radio.
	 */
	private DW_ContactCompanyAddress		w_ContactCompanyAddress;
	private Button						postalButton;
	private Button						residentialButton;
	
	/**
	 * Dataset whose RES_* or POS_* attributes the children are bound to; it is null until
	 * setDataset or attachAttribute runs, and loadFromAttr does nothing while it is null.
	 */
	private DO_Dataset 					daishoDataset;
	
	/**
	 * Children bound to the current attribute set, in the order they are loaded and stored. Each
	 * attach replaces it with a new list, and it is null before the first attach, which
	 * storeInAttr checks for.
	 */
	private List<IDaishoWidget>			lstDaishoGUIElements;

	public DW_AddressDetails(Composite parent, int style)
	{
		super(parent, style);
		// Stop listening to the current dataset; a dispose through the parent never calls dispose().
		addListener(SWT.Dispose, event -> {
			if (daishoDataset != null)
			{
				daishoDataset.removeDepObjectTypeListener(this);
			}
		});
		setLayout(new FormLayout());
		setLocation(10, 31);
		
		Group addressDetailsGroup = new Group(this, SWT.NONE);
		addressDetailsGroup.setText(Messages.getString("DW_AddressDetails.0")); //$NON-NLS-1$
		FormData fd_addressDetailsGroup = new FormData();
		fd_addressDetailsGroup.bottom = new FormAttachment(100, 0);
		fd_addressDetailsGroup.top = new FormAttachment(0, 0);
		fd_addressDetailsGroup.right = new FormAttachment(100, 0);
		fd_addressDetailsGroup.left = new FormAttachment(0, 0);
		addressDetailsGroup.setLayoutData(fd_addressDetailsGroup);
		addressDetailsGroup.setLayout(new FormLayout());
		
		residentialButton = new Button(addressDetailsGroup, SWT.RADIO);
		residentialButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e) 
				{
					// Store first so the user's edits reach the attributes the children are bound
					// to now, before attachResidential rebinds them to the RES_* attributes;
					// loading after the rebind shows the residential values.
					storeInAttr();
					attachResidential();
					loadFromAttr();
				}
			}
		);
		FormData residentialButtonData = new FormData();
		residentialButton.setLayoutData(residentialButtonData);
		residentialButton.setSelection(true);
		residentialButton.setText(Messages.getString("DW_AddressDetails.1")); //$NON-NLS-1$
		
		postalButton = new Button(addressDetailsGroup, SWT.RADIO);
		// The residential top follows the postal top and the postal top follows the residential
		// top, so the two radios share one row, with postal placed 4 px to the right of
		// residential.
		residentialButtonData.top = new FormAttachment(postalButton, 0, SWT.TOP);
		postalButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e) 
				{
					// Same store, rebind, load order as the residential handler, here switching
					// the children to the POS_* attributes.
					storeInAttr();
					attachPostal();
					loadFromAttr();
				}
			}
		);
		FormData postalButtonData = new FormData();
		postalButtonData.top = new FormAttachment(residentialButton, 0, SWT.TOP);
		postalButtonData.left = new FormAttachment(residentialButton, 4, SWT.RIGHT);
		postalButton.setLayoutData(postalButtonData);
		postalButton.setText(Messages.getString("DW_AddressDetails.2")); //$NON-NLS-1$
		
		w_ContactCompanyAddress = new DW_ContactCompanyAddress(addressDetailsGroup, SWT.NONE);
		// The residential radio's left edge lines up with the address widget, which starts 80 px
		// from the group's left, so the radio row sits over the field column.
		residentialButtonData.left = new FormAttachment(w_ContactCompanyAddress, 0, SWT.LEFT);
		FormData contactAddressData = new FormData();
		contactAddressData.left = new FormAttachment(0, 80);
		contactAddressData.right = new FormAttachment(100, -5);
		w_ContactCompanyAddress.setLayoutData(contactAddressData);
		
		addressLabel = new CLabel(addressDetailsGroup, SWT.NONE);
		// The address widget's top tracks the address label's top, so its first line sits beside
		// the label.
		contactAddressData.top = new FormAttachment(addressLabel, 0, SWT.TOP);
		FormData addressLabelData = new FormData();
		// Labels span 5 to 73 px from the group's left and are right-aligned, while fields start
		// at 80 px, leaving a gap between label text and field. Each later label takes its right
		// edge from the label above it.
		addressLabelData.right = new FormAttachment(0, 73);
		addressLabelData.left = new FormAttachment(0, 5);
		addressLabelData.top = new FormAttachment(residentialButton, 5, SWT.BOTTOM);
		addressLabel.setLayoutData(addressLabelData);
		addressLabel.setAlignment(SWT.RIGHT);
		addressLabel.setText(Messages.getString("DW_AddressDetails.3")); //$NON-NLS-1$
		
		cityLabel = new CLabel(addressDetailsGroup, SWT.NONE);
		FormData cityLabelData = new FormData();
		// With a control attachment, SWT.DEFAULT uses the adjacent (bottom) edge, the same as
		// SWT.BOTTOM, so each label sits 5 px below the one above.
		cityLabelData.top = new FormAttachment(addressLabel, 5, SWT.DEFAULT);
		cityLabelData.right = new FormAttachment(addressLabel, 0, SWT.RIGHT);
		cityLabelData.left = new FormAttachment(0, 5);
		cityLabel.setLayoutData(cityLabelData);
		cityLabel.setAlignment(SWT.RIGHT);
		cityLabel.setText(Messages.getString("DW_AddressDetails.4")); //$NON-NLS-1$
		
		cityText = new DW_NewPaste_EntryText(addressDetailsGroup, SWT.NONE, SWT.BORDER);
		FormData cityTextData = new FormData();
		cityTextData.left = new FormAttachment(w_ContactCompanyAddress, 0, SWT.LEFT);
		// The city field hangs below the address label, the same anchor as the city label, so the
		// field and its label start at the same height.
		cityTextData.top = new FormAttachment(addressLabel, 5, SWT.BOTTOM);
		cityTextData.right = new FormAttachment(100, -5);
		cityText.setLayoutData(cityTextData);
		
		zipCodeText = new DW_NewPaste_EntryText(addressDetailsGroup, SWT.NONE, SWT.BORDER);
		FormData zipCodeTextData = new FormData();
		zipCodeTextData.left = new FormAttachment(cityText, 0, SWT.LEFT);
		zipCodeTextData.top = new FormAttachment(cityText, 5, SWT.DEFAULT);
		zipCodeTextData.right = new FormAttachment(100, -5);
		zipCodeText.setLayoutData(zipCodeTextData);
		
		zipCodeLabel = new CLabel(addressDetailsGroup, SWT.NONE);
		FormData zipCodeLabelData = new FormData();
		zipCodeLabelData.top = new FormAttachment(cityLabel, 5, SWT.DEFAULT);
		zipCodeLabelData.right = new FormAttachment(cityLabel, 0, SWT.RIGHT);
		zipCodeLabelData.left = new FormAttachment(0, 5);
		zipCodeLabel.setLayoutData(zipCodeLabelData);
		zipCodeLabel.setAlignment(SWT.RIGHT);
		zipCodeLabel.setText(Messages.getString("DW_AddressDetails.5")); //$NON-NLS-1$
		
		stateLabel = new CLabel(addressDetailsGroup, SWT.NONE);
		FormData stateLabelData = new FormData();
		stateLabelData.top = new FormAttachment(zipCodeLabel, 5, SWT.DEFAULT);
		stateLabelData.right = new FormAttachment(zipCodeLabel, 0, SWT.RIGHT);
		stateLabelData.left = new FormAttachment(0, 5);
		stateLabel.setLayoutData(stateLabelData);
		stateLabel.setAlignment(SWT.RIGHT);
		stateLabel.setText(Messages.getString("DW_AddressDetails.6")); //$NON-NLS-1$
		
		stateText = new DW_NewPaste_EntryText(addressDetailsGroup, SWT.NONE, SWT.BORDER);
		FormData stateTextData = new FormData();
		stateTextData.left = new FormAttachment(zipCodeText, 0, SWT.LEFT);
		stateTextData.top = new FormAttachment(zipCodeText, 5, SWT.DEFAULT);
		stateTextData.right = new FormAttachment(100, -5);
		stateText.setLayoutData(stateTextData);
		
		countryList = new DW_Combo_CT(addressDetailsGroup, SWT.BORDER);
		FormData countryListData = new FormData();
		countryListData.left = new FormAttachment(stateText, 0, SWT.LEFT);
		countryListData.top = new FormAttachment(stateText, 5, SWT.BOTTOM);
		countryListData.right = new FormAttachment(100, -5);
		// The combo is the only child attached to the group's bottom, 5 px above it, so it takes
		// up any height left below the state field.
		countryListData.bottom = new FormAttachment(100, -5);
		countryList.setLayoutData(countryListData);
		
		countryLabel = new CLabel(addressDetailsGroup, SWT.NONE);
		FormData countryLabelData = new FormData();
		countryLabelData.top = new FormAttachment(stateLabel, 5, SWT.DEFAULT);
		countryLabelData.right = new FormAttachment(stateLabel, 0, SWT.RIGHT);
		countryLabelData.left = new FormAttachment(0, 5);
		countryLabel.setLayoutData(countryLabelData);
		countryLabel.setAlignment(SWT.RIGHT);
		countryLabel.setText(Messages.getString("DW_AddressDetails.7")); //$NON-NLS-1$
		// Tab order runs radios, address, city, zip, state, country; the labels are not in the
		// list, so focus skips them.
		addressDetailsGroup.setTabList(new Control[] {residentialButton, postalButton, w_ContactCompanyAddress, cityText, zipCodeText, stateText, countryList});

	}
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose()
	{
		/*
		 * No extra cleanup.
		 */
		super.dispose();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {}

	/**
	 * Sets the daisho dataset for the widget.  Widget will initialize attaching using two-way binding
	 * of all GUI elements corresponding to all declared dataset fields.
	 * @param dataset DO_Dataset whose fields are bound to all child elements
	 */
	public void setDataset(DO_Dataset dataset)
	{
		/*
		 * First store all existing information into attributes.
		 */
		storeInAttr();
		
		/*
		 * Store the dataset and reattach.
		 */
		this.daishoDataset = dataset;
		// Residential is selected at construction. If neither radio were selected, no branch would
		// run and loadFromAttr would reuse the children still bound to the previous dataset.
		// Unlike attachAttribute, this path neither adds nor removes the object-type listener.
		if (residentialButton.getSelection())
		{
			attachResidential();
		}
		else if (postalButton.getSelection())
		{
			attachPostal();
		}
		
		/*
		 * Then load the values into the attached GUI elements.
		 */
		loadFromAttr();
	}

	/**
	 * Accepts only a RELATED_LIST attribute owned by a DO_Contact, and binds to that contact's
	 * default business dataset rather than to the attribute itself. Both rejections throw
	 * Err_InvalidAttrType with the attribute's type name. It calls neither storeInAttr nor
	 * loadFromAttr, so edits are not written to the old attributes here and loading is left to the
	 * caller.
	 */
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType
	{
		if (attr.getE_Type() != E_DA_AttrType.RELATED_LIST)
		{
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		else if (!(attr.getDO_DaishoObject() instanceof DO_Contact))
		{
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}
		DO_Dataset newDaishoDataset = ((DO_Contact)attr.getDO_DaishoObject()).getDefaultBusinessDataset();
		
		// Remove current Daisho Dataset from being a loaded object type change listener
		if (daishoDataset != null)
		{
			// Moving the listener from the old dataset to the new one keeps a single registration;
			// without the removal the old dataset would keep calling back into this widget.
			daishoDataset.removeDepObjectTypeListener(this);
		}
		daishoDataset = newDaishoDataset;
		
		if (residentialButton.getSelection())
		{
			attachResidential();
		}
		else if (postalButton.getSelection())
		{
			attachPostal();
		}
		// Registered after the children are rebound, so change callbacks reload through the new
		// list.
		daishoDataset.addDepObjectTypeListener(this);
	}
	
	private void attachResidential()
	{
		// A fresh list each time drops the set being replaced; capacity 5 matches the five
		// children added below.
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(5);
		
		try 
		{
			w_ContactCompanyAddress.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ADDRESS));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			// A rejected attribute is only printed. The child is still added to the list, so later
			// load and store calls still reach it.
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(w_ContactCompanyAddress);
		try 
		{
			cityText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_CITY));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(cityText);
		try 
		{
			zipCodeText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_ZIP_CODE));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(zipCodeText);
		try 
		{
			stateText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_STATE));
		}
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(stateText);
		try 
		{
			countryList.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.RES_COUNTRY));
		}
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(countryList);
	}
	
	private void attachPostal()
	{
		// Same five children in the same order as attachResidential, bound to the POS_* attributes
		// instead.
		lstDaishoGUIElements = new ArrayList<IDaishoWidget>(5);
		
		try 
		{
			w_ContactCompanyAddress.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ADDRESS));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(w_ContactCompanyAddress);
		try 
		{
			cityText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_CITY));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(cityText);
		try 
		{
			zipCodeText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_ZIP_CODE));
		} 
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(zipCodeText);
		try 
		{
			stateText.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_STATE));
		}
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(stateText);
		try 
		{
			countryList.attachAttribute(daishoDataset.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.POS_COUNTRY));
		}
		catch (Err_InvalidAttrType ex) 
		{
			ex.printStackTrace();
		}
		lstDaishoGUIElements.add(countryList);
	}

	@Override
	public void loadFromAttr()
	{
		if (daishoDataset != null)
		{
			// Each child loads its own bound attribute in list order: address, city, zip, state,
			// country.
			Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
			while (it.hasNext())
			{
				IDaishoWidget widget = it.next();
				widget.loadFromAttr();
			}
		}
	}

	@Override
	public void storeInAttr()
	{
		// Nothing attached yet, so nothing to store
		if (lstDaishoGUIElements == null)
		{
			return;
		}
		// Each child writes its value back to its currently bound attribute. Callers run this
		// before any rebinding so values land in the attributes the user edited.
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		while (it.hasNext())
		{
			IDaishoWidget widget = it.next();
			widget.storeInAttr();
		}
	}

	@Override
	public void created(DO_DaishoObject object)
	{
		// Exact class match, so subclasses of DO_Dataset and other object types are ignored. A
		// matching event reloads all five children, not only the field that changed.
		if (object.getClass() == DO_Dataset.class)
		{
			loadFromAttr();
		}
	}

	@Override
	public void deleted(DO_DaishoObject object)
	{
		// Same exact-class filter as created; a deleted dataset also triggers a full reload.
		if (object.getClass() == DO_Dataset.class)
		{
			loadFromAttr();
		}
	}

	@Override
	public void updated(DO_DaishoObject object)
	{
		// Same exact-class filter; each update reloads every bound child from its attribute.
		if (object.getClass() == DO_Dataset.class)
		{
			loadFromAttr();
		}
	}

	/**
	 * Bulk changes trigger no reload here.
	 */
	@Override
	public void bulkModified() {}
}
