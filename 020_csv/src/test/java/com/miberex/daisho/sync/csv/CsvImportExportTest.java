/*
 * UI tests that drive the CSV wizards without user input. Each test opens a non-blocking wizard
 * dialog on the UI thread, jumps to the working page and starts the import or export thread
 * directly. It then pumps SWT events until the thread's results reach the page. The import tests
 * write contacts to the shared database, and the export test reads them back from a temporary
 * file.
 */
package com.miberex.daisho.sync.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.gui_core.UiTestUtil;
import com.miberex.daisho.sync.csv.mport.logic.Thread_ImportContactsCvsStoring;
import com.miberex.daisho.sync.csv.mport.wizard.ImportCsvContactsWizardDialog;
import com.miberex.daisho.sync.csv.mport.wizard.WP_ImportContactsCsv_Importing;
import com.miberex.daisho.sync.csv.mport.wizard.W_Contacts_Import_Csv;
import com.miberex.daisho.sync.csv.utils.E_DaishoColumnsCsv;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;
import com.miberex.daisho.sync.csv.xport.logic.Thread_ExportContactsCvsStoring;
import com.miberex.daisho.sync.csv.xport.wizard.ExportCsvContactsWizardDialog;
import com.miberex.daisho.sync.csv.xport.wizard.WP_ExportContactsCsv_Exporting;
import com.miberex.daisho.sync.csv.xport.wizard.WP_ExportContactsCsv_FirstPage;
import com.miberex.daisho.sync.csv.xport.wizard.W_Contacts_Export_Csv;
import com.miberex.tools.DB.DaishoDB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** CSV import of contacts with a column mapping, then CSV export of all contacts. */
public class CsvImportExportTest {

	/**
	 * Pumps UI events until the thread has ended and the page is complete, or until thirty seconds
	 * have passed. When no event is waiting it sleeps 20 ms instead of spinning. It does not fail
	 * on timeout; the caller's assertions do.
	 */
	private static void waitFor(Thread thread, IWizardPage page) throws Exception {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while ((thread.isAlive() || !page.isPageComplete()) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	/** Imports the lines (a header, then first and last names) on the importing page of an open wizard. */
	private static ImportCsvContactsWizardDialog importNames(boolean checkForDuplicates, String... lines)
			throws Exception {
		W_Contacts_Import_Csv wizard = new W_Contacts_Import_Csv();
		ImportCsvContactsWizardDialog dialog = new ImportCsvContactsWizardDialog(new Shell(Display.getCurrent()), wizard);
		// Non-blocking, so open returns and the test keeps the UI thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Maps the first and last name fields onto the header names Vorname and Nachname, which
		// the lines passed in must use.
		ArrayList<MappingColumnsItem> mapping = MappingColumnsItem.getDaishoEmptyMapping();
		for (MappingColumnsItem item : mapping) {
			if (item.getEDaishoColumnsCsv() == E_DaishoColumnsCsv.CONTACT_FIRST_NAME) {
				item.setCsvColumnName("Vorname");
			} else if (item.getEDaishoColumnsCsv() == E_DaishoColumnsCsv.CONTACT_LAST_NAME) {
				item.setCsvColumnName("Nachname");
			}
		}
		WP_ImportContactsCsv_Importing importing = null;
		for (IWizardPage page : wizard.getPages()) {
			if (page instanceof WP_ImportContactsCsv_Importing) {
				importing = (WP_ImportContactsCsv_Importing) page;
			}
		}
		dialog.showPage(importing);
		// The thread gets the mapping, the CSV lines with their header, the importing page and the
		// wizard's tokenizer.
		Thread thread = new Thread_ImportContactsCvsStoring(checkForDuplicates, true, mapping,
				new ArrayList<String>(Arrays.asList(lines)), importing, wizard.getTokenizer());
		thread.start();
		// Waits at most thirty seconds, then runs every pending event, so work the thread queued
		// for the UI reaches the page before it is read.
		thread.join(30000);
		while (Display.getCurrent().readAndDispatch()) {
		}
		// The dialog is still open here; the caller closes it.
		return dialog;
	}

	/** A contact that the database rejects leaves the importing page with an error, not complete. */
	@Test
	public void aContactTheDatabaseRejectsIsShownAsAFailure() throws Exception {
		DO_Contact_Type type = DO_Contact_Type.getInstance();
		DA_ContactNameType name = (DA_ContactNameType) type.getAttrType(DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def);
		String table = type.getSQLFullTablename();
		try (Statement st = DaishoDB.getInstance().getConnection().createStatement()) {
			// A check constraint makes the database refuse any contact whose last name is
			// Rejected. The finally block drops it again, so later tests can still store such
			// names.
			st.executeUpdate("ALTER TABLE " + table + " ADD CONSTRAINT CSV_REJECTED CHECK ("
					+ name.getLastNameType().getSQL_ColumNames().get(0) + " <> 'Rejected')");
			try {
				ImportCsvContactsWizardDialog dialog = importNames(false, "Vorname,Nachname", "Csvimport,Rejected");
				// The page state is read before the dialog is closed, since closing disposes it.
				IWizardPage page = dialog.getCurrentPage();
				boolean complete = page.isPageComplete();
				String error = page.getErrorMessage();
				dialog.close();
				assertFalse(complete);
				assertNotNull(error);
			} finally {
				st.executeUpdate("ALTER TABLE " + table + " DROP CONSTRAINT CSV_REJECTED");
			}
		}
	}

	/** With the duplicate check asked for, a row whose contact is already stored is not stored again. */
	@Test
	public void theDuplicateCheckSkipsAContactAlreadyStored() throws Exception {
		// Two equal rows are imported with the duplicate check on, and only one of them may be
		// stored.
		importNames(true, "Vorname,Nachname", "Csvtwice,Tester", "Csvtwice,Tester").close();
		int stored = 0;
		for (DO_Contact contact : DH_Contact_Handler.getInstance().getAllContact()) {
			if (contact.getFirstName().equals("Csvtwice")) {
				stored++;
			}
		}
		assertEquals(1, stored);
	}

	@Test
	public void importThenExport() throws Exception {
		importNames(false, "Vorname,Nachname", "Csvimport,Tester").close();

		// The export goes to a new temporary file, which is deleted at the end.
		File out = File.createTempFile("daisho-export", ".csv");
		W_Contacts_Export_Csv exportWizard = new W_Contacts_Export_Csv();
		ExportCsvContactsWizardDialog exportDialog = new ExportCsvContactsWizardDialog(
				new Shell(Display.getCurrent()), exportWizard);
		exportDialog.setBlockOnOpen(false);
		exportDialog.open();
		exportWizard.setIncludeHeaderRow(true);
		WP_ExportContactsCsv_Exporting exporting = null;
		for (IWizardPage page : exportWizard.getPages()) {
			if (page instanceof WP_ExportContactsCsv_Exporting) {
				exporting = (WP_ExportContactsCsv_Exporting) page;
			}
		}
		exportDialog.showPage(exporting);
		// Marking the page incomplete makes waitFor also wait for the page to be completed, not
		// only for the thread to end.
		exporting.setPageComplete(false);
		Thread exportThread = new Thread_ExportContactsCvsStoring(out.getAbsolutePath(), null, null, exporting,
				exportWizard.getSettings());
		exportThread.start();
		waitFor(exportThread, exporting);
		exportDialog.close();

		// The file is read as UTF-8, and both imported names must appear in it.
		String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("Csvimport") && written.contains("Tester"));
		out.delete();
	}

	/** Next to choose the contacts, with overwriting an existing file accepted, writes nothing yet. */
	@Test
	public void nextToChooseContactsKeepsTheExistingFile() throws Exception {
		File out = File.createTempFile("daisho-keep", ".csv");
		// The file exists with known content, so the overwrite question comes up, and the content
		// later shows whether anything was written.
		Files.write(out.toPath(), Arrays.asList("kept"), StandardCharsets.UTF_8);
		ExportCsvContactsWizardDialog dialog = new ExportCsvContactsWizardDialog(new Shell(Display.getCurrent()),
				new W_Contacts_Export_Csv());
		dialog.setBlockOnOpen(false);
		dialog.open();
		WP_ExportContactsCsv_FirstPage first = (WP_ExportContactsCsv_FirstPage) dialog.getCurrentPage();
		// The first text field takes the folder and the second one the file name.
		UiTestUtil.find(first.getControl(), Text.class).get(0).setText(out.getParent());
		UiTestUtil.find(first.getControl(), Text.class).get(1).setText(out.getName());
		for (Button button : UiTestUtil.find(first.getControl(), Button.class)) {
			// Of the buttons whose label ends in contacts, only Selected contacts is chosen, so
			// Next leads to choosing contacts.
			if (button.getText().endsWith(" contacts")) {
				button.setSelection(button.getText().equals("Selected contacts"));
			}
		}
		// Answers Yes to the next message dialog, the overwrite question; asked[0] is asserted
		// later to show that the question came up.
		boolean[] asked = UiTestUtil.onNextDialog(MessageDialog.class,
				shell -> UiTestUtil.press(shell, IDialogConstants.YES_LABEL));
		UiTestUtil.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
		dialog.close();
		assertTrue(asked[0]);
		// The file must still hold only the kept line.
		assertEquals(Arrays.asList("kept"), Files.readAllLines(out.toPath()));
		out.delete();
	}
}
