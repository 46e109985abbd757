/*
 * Builds a CSV export of contacts on a background thread and reports progress to a wizard page.
 * run first deletes any file at the target path and builds the optional header. Building the
 * header also fills in the column list when none was chosen. It then resolves the contacts (every
 * contact from DH_Contact_Handler when none were selected) and turns each into one row. The text
 * is collected in memory and written with a single PrintWriter, and writeFailed carries an open
 * failure back to run. Every wizard update is queued on the display thread through asyncExec
 * rather than touching widgets from this thread.
 */
package com.miberex.daisho.sync.csv.xport.logic;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.core.business.obj.DO_Website;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.core.codestable.Contact_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.sync.csv.utils.E_DaishoColumnsCsv;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;
import com.miberex.daisho.sync.csv.xport.wizard.WP_ExportContactsCsv_Exporting;
import com.miberex.daisho.sync.csv.xport.wizard.W_Contacts_Export_Csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Thread class used by Export Wizard
 * This class is responsible for iterating selected contacts and export
 * choosed columns to given file.
 */
public class Thread_ExportContactsCvsStoring extends Thread {

    /**
     * Country table from the "country_intl_code" codestable, loaded once in the constructor;
     * getCountry scans it to turn a stored code into its decoded name.
     */
    private final List<CT_Entry> codestable;

    private ArrayList<DO_Contact> selectedContacts = null;
    /**
     * Null means all columns; prepareFileHeader replaces it with the default mapping, so
     * getContactFullString, which calls isEmpty on it, must only run after the header has been
     * prepared.
     */
    private ArrayList<MappingColumnsItem> selectedColumns = null;
    private WP_ExportContactsCsv_Exporting wizardPage;
    private String filePath = null;
    /**
     * Set only by printToFile when the file cannot be opened; run reads it afterwards to choose
     * between the failure label and finishing the wizard.
     */
    private boolean writeFailed = false;
    private final Map<String, Object> settings;

    /**
     * Taken from the "SEPARATOR" setting; placed after every value in each row and after every
     * name in the header.
     */
    private final String separator;
    /**
     * Resolved once by getEnclosure; empty when the setting is absent, so plain values are then
     * written without any wrapping.
     */
    private final String enclosure;

    /**
     * Only stores the arguments and reads the settings; all export work happens in run. The
     * settings are read again later for "HEADER".
     */
    public Thread_ExportContactsCvsStoring(String pFilePath,
                                           ArrayList<DO_Contact> pSelectedContacts,
                                           ArrayList<MappingColumnsItem> pSelectedColumns,
                                           WP_ExportContactsCsv_Exporting pWizardPage,
                                           Map<String, Object> pSettings) {
        codestable = Contact_Codestables.getInstance().getCodestable(
                                                                     "country_intl_code");
        filePath = pFilePath;
        selectedContacts = pSelectedContacts;
        selectedColumns = pSelectedColumns;
        wizardPage = pWizardPage;
        settings = pSettings;

        separator = (String) settings.get("SEPARATOR");
        enclosure = getEnclosure();
    }

    /**
     * Runs on the worker thread: builds the complete CSV text first, then writes it in one step,
     * posting progress to the wizard page as it goes.
     */
    @Override
    public void run() {
        File file = new File(filePath);

        // The old file is removed before any contact is read, so if a later step fails there is no
        // file at the path rather than the previous export.
        if (file.exists()) {
            file.delete();
        }

        // The header must be built before the rows because prepareFileHeader also sets
        // selectedColumns when it is null.
        String fileContents = "";

        // append prepared file header to file contents
        fileContents += prepareFileHeader();

        // A null selection means all contacts are exported, fetched from the handler. If that
        // fetch throws, the stack trace is printed, the list stays null and the failure is
        // reported on the wizard page.
        ArrayList<DO_Contact> contactsToExport = prepareContactData();
        if (contactsToExport == null) {
            reportExportFailure();
            return;
        }
        // The maximum equals the contact count and one increment is posted per contact below, so 3
        // contacts give maximum 3 and three increments.
        resetWizardPageProgresInfo(contactsToExport.size());

        for (DO_Contact currentContact : contactsToExport) {
            // append file body
            fileContents += getContactFullString(currentContact);

            incrementProgressValue();
        }

        // Only reached after every row is built; when opening fails, run returns before
        // finalizeWizardProgress, so the page is never marked complete on that path.
        printToFile(file, fileContents);

        if (writeFailed) {
            reportExportFailure();
            return;
        }
        finalizeWizardProgress();
    }

    /**
     * Posts the failure text to the progress label on the display thread; it does not change the
     * progress value or mark the page complete.
     */
    private void reportExportFailure() {
        wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                wizardPage.setProgressLabelText("Export failed");
            }
        });
    }

    /**
     * Setup progress bar at the end of exporting operation
     */
    private void finalizeWizardProgress() {
        // This is posted after the file is written, so the wizard can only be finished once
        // writing has ended. It is not posted when the file could not be opened.
        wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Sets the bar straight to its maximum instead of relying on the per-contact
                // increments having reached it.
                wizardPage.setProgressValue(wizardPage.getProgressMaximum());
                wizardPage.setProgressLabelText("100 %");

                wizardPage.setPageComplete(true);

                // to allow finish button
                W_Contacts_Export_Csv parentWizard = (W_Contacts_Export_Csv) wizardPage.getWizard();
                parentWizard.setAllPagesComplete(true);
            }
        });

    }

    /**
     * Each contact is exported to file. Increments progress bar
     */
    private void incrementProgressValue() {
        // One runnable is posted per contact; asyncExec runs them on the display thread in posting
        // order, after the reset queued earlier by run.
        wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                wizardPage.incrementProgressValue();
            }
        });
    }

    /**
     * Resets the progress bar on the UI thread and sets its maximum
     * 
     * @param size number of contacts to export
     */
    private void resetWizardPageProgresInfo(final int size) {
        // Captured by the anonymous runnable, which executes later on the display thread.
        final int contactsSize = size;

        wizardPage.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                wizardPage.setProgressValue(0);
                wizardPage.setProgressMaximum(contactsSize);
            }
        });
    }

    /**
     * Returns the explicit selection unchanged, or, when none was given, every object the handler
     * holds for the contact type that is a DO_Contact. Returns null only when that fetch throws.
     */
    private ArrayList<DO_Contact> prepareContactData() {
        ArrayList<DO_Contact> contactsToExport = null;
        if (selectedContacts == null) {
            try {
                List<DO_DaishoObject> objectsToExport = DH_Contact_Handler.getInstance().getAll(DO_Contact_Type.getInstance());
                // Sized to the fetched list; objects that are not DO_Contact are dropped, so the
                // result may be shorter than the list.
                contactsToExport = new ArrayList<DO_Contact>(objectsToExport.size());

                // convert DO_DaishoObject items to contacts
                for (DO_DaishoObject obj : objectsToExport) {
                    if (obj instanceof DO_Contact) {
                        contactsToExport.add((DO_Contact) obj);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace(); // TODO solve this exception
            }
        }
        else {
            contactsToExport = selectedContacts;
        }

        return contactsToExport;
    }

    /**
     * Returns the header line ending in "\n", or an empty string when "HEADER" is false; either
     * way, a null selectedColumns is replaced with the default mapping.
     */
    private String prepareFileHeader() {
        String ret = "";
        // TODO improve recognizing of selected columns(colname mismatch, etc)
        boolean includeHeader = ((Boolean) settings.get("HEADER")).booleanValue();
        // "All columns" also applies without a header row, so the default mapping is set first.
        if (selectedColumns == null) {
            selectedColumns = MappingColumnsItem.getDaishoEmptyMapping();
        }

        if (includeHeader) {
            // append header row
            String headerRow = "";
            if (selectedColumns == null) { // use full daisho columns names
                selectedColumns = MappingColumnsItem.getDaishoEmptyMapping(); // get
                                                                              // default

                for (MappingColumnsItem mappingItem : selectedColumns) {
                    headerRow += mappingItem.getDaishoColumnName() + separator;
                }
            }
            else {
                // Each column name is followed by the separator, so columns A and B with separator
                // ";" give "A;B;" before the trim.
                for (MappingColumnsItem mappingItem : selectedColumns) {
                    headerRow += mappingItem.getDaishoColumnName() + separator;
                }
            }

            // cut off last separator in header row
            headerRow = headerRow.substring(0, headerRow.length() - 1);
            // The trim removed one character, turning "A;B;" into "A;B", and the newline here ends
            // the header row.
            ret += headerRow + "\n";
        }

        return ret;
    }

    /**
     * Store finished file contents string into file on given filesystem
     * location
     * 
     * @param file
     * @param fileContents
     */
    private void printToFile(File file, String fileContents) {
        // Drops only the newline that ends the last row, so the file has no trailing line break;
        // that row's trailing separator stays.
        if (fileContents.endsWith("\n")) {
            fileContents = fileContents.substring(0, fileContents.length() - 1);
        }
        PrintWriter pWrite = null;
        try {
            // A FileNotFoundException, for example from a missing directory, is printed and
            // recorded. Nothing is written, and the wizard reports the failure.
            pWrite = new PrintWriter(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writeFailed = true;
        }

        // pWrite is null only when opening failed. PrintWriter does not throw on print errors, so
        // writeFailed reflects only the open step.
        if (pWrite != null) {
            pWrite.print(fileContents);
            pWrite.close();
        }
    }

    /**
     * Turns one contact into a row: one value per selected column, in column order, each wrapped
     * in the enclosure and followed by the separator, ending in "\n". With no selected columns it
     * returns "", so that contact adds no line.
     */
    private String getContactFullString(DO_Contact contact) {
        if (selectedColumns.isEmpty()) {
            return "";
        }

        // Both default datasets are fetched once per contact; the business and private cases below
        // read from them.
        DO_Dataset businessDataset = contact.getDefaultBusinessDataset();
        DO_Dataset privateDataset = contact.getDefaultPrivateDataset();

        ArrayList<String> values = new ArrayList<String>(selectedColumns.size());

        for (MappingColumnsItem mappingItem : selectedColumns) {
            E_DaishoColumnsCsv daishoColumn = mappingItem.getEDaishoColumnsCsv();
            switch (daishoColumn) {
                // contact columns
                case CONTACT_TITLE_BEFORE_NAME:
                    values.add(contact.getTitleBeforeName());
                    break;
                case CONTACT_FIRST_NAME:
                    values.add(contact.getFirstName());
                    break;
                case CONTACT_MIDDLE_NAME:
                    values.add(contact.getMiddleName());
                    break;
                case CONTACT_LAST_NAME:
                    values.add(contact.getLastName());
                    break;
                case CONTACT_TITLE_AFTER_NAME:
                    values.add(contact.getTitleAfterName());
                    break;
                case CONTACT_SALUTATION:
                    values.add(contact.getSalutation());
                    break;
                case CONTACT_GREETING_LETTERS:
                    values.add(contact.getGreetingLetters());
                    break;
                case CONTACT_GREETING_EMAILS:
                    values.add(contact.getGreetingEmails());
                    break;
                case CONTACT_BIRTHDAY:
                    // With a birth date, it is formatted by String.format using the date print
                    // format from Core_Preferences, so that preference must use conversions that
                    // accept a Date argument, such as the %t family. Without one, the field is
                    // empty.
                    String birthday = "";

                    Date date = contact.getBirthDate();

                    if (date != null) {
                        String datePrintFormat = Core_Preferences
                                .getInstance().getDatePrintFormat();

                        birthday = String.format(datePrintFormat, date);
                    }

                    values.add(birthday);
                    break;
                case CONTACT_NOTES:
                    // The column keeps its position in the row but always gets an empty value.
                    values.add(""); // TODO resolve this
                    break;

                // business dataset columns

                case BUSINESS_DATASET_COMPANY:
                    values.add(businessDataset.getCompany());
                    break;
                case BUSINESS_DATASET_POSITION:
                    values.add(businessDataset.getPosition());
                    break;
                case BUSINESS_DATASET_DEPARTMENT:
                    values.add(businessDataset.getDepartment());
                    break;

                case BUSINESS_DATASET_RESIDENTIAL_ADDRESS:
                    values.add(businessDataset.getResidentialAddress());
                    break;
                case BUSINESS_DATASET_RESIDENTIAL_CITY:
                    values.add(businessDataset.getResidentialCity());
                    break;
                case BUSINESS_DATASET_RESIDENTIAL_ZIPCODE:
                    values.add(businessDataset.getResidentialZipcode());
                    break;
                case BUSINESS_DATASET_RESIDENTIAL_STATE:
                    values.add(businessDataset.getResidentialState());
                    break;
                case BUSINESS_DATASET_RESIDENTIAL_COUNTRY:
                    // The dataset holds a country code; getCountry maps it to the codestable's
                    // decoded name, or to "" when no entry matches.
                    String countryCode = businessDataset.getResidentialCountry();

                    values.add(getCountry(countryCode));
                    break;

                case BUSINESS_DATASET_POSTAL_ADDRESS:
                    values.add(businessDataset.getPostalAddress());
                    break;
                case BUSINESS_DATASET_POSTAL_CITY:
                    values.add(businessDataset.getPostalCity());
                    break;
                case BUSINESS_DATASET_POSTAL_ZIPCODE:
                    values.add(businessDataset.getPostalZipcode());
                    break;
                case BUSINESS_DATASET_POSTAL_STATE:
                    values.add(businessDataset.getPostalState());
                    break;
                case BUSINESS_DATASET_POSTAL_COUNTRY:
                    // Reuses the countryCode local declared in the residential case, since all
                    // cases of a switch share one scope; tel, email and website below are reused
                    // the same way.
                    countryCode = businessDataset.getPostalCountry();
                    values.add(getCountry(countryCode));
                    break;

                case BUSINESS_DATASET_TELEPHONE:
                    // getDefaultTelephone picks the dataset's number of the requested detail type;
                    // getTelephone turns a missing number into an empty field.
                    DO_Telephone tel = businessDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.PHONE);
                    values.add(getTelephone(tel));
                    break;
                case BUSINESS_DATASET_MOBILE:
                    tel = businessDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.MOBILE);
                    values.add(getTelephone(tel));
                    break;
                case BUSINESS_DATASET_FAX:
                    tel = businessDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.FAX);
                    values.add(getTelephone(tel));
                    break;
                case BUSINESS_DATASET_EMAIL:
                    DO_Email email = businessDataset.getDefaultEmail();
                    values.add(getEmailAddress(email));
                    break;
                case BUSINESS_DATASET_WEBSITE:
                    DO_Website website = businessDataset.getDefaultWebsite();
                    values.add(getWebsite(website));
                    break;

                // private dataset columns

                case PRIVATE_DATASET_COMPANY:
                    values.add(privateDataset.getCompany());
                    break;
                case PRIVATE_DATASET_POSITION:
                    values.add(privateDataset.getPosition());
                    break;
                case PRIVATE_DATASET_DEPARTMENT:
                    values.add(privateDataset.getDepartment());
                    break;

                case PRIVATE_DATASET_RESIDENTIAL_ADDRESS:
                    values.add(privateDataset.getResidentialAddress());
                    break;
                case PRIVATE_DATASET_RESIDENTIAL_CITY:
                    values.add(privateDataset.getResidentialCity());
                    break;
                case PRIVATE_DATASET_RESIDENTIAL_ZIPCODE:
                    values.add(privateDataset.getResidentialZipcode());
                    break;
                case PRIVATE_DATASET_RESIDENTIAL_STATE:
                    values.add(privateDataset.getResidentialState());
                    break;
                case PRIVATE_DATASET_RESIDENTIAL_COUNTRY:
                    countryCode = privateDataset.getResidentialCountry();
                    values.add(getCountry(countryCode));
                    break;

                case PRIVATE_DATASET_POSTAL_ADDRESS:
                    values.add(privateDataset.getPostalAddress());
                    break;
                case PRIVATE_DATASET_POSTAL_CITY:
                    values.add(privateDataset.getPostalCity());
                    break;
                case PRIVATE_DATASET_POSTAL_ZIPCODE:
                    values.add(privateDataset.getPostalZipcode());
                    break;
                case PRIVATE_DATASET_POSTAL_STATE:
                    values.add(privateDataset.getPostalState());
                    break;
                case PRIVATE_DATASET_POSTAL_COUNTRY:
                    countryCode = privateDataset.getPostalCountry();
                    values.add(getCountry(countryCode));
                    break;

                case PRIVATE_DATASET_TELEPHONE:
                    tel = privateDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.PHONE);
                    values.add(getTelephone(tel));
                    break;
                case PRIVATE_DATASET_MOBILE:
                    tel = privateDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.MOBILE);
                    values.add(getTelephone(tel));
                    break;
                case PRIVATE_DATASET_FAX:
                    tel = privateDataset
                            .getDefaultTelephone(DO_Dataset.DatasetDetailType.FAX);
                    values.add(getTelephone(tel));
                    break;
                case PRIVATE_DATASET_EMAIL:
                    email = privateDataset.getDefaultEmail();
                    values.add(getEmailAddress(email));
                    break;
                case PRIVATE_DATASET_WEBSITE:
                    website = privateDataset.getDefaultWebsite();
                    values.add(getWebsite(website));
                    break;

                default:
                    // unknown columns are skipped
            }
        }

        // Each value becomes enclosure, value, enclosure, separator; with enclosure "'" and
        // separator ";", the values Jan and Novak give 'Jan';'Novak'; before the newline.
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            // A value containing a comma, the separator or a double quote is wrapped in literal
            // double quotes inside the configured
            // enclosure. With an empty enclosure, "Doe, John" becomes "\"Doe, John\"". With
            // enclosure "'", it becomes "'\"Doe, John\"'". Quotes already inside the value are
            // doubled.
            if( value.contains(",") || (separator.length() > 0 && value.contains(separator))
                    || value.contains("\"")) {
                // if the value contains comma (which is most likely field separator)
                // we enclose it in quotation marks as well
                builder.append(enclosure);
                builder.append('"');
                // Inner quotes are doubled, so a value a"b is written as "a""b" between the
                // enclosures.
                builder.append(value.replace("\"", "\"\""));
                builder.append('"');
                builder.append(enclosure);
            } else {
                builder.append(enclosure);
                builder.append(value);
                builder.append(enclosure);
            }
            builder.append(separator); // the separator is also kept after the last value
        }

        // Replacing an empty range at the very end is an append, so the row ends with its trailing
        // separator followed by the newline.
        int last = builder.length();
        builder.replace(last, last, "\n");

        return builder.toString();
    }

    /**
     * Called from the constructor. It returns "" when "ENCLOSURE" is absent and otherwise casts,
     * so a value that is not a String throws ClassCastException.
     */
    public String getEnclosure() {
        Object obj = settings.get("ENCLOSURE");
        if (obj == null) { // check if there is something in the var
            return "";
        }
        return (String)obj;
    }

    /**
     * A contact without a number of that type yields an empty field; otherwise the number in its
     * personal format is used.
     */
    private String getTelephone(DO_Telephone tel) {
        String string = "";

        if (tel != null) {
            string = tel.getPersonalFormat();
        }

        return string;
    }

    /**
     * A missing default email gives an empty field instead of failing the row.
     */
    private String getEmailAddress(DO_Email email) {
        String string = "";

        if (email != null) {
            string = email.getEmailAddress();
        }

        return string;
    }

    /**
     * Linear, case-insensitive comparison of the code against each entry, where the first match
     * wins; a null or unknown code falls through and gives "".
     */
    private String getCountry(String countryCode) {
        String country = "";

        for (CT_Entry current : codestable) {
            if (current.getCode().equalsIgnoreCase(countryCode)) {
                country = current.getDecode();
                break;
            }
        }

        return country;
    }

    /**
     * A missing default website gives an empty field; otherwise the stored address is appended to
     * the empty string.
     */
    private String getWebsite(DO_Website website) {
        String string = "";

        if (website != null) {
            string += website.getWebsiteAddress();
        }

        return string;
    }

}
