/*
 * Modal dialog with a search field above an address table. Changes to the text rebuild a filter
 * expression and push it to the table, and OK or a double click turns the selected address into
 * its contact. The caller opens the dialog and after OK reads getSelectedContact, which stays null
 * after a cancel.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user pick one contact from the address list, searched by first name, last name or
 * address; the contact is read through getSelectedContact after OK.
 */
public class ContactSelectionDialog extends Dialog {

	private DW_EmailAddressTable addressList;
	/**
	 * Set only in okPressed, from the dataset that the selected address belongs to.
	 */
	private DO_Contact selectedContact = null;

	public ContactSelectionDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		final Label searchLabel = new Label(container, SWT.NONE);
		searchLabel.setText(Messages.getString("ContactSelectionDialog.0")); //$NON-NLS-1$

		final Text searchText = new Text(container, SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every change of the search text ends in filter with the whole current text, through
		// laggingModifyText.
		searchText.addModifyListener(new LaggingModifyAdapter() {
			@Override
			public void laggingModifyText(final ModifyEvent e) {
				filter(searchText.getText());
			}
		});

		addressList = new DW_EmailAddressTable(container, SWT.BORDER);
		addressList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// A double click runs the same check as OK, so the dialog closes only on a row whose
		// address has a dataset.
		addressList.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(final DoubleClickEvent event) {
				okPressed();
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		final DO_Email email = addressList.getSelectedEmail();
		// OK without a selection keeps the dialog open
		if (email == null || email.getDaishoDataset() == null) {
			return;
		}
		// The contact is taken from the dataset that owns the selected address.
		selectedContact = email.getDaishoDataset().getDaishoContact();
		super.okPressed();
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ContactSelectionDialog.1")); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 600 by 450 pixels.
		return new Point(600, 450);
	}

	public DO_Contact getSelectedContact() {
		return selectedContact;
	}

	/**
	 * Every space-separated word must match the first name, last name or address.
	 */
	private void filter(final String string) {
		FilterExpr filter = null;
		if (string != null) {
			final DO_Contact_Type contactType = DO_Contact_Type.getInstance();
			// The contact name attribute type is created from its definition only to get the IDs
			// of its first-name and last-name parts, which are then looked up on the contact type.
			final DA_ContactNameType nameType = (DA_ContactNameType) DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def
					.createAttrType(contactType);
			final DA_DaishoAttrType firstName = contactType.getAttrType(nameType.getFirstNameAttrDef().getAttrID());
			final DA_DaishoAttrType lastName = contactType.getAttrType(nameType.getLastNameAttrDef().getAttrID());
			final DA_DaishoAttrType address = DO_Email_Type.getInstance().getAttrType(
					DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
			// Splitting on single spaces leaves empty words for repeated spaces, and the isEmpty
			// check drops them; "ab  cd" yields the words ab and cd.
			for (final String word : string.split(" ")) { //$NON-NLS-1$
				if (!word.isEmpty()) {
					// For one word the match is first name LIKE word OR last name LIKE word, to
					// which the address test is added next.
					FilterExpr wordFilter = new FilterComposition(new BLeafFilter(firstName, E_FilterOp.LIKE, word),
							E_LogOp.OR, new BLeafFilter(lastName, E_FilterOp.LIKE, word));
					wordFilter = new FilterComposition(wordFilter, E_LogOp.OR, new BLeafFilter(address, E_FilterOp.LIKE, word));
					// Words are joined with AND, each new word wrapping the filter built so far;
					// for words a then b the result is (b matches) AND (a matches).
					filter = (filter == null) ? wordFilter : new FilterComposition(wordFilter, E_LogOp.AND, filter);
				}
			}
		}
		// Empty or blank text leaves filter null, and the event is then sent without a filter
		// expression.
		if (filter == null) {
			addressList.filterChanged(new FilterChangedEvent(this));
		} else {
			addressList.filterChanged(new FilterChangedEvent(this, filter));
		}
	}
}
