/*
 * Shows one contact's details, one dataset at a time, with a read-only combo of datasets above a
 * FancyDetailViewer. setContact fills the combo and selects the default business dataset. The
 * combo's selection event then reaches selectionChanged, which calls setDataset. setDataset clears
 * the viewer and rebuilds it: a Contact section with the name, a Dataset section with phone,
 * Skype, email and website values, then postal and residential address sections when they have
 * content.
 */
package com.miberex.daisho.gui_core.widgets.fancy;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.interfaces.IDatasetDetail;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ContactInfoComposite extends Composite implements ISelectionChangedListener {
	private final ComboViewer comboViewer;
	private final FancyDetailViewer viewer;
	private DO_Contact contact = null;
	
	public ContactInfoComposite(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new GridLayout());
		
		comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		comboViewer.setContentProvider(new ArrayContentProvider());
		comboViewer.setLabelProvider(new DatasetLabelProvider());
		// The composite listens to its own combo, so picking a dataset there rebuilds the detail
		// view.
		comboViewer.addSelectionChangedListener(this);
		comboViewer.getCombo().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		viewer = new FancyDetailViewer(this, SWT.NONE);
		viewer.setDetailItemBuilder(new DetailItemBuilder());
		viewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		Object object = selection.getFirstElement();
		
		// A DO_Contact replaces the shown contact; any other first element, including null from an
		// empty selection, is ignored.
		if (object instanceof DO_Contact) {
			setContact((DO_Contact) object);
		}
		else if (object instanceof DO_Dataset) {
			setDataset((DO_Dataset) object);
		}
	}
	
	/**
	 * A null contact is stored but leaves the combo and the viewer unchanged.
	 */
	public void setContact(DO_Contact contact) {
		this.contact = contact;
		if (contact != null) {
			List<DO_Dataset> datasets = contact.getAllDatasets();
			comboViewer.setInput(datasets.toArray());
			DO_Dataset defaultDataset = contact.getDefaultBusinessDataset();
			// The combo's selection change comes back through selectionChanged, which calls
			// setDataset for the default dataset.
			comboViewer.setSelection(new StructuredSelection(defaultDataset));
		}
	}
	
	public void setDataset(DO_Dataset dataset) {
		// All rows are disposed first, so every call builds from an empty grid.
		viewer.clear();
		
		if (this.contact == null) {
			return;
		}
		
		viewer.addSection("Contact", "");
		viewer.addItem("Name", contact.getFullName());
		
		// With no dataset, only the Contact section with the name remains.
		if (dataset == null) {
			return;
		}

		String company = dataset.getCompany();
		if (company != null && !company.isEmpty()) {
			viewer.addItem("Company", company);
		}
		
		List<DO_Telephone> phones = dataset.getTelephones(DO_Dataset.DatasetDetailType.PHONE);
		List<DO_Telephone> mobiles = dataset.getTelephones(DO_Dataset.DatasetDetailType.MOBILE);
		List<DO_Telephone> faxes = dataset.getTelephones(DO_Dataset.DatasetDetailType.FAX);
		List<DO_SkypeId> skypeIds = dataset.getSkypeIds();
		List<DO_Email> emails = dataset.getEmails();
		List<DO_Website> websites = dataset.getWebsites();
		
		// Opening the Dataset section depends on five lists; the website list is not part of the
		// check but is added inside it.
		if (!phones.isEmpty() || !mobiles.isEmpty() || !faxes.isEmpty() || !skypeIds.isEmpty() || !emails.isEmpty()) {
			viewer.addSpace();
			viewer.addSection("Dataset", dataset.getDatasetName());
			addDetailGroup(phones, "Tel");
			addDetailGroup(mobiles, "Mobile");
			addDetailGroup(faxes, "Fax");
			// The raw casts let these lists reach addDetailGroup, which reads each entry as an
			// IDatasetDetail.
			addDetailGroup((List) skypeIds, "Skype");
			addDetailGroup((List) emails, "Email");
			addDetailGroup((List) websites, "Website");
		}
		
		String address = dataset.getPostalAddress();
		String city = dataset.getPostalCity();
		String zip = dataset.getPostalZipcode();
		String state = dataset.getPostalState();
		String country = dataset.getPostalCountryDecode();
		String fullAddress = buildAddressDetails(address, city, zip, state, country);

		if (fullAddress != null) {
			viewer.addSpace();
			viewer.addSection("Address", "Postal");
			viewer.addItem("", fullAddress);
		}
		
		address = dataset.getResidentialAddress();
		city = dataset.getResidentialCity();
		zip = dataset.getResidentialZipcode();
		state = dataset.getResidentialState();
		country = dataset.getResidentialCountryDecode();
		fullAddress = buildAddressDetails(address, city, zip, state, country);

		if (fullAddress != null) {
			viewer.addSpace();
			viewer.addSection("Address", "Residential");
			viewer.addItem("", fullAddress);
		}
		
		// Lays out the viewer again so the newly created rows get sizes and positions.
		viewer.layout();
	}
	
	/**
	 * Only the first row shows the heading and later rows get an empty one, so two emails produce
	 * "Email | first" and " | second". Each detail is passed as the row's accessory.
	 */
	private void addDetailGroup(List<? extends IDatasetDetail> details, String heading) {
		if (details.isEmpty()) return;
		
		IDatasetDetail detail = details.get(0);
		viewer.addItem(heading, detail.getValue(), detail);
		
		if (details.size() > 1) {
			for (int i = 1; i < details.size(); i++) {
				detail = details.get(i);
				viewer.addItem("", detail.getValue(), detail);
			}
		}
	}
	
	/**
	 * Puts the address on its own line, then "city, zip" on the next, then state and country. For
	 * example, "1 Main St", "Springfield", "12345", no state and "USA" gives "1 Main
	 * St\nSpringfield, 12345\nUSA". Returns null when address, city, zip and state are all blank,
	 * even if a country is set.
	 */
	private String buildAddressDetails(String address, String city, String zip, String state, String country) {
		StringBuilder builder = new StringBuilder();
		
		address = cleanString(address);
		city =    cleanString(city);
		zip =     cleanString(zip);
		state =   cleanString(state);
		country = cleanString(country);
		
		if (address != null) {
			builder.append(address);
			builder.append('\n');
		}
		if (city != null) {
			builder.append(city);
			builder.append(", ");
		}
		if (zip != null) {
			builder.append(zip);
			builder.append('\n');
		}
		if (state != null) {
			builder.append(state);
			builder.append('\n');
		}
		
		if (builder.length() > 0) {
			if (country != null) {
				builder.append(country);
			}
			return builder.toString();
		}
		
		return null;
	}
	
	/**
	 * Trims the value; null, empty and whitespace-only strings all become null.
	 */
	private String cleanString(String string) {
		if (string != null) {
			string = string.trim();
			if (!string.isEmpty()) {
				return string;
			}
		}
		
		return null;
	}

	/**
	 * Names each dataset in the combo; other elements get null text.
	 */
	private class DatasetLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof DO_Dataset) {
				DO_Dataset dataset = (DO_Dataset) element;
				return dataset.getDatasetName();
			}
			return null;
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
