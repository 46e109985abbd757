package com.miberex.daisho.contacts.detailView;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

import com.miberex.daisho.contacts.gui.CompCalendarOrientedAccessControl;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;
import com.miberex.daisho.gui_core.widgets.DW_ContactName;
import com.miberex.daisho.gui_core.widgets.IDatasetChangedListener;
import com.miberex.daisho.skype.widgets.AdditionalDetailsComposite;
import com.miberex.tools.DB.DaishoDB_Exception;

/**
 * The contact detail view: shows and edits the contact selected under Id.CONTACT (name, chosen
 * dataset with its address, CRM data, access control). Selecting another contact first saves unsaved
 * edits of the shown one (asking first unless auto-save is set in the contact preferences).
 */
public class DetailView extends HelpfulViewPart implements ISelectionChangedListener {

	public static final String ID = "com.miberex.daisho.contacts.gui.ContactDetailView"; //$NON-NLS-1$

	private final Logger log = Logger.getLogger(DetailView.class);

	ContactNameGroup nameGroup;
	private DatasetSelectionGroup datasetGroup;
	private DW_AddressDetails addressDetails;
	AdditionalDetailsComposite additionalDetails;
	private CrmComposite crmComposite;
	private CTabFolder folder;
	private Composite main;

	/**
	 * The dataset chosen in the dataset group for the shown contact; null until the chooser
	 * reports one, and reset on each contact change.
	 */
	private DO_Contact contact = null;
	private DO_Dataset dataset = null;
	/**
	 * Kept from init because createPartControl runs later and needs it to restore the name group's
	 * state.
	 */
	private IMemento memento;

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
	}

	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		main = new Composite(scrolled, SWT.NONE);
		main.setLayout(new GridLayout());
		scrolled.setContent(main);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		nameGroup = new ContactNameGroup(main, SWT.NONE);
		nameGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		folder = new CTabFolder(main, SWT.BORDER);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// first tab: dataset chooser with position/department, the dataset's numbers, e-mail addresses,
		// websites and Skype id, and its address
		CTabItem detailsItem = new CTabItem(folder, SWT.NONE);
		detailsItem.setText(Messages.getString("DetailView.0")); //$NON-NLS-1$
		Composite details = new Composite(folder, SWT.NONE);
		details.setLayout(new GridLayout());
		datasetGroup = new DatasetSelectionGroup(details, SWT.NONE);
		datasetGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		additionalDetails = new AdditionalDetailsComposite(details, SWT.NONE, true);
		additionalDetails.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addressDetails = new DW_AddressDetails(details, SWT.NONE, true);
		addressDetails.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailsItem.setControl(details);

		CTabItem crmItem = new CTabItem(folder, SWT.NONE);
		crmItem.setText(Messages.getString("DetailView.1")); //$NON-NLS-1$
		crmComposite = new CrmComposite(folder, SWT.NONE);
		crmItem.setControl(crmComposite);

		CTabItem accessItem = new CTabItem(folder, SWT.NONE);
		accessItem.setText(Messages.getString("DetailView.2")); //$NON-NLS-1$
		accessItem.setControl(new CompCalendarOrientedAccessControl(folder, SWT.NONE));
		folder.setSelection(detailsItem);

		// the shown dataset follows the dataset chooser
		datasetGroup.addDatasetChangedListener(nameGroup);
		datasetGroup.addDatasetChangedListener(additionalDetails);
		datasetGroup.addDatasetChangedListener(addressDetails);
		datasetGroup.addDatasetChangedListener(new IDatasetChangedListener() {
			public void datasetChanged(DO_Dataset changed) {
				dataset = changed;
			}
		});
		nameGroup.addNameChangedListener(crmComposite);
		// the caption follows the name
		nameGroup.addNameChangedListener(new DW_ContactName.IContactNameChanged() {
			public void contactNameChanged(DO_Contact named) {
				setContentDescription(named.getFullName());
			}
		});
		nameGroup.setCollapseListener(new ContactNameGroup.ICollapseListener() {
			// Hiding the folder alone would leave its space empty; excluding it from the grid
			// layout lets the name group take the view.
			public void collapse(boolean collapse) {
				folder.setVisible(!collapse);
				((GridData) folder.getLayoutData()).exclude = collapse;
				main.layout(true);
			}
		});
		if (memento != null) {
			nameGroup.restoreState(memento);
		}
		// scroll vertically only; the fields take the width of the view
		scrolled.setMinSize(200, main.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		// The workbench sees the shared contact selection rather than a selection of this view's
		// own.
		getSite().setSelectionProvider(getSelectionProvider());
		SelectionService.getInstance().addSelectionChangedListener(Id.CONTACT, this);
		// Shows the contact that was already selected before the view opened, since no change
		// event will come for it.
		showSelection(SelectionService.getInstance().getSelection(Id.CONTACT));
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		if (nameGroup != null && !nameGroup.isDisposed()) {
			nameGroup.saveState(memento);
		}
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.CONTACT_DETAIL;
	}

	/**
	 * The provider the view shows: the shared contact selection. Setting a contact on it shows
	 * that contact here (and selects it in the other contact views).
	 */
	public ISelectionProvider getSelectionProvider() {
		return SelectionService.getInstance().getSelectionProvider(Id.CONTACT);
	}

	public boolean isDisposed() {
		return main == null || main.isDisposed();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// Events that arrive after the controls are gone are ignored.
		if (!isDisposed()) {
			showSelection(event.getSelection());
		}
	}

	private void showSelection(Object selection) {
		// Only a first element that is a contact is shown; any other selection leaves the shown
		// contact unchanged.
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof DO_Contact) {
				setContact((DO_Contact) element);
			}
		}
	}

	/**
	 * Shows the given contact; unsaved edits of the contact shown so far are offered for saving.
	 */
	private void setContact(DO_Contact newContact) {
		// An identity check: selecting the same object again neither prompts nor reloads.
		if (newContact == contact) {
			return;
		}
		// unsaved edits are stored without asking when the contact preferences say so
		if (contact != null && isModified()
				&& (ContactsPreferenceStore.getInstance().isAutoSave()
						|| MessageDialog.openQuestion(getSite().getShell(), Messages.getString("DetailView.3"), //$NON-NLS-1$
								Messages.getString("DetailView.4")))) { //$NON-NLS-1$
			// If the user answers No or the store fails, the switch still happens and the edits
			// are not stored.
			store();
		}
		contact = newContact;
		// Cleared so that a dataset of the previous contact is never stored with the new one.
		dataset = null;
		nameGroup.attachAttributes(contact);
		nameGroup.setDatabaseOwner(DH_Database_Owner_Handler.getInstance().getDBOwner().getContact());
		datasetGroup.attachAttributes(contact);
		crmComposite.attachAttributes(contact);
		nameGroup.focusOnText();
	}

	private boolean isModified() {
		// A dataset that was never chosen in the chooser is not checked for changes.
		return contact.isModified() || (dataset != null && dataset.isModified());
	}

	/**
	 * Stores the shown contact with its edited dataset and tells the contact views about it, after
	 * the store's notifications (queued on the UI thread) so the list already holds a new contact,
	 * unless another contact is shown by then.
	 */
	public void saveCurrentContact() {
		if (contact != null && store()) {
			final DO_Contact stored = contact;
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (stored == contact)
						SelectionService.getInstance().setSelection(Id.CONTACT, new StructuredSelection(stored));
				}
			});
		}
	}

	/**
	 * The chosen dataset is added to the contact, so one store writes both. On failure it logs,
	 * shows the error and returns false.
	 */
	private boolean store() {
		try {
			if (dataset != null) {
				contact.addForStoring(dataset, null);
			}
			DH_Contact_Handler.getInstance().store(contact, null);
			return true;
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			MessageDialog.openError(getSite().getShell(), Messages.getString("DetailView.3"), e.getMessage()); //$NON-NLS-1$
			return false;
		}
	}

	@Override
	public void setFocus() {
		nameGroup.setFocus();
	}

	@Override
	public void dispose() {
		// Removed from the service before the part is disposed, so no later contact selection
		// reaches this view.
		SelectionService.getInstance().removeSelectionChangedListener(Id.CONTACT, this);
		super.dispose();
	}
}
