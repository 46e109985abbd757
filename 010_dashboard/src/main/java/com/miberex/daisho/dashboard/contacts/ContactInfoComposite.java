/*
 * Edits one contact: a read-only combo lists the contact's datasets, and the name, company and two
 * tab pages bind to the contact and the dataset chosen there. Control runs from setContact to the
 * combo selection to selectionChanged to attachAttributes, so choosing a contact or a dataset
 * rebinds the widgets. Before switching to a different contact, widget values are copied into the
 * attributes and, if the contact is flagged modified, the user is asked whether to save. Saving
 * stores the contact with the supplied type listener, may prompt for groups, notifies the group
 * handler and publishes the contact as the current selection.
 */
package com.miberex.daisho.dashboard.contacts;

import com.miberex.daisho.contacts.detailView.DW_AddressDetails;
import com.miberex.daisho.contacts.gui.ModifyContactGroupsDialog;
import com.miberex.daisho.core.business.obj.DH_ContactGroup_Handler;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactGroup;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset_Type;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.widgets.DW_ContactName;
import com.miberex.daisho.gui_core.widgets.DW_Text;
import com.miberex.daisho.skype.widgets.AdditionalDetailsComposite;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ContactInfoComposite extends Composite implements ISelectionChangedListener
{

	private DW_Text													company;
	private DW_ContactName											name;
	private AdditionalDetailsComposite								additionalDetails;
	private DW_AddressDetails										addressDetails;
	/**
	 * Lists the current contact's datasets; this composite listens to it, so each dataset choice
	 * arrives in selectionChanged.
	 */
	private final ComboViewer										comboViewer;
	/**
	 * Handed to DH_Contact_Handler.store on every save.
	 */
	private final IObjectTypeListener								typeListener;

	/**
	 * The contact and dataset currently bound to the widgets; both must be non-null before storing
	 * or saving does anything.
	 */
	private DO_Contact												contact			= null;
	private DO_Dataset												dataset			= null;

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	private class DatasetLabelProvider extends LabelProvider
	{

		@Override
		public String getText(Object element)
		{
			if (element instanceof DO_Dataset)
			{
				DO_Dataset dataset = (DO_Dataset) element;
				return dataset.getDatasetName();
			}
			return null;
		}
	}

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public ContactInfoComposite(Composite parent, int style, IObjectTypeListener aTypeListener)
	{
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		// dataset combo viewer
		comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new DatasetLabelProvider());
		comboViewer.addSelectionChangedListener(this);
		comboViewer.getCombo().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Composite container = new Composite(this, SWT.NONE);
		GridLayout grid = new GridLayout();
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		container.setLayout(grid);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// TOP AREA - contact name
		createNameDetailArea(container);

		// TAB FOLDER
		CTabFolder folder = new CTabFolder(container, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		CTabItem item1 = new CTabItem(folder, SWT.NONE);
		createContactDetailArea(folder, item1);

		CTabItem item2 = new CTabItem(folder, SWT.NONE);
		createAddressDetailArea(folder, item2);

		folder.setSelection(item1);

		this.typeListener = aTypeListener;
	}

	private void createNameDetailArea(Composite parent)
	{
		Group general = new Group(parent, SWT.NONE);
		general.setText(Messages.getString("ContactInfoComposite.17")); //$NON-NLS-1$
		general.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		GridLayout generalLayout = new GridLayout();
		generalLayout.numColumns = 2;
		general.setLayout(generalLayout);
		// titleLabel
		Label nameLabel = new Label(general, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		nameLabel.setDragDetect(false);
		nameLabel.setText(Messages.getString("ContactInfoComposite.1")); //$NON-NLS-1$
		// w_ContactName
		name = new DW_ContactName(general, SWT.NONE);
		name.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// company
		Label companyLabel = new Label(general, SWT.NONE);
		companyLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
		companyLabel.setText(Messages.getString("ContactInfoComposite.12")); //$NON-NLS-1$
		company = new DW_Text(general, SWT.BORDER);
		GridData gd_w_ContactCompany = new GridData(GridData.FILL, GridData.CENTER, true, false);
		company.setLayoutData(gd_w_ContactCompany);
	}

	private void createContactDetailArea(Composite parent, CTabItem item)
	{
		additionalDetails = new AdditionalDetailsComposite(parent, SWT.NONE, false);
		additionalDetails.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		item.setControl(additionalDetails);
		item.setText(Messages.getString("ContactInfoComposite.18")); //$NON-NLS-1$
	}

	private void createAddressDetailArea(Composite parent, CTabItem item)
	{
		addressDetails = new DW_AddressDetails(parent, SWT.NONE, false);
		addressDetails.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		item.setControl(addressDetails);
		item.setText(Messages.getString("ContactInfoComposite.19")); //$NON-NLS-1$
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		// Two selection shapes are handled: one whose first element is a contact group and whose
		// second element is itself a StructuredSelection holding the contact, and one holding a
		// dataset from the combo.
		StructuredSelection selection = (StructuredSelection) event.getSelection();

		if (!selection.isEmpty())
		{

			Object object = selection.getFirstElement();
			if (object instanceof DO_ContactGroup)
			{
				Object[] objects = selection.toArray();

				// retrieve contact
				selection = (StructuredSelection) objects[1];
				object = selection.getFirstElement();
				if (object instanceof DO_Contact)
				{
					DO_Contact contact = (DO_Contact) object;
					try
					{
						// we're here --> new contact
						DO_Contact newContact = (DO_Contact) contact.clone();
						// do not store cloned contact
						newContact.setModified(false);
						// The bound contact is a clone whose modified flag was cleared, so the
						// fresh selection does not by itself trigger the save prompt.
						setContact(newContact);
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (object instanceof DO_Dataset)
			{
				attachAttributes((DO_Dataset) object);
			}
		}
		else
		{
			// An empty selection binds a blank contact through clearContact instead of leaving the
			// old one bound.
			setContact(null);
		}

	}

	/**
	 * Returns at once if the contact equals the bound one; otherwise it offers to save the old
	 * one, binds the new contact, loads its datasets into the combo and selects its default
	 * business dataset.
	 */
	public void setContact(DO_Contact contact)
	{
		if (contact != null)
		{
			// same contact, nothing to do
			if (contact.equals(this.contact))
			{
				return;
			}
			else
			{
				if (contactModified())
				{
					doSaveContact();
				}
			}
			this.contact = contact;
			// get default dataset
			DO_Dataset defaultDataset = contact.getDefaultBusinessDataset();
			ISelection selection = new StructuredSelection(defaultDataset);
			// set input! and select dataset
			List<DO_Dataset> datasets = contact.getAllDatasets(true);
			comboViewer.setInput(datasets.toArray());
			// Setting the combo selection fires selectionChanged with the dataset, which calls
			// attachAttributes; that reads this.contact, so the assignment above must come first.
			comboViewer.setSelection(selection);
		}
		else
		{
			// remove contact (then selection is empty)
			clearContact();
		}
	}

	/**
	 * Binds a new, unmodified DO_Contact through setContact, so the save prompt for the previous
	 * contact still runs; the recursion stops after one step because the argument is non-null.
	 */
	private void clearContact()
	{
		DO_Contact contact = new DO_Contact();
		contact.setModified(false);
		setContact(contact);
	}

	/**
	 * Binds the name widget to the current contact's name attribute and the company widget and
	 * both tab pages to the given dataset, loading stored values into the widgets. It reads the
	 * contact field, so a contact must be bound first; any exception, including one from a null
	 * contact, is printed and the remaining widgets stay unbound.
	 */
	public void attachAttributes(DO_Dataset dataset)
	{
		this.dataset = dataset;

		try
		{
			// attach attributes
			name
					.attachAttribute(contact
							.getAttr(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME));
			company.attachAttribute(dataset
					.getAttr(DO_Dataset_Type.E_DaishoDatasetAttr.COMPANY));

			name.loadFromAttr();
			company.loadFromAttr();
			// attach
			additionalDetails.attachDatasetAttributes(dataset);
			addressDetails.attachDatasetAttributes(dataset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Widget values are copied into the attributes first, since saveContact itself reads nothing
	 * from the widgets.
	 */
	public void storeSaveContact()
	{
		storeInAttributes();
		saveContact();
	}

	private void saveContact()
	{
		if (contact != null && dataset != null)
		{
			// Store runs first; the group dialog, the group handler notification and publishing
			// the contact under Id.CONTACT follow only if it does not throw, as a
			// DaishoDB_Exception jumps straight to the error dialog.
			try
			{
				// save contact
				DH_Contact_Handler.getInstance().store(contact, typeListener);
				// check, if call dialog for adding contact to group (check,
				// that contact has at least one group!)
				checkContactGroups();
				// start hidden type listener and notify group
				DH_ContactGroup_Handler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
				// notify
				SelectionService.getInstance().setSelection(Id.CONTACT, new StructuredSelection(contact));
			}
			catch (DaishoDB_Exception e)
			{
				e.printStackTrace();
				MessageDialog.openError(getShell(), Messages.getString("ContactInfoComposite.15"), //$NON-NLS-1$
						e.getMessage());
			}
		}
	}

	/**
	 * Returns true only when the contact had no groups and the user confirmed the dialog with OK;
	 * cancelling, or already having groups, returns false.
	 */
	private boolean checkContactGroups()
	{
		// get groups
		List<?> objects = contact.getGroups();
		if (objects.isEmpty())
		{
			ModifyContactGroupsDialog modifyGroups = new ModifyContactGroupsDialog(getShell(), contact);
			int result = modifyGroups.open();
			if (result == Window.OK)
			{
				return true;
			}
			else
			{
				// do nothing, contact don't belong to any group - it's not a big problem
				return false;
			}
		}
		return false;
	}

	/**
	 * Stores data from GUI to appropriate attributes - it doesn't realize save,
	 * only fire events for attributes
	 */
	private void storeInAttributes()
	{
		// Only the name and company widgets are copied here; the two tab pages are not touched by
		// this method.
		if (contact != null && dataset != null)
		{
			name.storeInAttr();
			company.storeInAttr();
			contact.addForStoring(dataset, null);
		}
	}

	/**
	 * Store data from GUI to attribute and check, if contact was modified.
	 * 
	 * @return <code>true</code>, if contact was modified
	 */
	private boolean contactModified()
	{
		// Has a side effect: when a contact is bound, widget values are copied into its attributes
		// before the modified flag is read.
		if (contact == null)
		{
			return false;
		}
		storeInAttributes();
		return contact.isModified();
	}

	private void doSaveContact()
	{
		// Saves only on a yes answer; on no, setContact goes on to replace the old contact without
		// storing it.
		boolean save = MessageDialog.openQuestion(getShell(), Messages
				.getString("ContactInfoComposite.15"), //$NON-NLS-1$
				Messages.getString("ContactInfoComposite.16")); //$NON-NLS-1$
		if (save)
		{
			saveContact();
		}
	}
}
