/*
 * Acts as the export wizard and as the shared state between its pages. It registers four pages in
 * order: first page, contact choice, column choice, exporting. The first page stores the path and
 * the three flags through the setters, and getSettings turns the header flag and the stored CSV
 * export preferences into the format map passed to the export thread. Finishing and cancelling do
 * no work here and always return true.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.sync.csv.pref.CSVExportPreferenceStore;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;

public class W_Contacts_Export_Csv extends Wizard {
	private WP_ExportContactsCsv_FirstPage firstPage;
	private WP_ExportContactsCsv_ChooseContacts chooseContacts;
	private WP_ExportContactsCsv_ChooseColumns chooseColumns;
	private WP_ExportContactsCsv_Exporting exportingPage;
	
	private String filePath;
	private boolean exportAllContacts;
	private boolean exportAllColumns;
	private boolean includeHeaderRow;
	
	/**
	 * Set through setSelectedContacts. Until then it is null.
	 */
	private ArrayList<DO_Contact> selectedContacts;
	private ArrayList<MappingColumnsItem> selectedColumns;

	/**
	 * Create the wizard.
	 */
	public W_Contacts_Export_Csv() {
		setWindowTitle(Messages.getString("W_Contacts_Export_Csv.0"));
		
		// Any exception while building the pages is printed and swallowed, which can leave later
		// page fields null. setAllPagesComplete checks each one for that reason.
		try
		{
			firstPage = new WP_ExportContactsCsv_FirstPage(E_WizardPageNames.CONTACTS_CSV_EXPORT_FIRSTPAGE.getString());
			chooseContacts = new WP_ExportContactsCsv_ChooseContacts(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECONTACTS.getString());
			chooseColumns = new WP_ExportContactsCsv_ChooseColumns(E_WizardPageNames.CONTACTS_CSV_EXPORT_CHOOSECOLUMNS.getString());
			exportingPage = new WP_ExportContactsCsv_Exporting(E_WizardPageNames.CONTACTS_CSV_EXPORT_EXPORTING.getString());
			
			// The order of adding sets the default page order. The first page looks pages up by
			// the same E_WizardPageNames strings used here.
			addPage(firstPage);
			addPage(chooseContacts);
			addPage(chooseColumns);
			addPage(exportingPage);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isExportAllContacts() {
		return exportAllContacts;
	}

	public void setExportAllContacts(boolean exportAllContacts) {
		this.exportAllContacts = exportAllContacts;
	}

	public boolean isExportAllColumns() {
		return exportAllColumns;
	}

	public void setExportAllColumns(boolean exportAllColumns) {
		this.exportAllColumns = exportAllColumns;
	}

	public boolean isIncludeHeaderRow() {
		return includeHeaderRow;
	}

	public void setIncludeHeaderRow(boolean includeHeaderRow) {
		this.includeHeaderRow = includeHeaderRow;
	}

	public ArrayList<DO_Contact> getSelectedContacts() {
		return selectedContacts;
	}

	public void setSelectedContacts(ArrayList<DO_Contact> selectedContacts) {
		this.selectedContacts = selectedContacts;
	}
	
	public ArrayList<MappingColumnsItem> getSelectedColumns() {
		return selectedColumns;
	}

	public void setSelectedColumns(ArrayList<MappingColumnsItem> selectedColumns) {
		this.selectedColumns = selectedColumns;
	}
	
	
	/**
	 * Format settings for the export thread: separator and quoting from the CSV export
	 * preferences, the header row as chosen on the first page. Keys and values are those of
	 * CSVPreferenceComposite.getSettings().
	 */
	public Map<String, Object> getSettings() {
		CSVExportPreferenceStore prefs = CSVExportPreferenceStore.getInstance();
		Map<String, Object> settings = new HashMap<String, Object>();
		// The header entry is always present. The separator and quoting entries come from the
		// preference store.
		settings.put(csv("CSVPreferenceComposite.35"), Boolean.valueOf(includeHeaderRow));
		// The semicolon option wins over the tab option, and when neither is set the entry from
		// keys .36 and .37 is used.
		if (prefs.getSeparatorOption_Semi()) {
			settings.put(csv("CSVPreferenceComposite.38"), csv("CSVPreferenceComposite.39"));
		} else if (prefs.getSeparatorOption_Tab()) {
			settings.put(csv("CSVPreferenceComposite.40"), csv("CSVPreferenceComposite.41"));
		} else {
			settings.put(csv("CSVPreferenceComposite.36"), csv("CSVPreferenceComposite.37"));
		}
		// Quoting entries are added only when the surround option is on, and the Single option
		// chooses between the two pairs.
		if (prefs.getSurroundOption()) {
			if (prefs.getSurroundOption_Single()) {
				settings.put(csv("CSVPreferenceComposite.42"), csv("CSVPreferenceComposite.43"));
			} else {
				settings.put(csv("CSVPreferenceComposite.44"), csv("CSVPreferenceComposite.45"));
			}
		}
		return settings;
	}

	private static String csv(String key) {
		// Looks keys up in the components package's Messages bundle, not this package's, so the
		// keys match CSVPreferenceComposite's.
		return com.miberex.daisho.sync.csv.xport.components.Messages.getString(key);
	}

	@Override
	public boolean performFinish() {
		return true;
	}
	
	@Override
	public boolean performCancel() {
		return true;
	}
	
	/**
	 * Applies the same completion flag to all four pages, skipping any that were never created.
	 */
	public void setAllPagesComplete(boolean newValue)
	{
		if (firstPage != null)
		{
			firstPage.setPageComplete(newValue);
		}
		if (chooseContacts != null)
		{
			chooseContacts.setPageComplete(newValue);
		}
		if (chooseColumns != null)
		{
			chooseColumns.setPageComplete(newValue);
		}
		if (exportingPage != null)
		{
			exportingPage.setPageComplete(newValue);
		}
	}
}
