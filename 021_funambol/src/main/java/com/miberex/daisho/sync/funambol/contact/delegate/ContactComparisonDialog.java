package com.miberex.daisho.sync.funambol.contact.delegate;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Telephone;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Interactive dialog allowing user to view both the local and remote contacts.
 */
public class ContactComparisonDialog extends Dialog {

    private static final String NEWLINE = "\n";

    /**
     * Both contacts are read only when the dialog area is built, so changes made after open are
     * not shown.
     */
    private final DO_Contact localContact;
    private final DO_Contact remoteContact;

    /**
     * Instantiates the dialog.
     * 
     * @param parentShell
     */
    protected ContactComparisonDialog(Shell parentShell, DO_Contact localContact, DO_Contact remoteContact) {
        super(parentShell);
        this.localContact = localContact;
        this.remoteContact = remoteContact;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        // Eleven equal columns: five for the local contact, one for the separator and five for the
        // remote contact; the info label spans all eleven.
        container.setLayout(new GridLayout(11, true));

        Label infoLabel = new Label(container, SWT.WRAP);
        infoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 11, 1));
        infoLabel.setText("Please note, the information shown here only includes the default business and private datasets");

        Composite contactComposite = new Composite(container, SWT.NONE);
        contactComposite.setLayout(new GridLayout());

        // Spans five columns so both contact panes get the same width around the one-column
        // separator.
        contactComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
        createContactArea(contactComposite);

        Label separator = new Label(container, SWT.VERTICAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));

        Composite vcardComposite = new Composite(container, SWT.NONE);
        vcardComposite.setLayout(new GridLayout());

        // Must match the local pane span of five to keep the 5 + 1 + 5 = 11 layout.
        vcardComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
        createVCardArea(vcardComposite);

        return container;
    }

    /**
     * Creates the contact comparison area.
     * 
     * @param parent
     */
    private void createContactArea(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        StringBuilder b = new StringBuilder();
        b.append("Local Contact").append(NEWLINE);
        b.append(NEWLINE);
        // Only the default business and private datasets are shown, as the info label tells the
        // user.
        appendContact(b, localContact);

        label.setText(b.toString());
    }

    /**
     * Creates the vcard comparison area.
     * 
     * @param parent
     */
    private void createVCardArea(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        StringBuilder b = new StringBuilder();
        b.append("Remote Contact").append(NEWLINE);
        b.append(NEWLINE);
        appendContact(b, remoteContact);

        label.setText(b.toString());
    }

    /**
     * Appends the contact information to the builder.
     * 
     * @param b
     * @param contact
     */
    private void appendContact(StringBuilder b, DO_Contact contact) {
        // Each section is separated by one extra newline; the sections stay in this fixed order on
        // both sides so the two columns can be compared line by line.
        appendName(b, contact);
        b.append(NEWLINE);
        appendCompany(b, contact);
        b.append(NEWLINE);
        appendTelephones(b, contact);
        b.append(NEWLINE);
        appendEmail(b, contact);
        b.append(NEWLINE);
        appendAddresses(b, contact);
    }

    /**
     * Appends the contact name to the builder.
     * 
     * @param b
     * @param contact
     */
    private void appendName(StringBuilder b, DO_Contact contact) {
        append(b, "Name:");
        append(b, contact.getFullName());
    }

    /**
     * Append the company information to the builder.
     * 
     * @param b
     * @param contact
     */
    private void appendCompany(StringBuilder b, DO_Contact contact) {
        append(b, "Company:");
        append(b, contact.getCompany());
    }

    /**
     * Appends all telephones for the contact.
     * 
     * @param b
     * @param contact
     */
    private void appendTelephones(StringBuilder b, DO_Contact contact) {
        List<DO_Telephone> phones = getAllTelephones(contact);
        append(b, "Phone Numbers:");
        for (DO_Telephone phone : phones) {
            append(b, phone.getPersonalFormat());
        }
    }

    /**
     * Gets a list of all telephone numbers for both the business and private datasets.
     * 
     * @param contact
     * @return a list of all telephones for the contact
     */
    private List<DO_Telephone> getAllTelephones(DO_Contact contact) {
        List<DO_Telephone> phones = new ArrayList<DO_Telephone>();
        // The default business and private datasets are both dereferenced without a null check, so
        // a contact lacking either one fails here.
        DO_Dataset dataset = contact.getDefaultBusinessDataset();
        // Order is PHONE, MOBILE, FAX within business, then the same within private; a number
        // present in both datasets is listed twice.
        phones.addAll(dataset.getTelephones(DatasetDetailType.PHONE));
        phones.addAll(dataset.getTelephones(DatasetDetailType.MOBILE));
        phones.addAll(dataset.getTelephones(DatasetDetailType.FAX));

        dataset = contact.getDefaultPrivateDataset();
        phones.addAll(dataset.getTelephones(DatasetDetailType.PHONE));
        phones.addAll(dataset.getTelephones(DatasetDetailType.MOBILE));
        phones.addAll(dataset.getTelephones(DatasetDetailType.FAX));
        return phones;
    }

    /**
     * Appends all email addresses for the contact.
     * 
     * @param b
     * @param contact
     */
    private void appendEmail(StringBuilder b, DO_Contact contact) {
        List<DO_Email> emails = getAllEmails(contact);
        append(b, "Email Addresses:");
        for (DO_Email email : emails) {
            append(b, email.getEmailAddress());
        }
    }

    /**
     * Gets a list of all emails for the contact for both the private
     * and business datasets.
     * 
     * @param contact
     * @return a list of all email addresses for the contact
     */
    private List<DO_Email> getAllEmails(DO_Contact contact) {
        List<DO_Email> emails = new ArrayList<DO_Email>();
        DO_Dataset dataset = contact.getDefaultBusinessDataset();
        // Business emails come before private ones and duplicates are kept.
        emails.addAll(dataset.getEmails());

        dataset = contact.getDefaultPrivateDataset();
        emails.addAll(dataset.getEmails());
        return emails;
    }

    /**
     * Appends all addresses for the contact to the builder.
     * 
     * @param b
     * @param contact
     */
    private void appendAddresses(StringBuilder b, DO_Contact contact) {
        List<String> addresses = getAllAddresses(contact);
        append(b, "Addresses:");
        for (String address : addresses) {
            // getAddress returns null for each empty slot, so up to four entries can be skipped
            // here; each shown address is followed by a blank line.
            if (address != null) {
                append(b, address);
                b.append(NEWLINE);
            }
        }
    }

    /**
     * Gets all of the addresses in a single list.
     * 
     * @param contact
     * @return a list of the addresses
     */
    private List<String> getAllAddresses(DO_Contact contact) {
        // Always exactly four slots: business residential, business postal, private residential,
        // private postal, in that order.
        List<String> addresses = new ArrayList<String>(4);

        DO_Dataset dataset = contact.getDefaultBusinessDataset();
        addresses.add(getAddress(dataset, true));
        addresses.add(getAddress(dataset, false));

        dataset = contact.getDefaultPrivateDataset();
        addresses.add(getAddress(dataset, true));
        addresses.add(getAddress(dataset, false));
        return addresses;
    }

    /**
     * Gets the requested address from the dataset.
     * 
     * @param dataset
     * @param residential
     * @return the address if there is one, <code>null</code> if not
     */
    private String getAddress(DO_Dataset dataset, boolean residential) {
        String street;
        String city;
        String state;
        String zip;
        String country;

        if (residential) {
            street = dataset.getResidentialAddress();
            city = dataset.getResidentialCity();
            state = dataset.getResidentialState();
            zip = dataset.getResidentialZipcode();
            country = dataset.getResidentialCountryDecode();
        } else {
            street = dataset.getPostalAddress();
            city = dataset.getPostalCity();
            state = dataset.getPostalState();
            zip = dataset.getPostalZipcode();
            country = dataset.getPostalCountryDecode();
        }

        // Country is left out of the emptiness test, so a dataset holding only a country yields
        // null and shows no address.
        if (!addressIsEmpty(street, city, zip, state)) {
            return buildAddress(street, city, zip, state, country);
        }
        return null;
    }

    /**
     * Builds a single line address from the attached fields.
     * 
     * @param street
     * @param city
     * @param zip
     * @param state
     * @param country
     * @return the single line address
     */
    private String buildAddress(String street, String city, String zip, String state, String country) {
        StringBuilder b = new StringBuilder();
        append(b, street);
        // With addNewLine false and city present, the result reads "City, " before the zip; with
        // city absent only ", " starts the city part, so a street-only address ends in ", "
        // followed by the country line.
        append(b, city, false);
        // The comma is appended even when city is empty, so the separator always sits between the
        // city and zip parts.
        b.append(", ");
        append(b, zip);
        append(b, state);
        append(b, country);

        return b.toString();
    }

    private boolean addressIsEmpty(String street, String city, String zip, String state) {
        if ((street == null || street.isEmpty()) && (city == null || city.isEmpty()) && (zip == null || zip.isEmpty())
                && (state == null || state.isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Only appends the string if it is non <code>null</code> and has stuff in it.  Also adds new line after string.
     * 
     * @param b
     * @param string
     */
    private void append(StringBuilder b, String string) {
        append(b, string, true);
    }

    /**
     * Only appends the string if it is non <code>null</code> and has stuff in it.  Appends a new line after it
     * if requested.
     * 
     * @param b
     * @param string
     * @param addNewLine <code>true</code> to append a new line, <code>false</code> to not
     */
    private void append(StringBuilder b, String string, boolean addNewLine) {
        // Null and empty strings are dropped entirely, including their newline, so a missing name
        // or company leaves just the heading line.
        if (string != null && !string.isEmpty()) {
            b.append(string);
            if(addNewLine){
                b.append(NEWLINE);
            }
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, mapped to CANCEL_ID, so the dialog always returns the cancel
        // code and makes no choice between the contacts.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Compare Local and Remote Contacts");
    }
}
