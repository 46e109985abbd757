/*
 * Holds the shared state of the contacts CSV import wizard and owns its three pages, added in the
 * order first page, column mapping, importing. The first page writes the file path, encoding,
 * delimiter and flags here. getTokenizer builds a line tokenizer lazily from the stored delimiter
 * and caches it until setDelimiter changes the delimiter. Finish and Cancel both return true, so
 * the wizard closes either way.
 */
package com.miberex.daisho.sync.csv.mport.wizard;

import com.miberex.daisho.core.dsv.DSVLineTokenizer;
import com.miberex.daisho.core.dsv.ILineTokenizer;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import java.util.ArrayList;

import org.eclipse.jface.wizard.Wizard;

public class W_Contacts_Import_Csv extends Wizard
{


    private String filePath;

    /**
     * Defaults to comma, which matches the first page's preselected delimiter.
     */
    private char delimiter = ',';

    private String encoding;

    /**
     * Created on the first getTokenizer call and reset to null when the delimiter changes.
     */
    private ILineTokenizer tokenizer;

    private boolean checkForDuplicates;

    private boolean containsHeaderRow;

    private ArrayList<MappingColumnsItem> mappingData;

    private WP_ImportContactsCsv_FirstPage firstPage;

    private WP_ImportContactsCsv_ColumnMapping columnMappingPage;

    private WP_ImportContactsCsv_Importing importingPage;

    private ArrayList<String> fileContents;

    public W_Contacts_Import_Csv() {
        setWindowTitle(Messages.getString("W_Contacts_Import_Csv.0")); //$NON-NLS-1$
        filePath = ""; //$NON-NLS-1$
        checkForDuplicates = false;
        containsHeaderRow = false;

        // A failure while building a page is only printed, which leaves the wizard with just the
        // pages added before it.
        try {
            firstPage = new WP_ImportContactsCsv_FirstPage(E_WizardPageNames.CONTACTS_CSV_IMPORT_FIRSTPAGE.getString());
            columnMappingPage = new WP_ImportContactsCsv_ColumnMapping(
                    E_WizardPageNames.CONTACTS_CSV_IMPORT_COLUMN_MAPPING.getString());
            importingPage = new WP_ImportContactsCsv_Importing(E_WizardPageNames.CONTACTS_CSV_IMPORT_IMPORTING.getString());

            addPage(firstPage);
            addPage(columnMappingPage);
            addPage(importingPage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isCheckForDuplicates() {
        return checkForDuplicates;
    }

    public ArrayList<String> getFileContents() {
        return fileContents;
    }

    public void setFileContents(ArrayList<String> fileContents) {
        this.fileContents = fileContents;
    }

    public void setCheckForDuplicates(boolean checkForDuplicates) {
        this.checkForDuplicates = checkForDuplicates;
    }

    public boolean isContainsHeaderRow() {
        return containsHeaderRow;
    }

    public void setContainsHeaderRow(boolean containsHeaderRow) {
        this.containsHeaderRow = containsHeaderRow;
    }

    public ArrayList<MappingColumnsItem> getMappingData() {
        return mappingData;
    }

    public void setMappingData(ArrayList<MappingColumnsItem> mappingData) {
        this.mappingData = mappingData;
    }

    /**
     * An unchanged delimiter returns early, so the cached tokenizer is kept.
     */
    public void setDelimiter(char delimiter) {
        if (delimiter == this.delimiter) {
            return;
        }
        this.delimiter = delimiter;
        this.tokenizer = null;
    }

    public void setEnconding(String encoding) {
        this.encoding = encoding;
    }

    public ILineTokenizer getTokenizer() {
        if (tokenizer == null) {
            // Built from the current delimiter, with the double-quote character passed in both
            // quote arguments.
            tokenizer = new DSVLineTokenizer(delimiter, '"', '"', true, true);
        }
        return tokenizer;
    }

    @Override
    public boolean performFinish() {

        return true;
    }

    @Override
    public boolean performCancel() {

        return true;
    }
}
