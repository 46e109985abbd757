package com.miberex.daisho.mail.csv.contacts.data_import.wizard;

import com.miberex.daisho.core.dsv.DSVLineTokenizer;
import com.miberex.daisho.core.dsv.ILineTokenizer;
import com.miberex.daisho.mail.csv.contacts.utils.MappingColumnsItem;

import java.util.ArrayList;

import org.eclipse.jface.wizard.Wizard;

/** This holds all the information which is to be passed around in the
 * Wizard. User should start with the first page and choose the file to
 * import. He may then have the opportunity to map the columns in the file to
 * columns known by DAISHO and then the wizard should start importing the data
 * 
 *
 */
public class W_Contacts_Import_Csv extends Wizard {
	private String filePath;
	/**
	 * Comma by default, matching the first page's preselected separator.
	 */
	private char delimiter = ',';
	private ILineTokenizer tokenizer = null;
	private boolean checkForDuplicates;
	private boolean containsHeaderRow;
	private ArrayList<MappingColumnsItem> mappingData;
	private WP_ImportContactsCsv_FirstPage firstPage;
	private WP_ImportContactsCsv_ColumnMapping columnMappingPage;
	private WP_ImportContactsCsv_Importing importingPage;
	private ArrayList<String> fileContents;

	/**
	 * Create the wizard.
	 */
	public W_Contacts_Import_Csv() {
		super();
		setWindowTitle(Messages.getString("W_Contacts_Import_Csv.0")); //$NON-NLS-1$		
		filePath = ""; //$NON-NLS-1$
		checkForDuplicates = false;
		containsHeaderRow = false;
		// Pages are added in navigation order: file selection, column mapping, then import
		// progress. If construction fails the exception is only printed, leaving the wizard with
		// whatever pages were already added.
		try {
			firstPage = new WP_ImportContactsCsv_FirstPage(
					E_WizardPageNames.CONTACTS_CSV_IMPORT_FIRSTPAGE
							.getString());
			columnMappingPage = new WP_ImportContactsCsv_ColumnMapping(
					E_WizardPageNames.CONTACTS_CSV_IMPORT_COLUMN_MAPPING
							.getString());
			importingPage = new WP_ImportContactsCsv_Importing(
					E_WizardPageNames.CONTACTS_CSV_IMPORT_IMPORTING.getString());
			addPage(firstPage);
			addPage(columnMappingPage);
			addPage(importingPage);			
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	
	public ArrayList<String> getFileContents(){
		return fileContents;
	}
	
	/**
	 * Stores the given list itself, so changes by the caller are visible through getFileContents.
	 */
	public void setFileContents(ArrayList<String> val){
		fileContents = val;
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

	public void setDelimiter(char delimiter){
		// Setting the same delimiter again keeps the cached tokenizer.
		if(delimiter != this.delimiter){
			//	Drop the cached tokenizer so that it is rebuilt lazily
			//	with the new delimiter
			this.delimiter = delimiter;
			tokenizer = null;
		}
	}
	
	public ILineTokenizer getTokenizer(){
		if(tokenizer == null){
			// Built lazily with the current delimiter and a double quote as both quote and escape
			// character, so a doubled quote stands for one literal quote.
			tokenizer = new DSVLineTokenizer(delimiter,'"','"',true,true);
		}
		return tokenizer;
	}

	@Override
	public boolean performFinish() {	
		// Finish does no work here; the import itself happens on the importing page.
		return true;
	}

	@Override
	public boolean performCancel() {
		//if/when there is a task which needs to be run in the background and
		//which will stop bad things to happen, this is the place where it can
		//be stopped. (e.g. interrupt monitor)
		return true;
	}
}
