/*
 * Builds the first page of the CSV contact import wizard, where the user picks a CSV file, a
 * separator character and whether the file has a header row. The file is chosen only through a
 * shared file dialog, opened either by clicking the read-only path field or by pressing the browse
 * button. Either way, the page is marked complete only when the chosen file exists. When Next is
 * pressed, nextPressed copies the choices into the owning W_Contacts_Import_Csv wizard and then
 * asks the column mapping page to load the file. It relies on the widgets that createControl
 * builds, so createControl must run first.
 */
package com.miberex.daisho.mail.csv.contacts.data_import.wizard;

import java.io.File;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page in the Import CSV Contacts wizard where a user selects the source
 * of the Contact data
 * 
 */
public class WP_ImportContactsCsv_FirstPage extends WizardPage {
	/**
	 * createControl applies this size and the height below to the whole wizard shell, not only to
	 * this page.
	 */
	private static final int WIZZARD_PAGE_WIDTH = 700;
	private static final int WIZZARD_PAGE_HEIGHT = 600;
	private Text filePathText;
	private Button csvFileContainsButton;
	private ComboViewer comboViewer;
	/**
	 * One dialog is shared by both listeners; createControl builds it with a single *.csv filter.
	 */
	private FileDialog fileDialog;
	private String[] extension;
	/**
	 * Set by the dialog listeners and used only to check that the chosen path exists.
	 */
	private File file;

	/**
	 * The combo shows each constant's name through toString and the LabelProvider, while
	 * nextPressed hands its character to the wizard.
	 */
	private enum DelimiterType {
		COMMA("Comma", ','), SEMI_COLON("Semi-colon", ';'), TAB("Tab", '\t'), SPACE(
				"Space", ' ');
		/** Name to use when displayed in drop down.
		 * 
		 */
		public final String name;

		/** Character being used as separator.
		 * 
		 */
		public final char character;

		private DelimiterType(String n, char c) {
			name = n;
			character = c;
		}

		@Override
		public String toString() {
			return name;
		}

		/** Returns all delimiters as array.
		 * 
		 * @return all delimiter types
		 */
		public static DelimiterType[] toArray() {
			// The order of this array is the order of entries in the drop-down.
			return new DelimiterType[] { COMMA, SEMI_COLON, TAB, SPACE };
		}
	}

	/**
	 * Create the wizard page.
	 */
	public WP_ImportContactsCsv_FirstPage(String name) {
		super(name);
		setTitle(Messages.getString("WP_ImportContactsCsv_FirstPage.7")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_ImportContactsCsv_FirstPage.8")); //$NON-NLS-1$
		// Next stays disabled until a dialog listener finds an existing file.
		setPageComplete(false);
	}

	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		// set the size of the parent element - most probably the window of the
		// wizard
		parent.getShell().setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);

		fileDialog = new FileDialog(parent.getShell());
		extension = new String[1];
		extension[0] = "*.csv"; //$NON-NLS-1$
		fileDialog.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.2")); //$NON-NLS-1$
		fileDialog.setFilterExtensions(extension);
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// The four columns give these rows: the intro label spanning 4; path label, path text,
		// blank, browse; separator label, combo, blank, blank; blank, checkbox spanning 3. The
		// blank labels only fill cells so the rows line up.
		gridLayout.numColumns = 4;
		container.setLayout(gridLayout);
		setControl(container);
		{
			Label csvLabel = new Label(container, SWT.NONE);
			csvLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false, 4, 1));
			csvLabel.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.9")); //$NON-NLS-1$
		}
		{
			Label filePathLabel = new Label(container, SWT.NONE);
			filePathLabel.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.0")); //$NON-NLS-1$
		}
		{
			filePathText = new Text(container, SWT.BORDER);
			filePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false));
			filePathText.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					// Starts the dialog at the current path, which is empty until a file has been
					// chosen.
					fileDialog.setFilterPath(filePathText.getText());
					String answer = fileDialog.open();
					// A cancelled dialog clears the path, shows an error and marks the page
					// incomplete, so Next stays disabled until a file is chosen again.
					if (answer == null) {
						filePathText.setText(""); //$NON-NLS-1$
						setPageComplete(false);
						setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
					} else {
						filePathText.setText(answer);
						// The page is complete only when this path exists, so a name typed into
						// the dialog that does not exist leaves Next disabled.
						file = new File(filePathText.getText());
						if (file.exists()) {
							setPageComplete(true);
							setErrorMessage(null);
						} else {
							setPageComplete(false);
							setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
						}
					}
				}
			});
			// Read-only, so the path can only come from the dialog and always passes the existence
			// check above.
			filePathText.setEditable(false);
		}
		{
			//Blank label
			new Label(container, SWT.NONE);
		}
		{
			Button browseButton = new Button(container, SWT.NONE);
			browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
					false, false));
			browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same steps as the mouse listener on the path field, so either control gives
					// the same result.
					fileDialog.setFilterPath(filePathText.getText());
					String answer = fileDialog.open();
					if (answer == null) {
						filePathText.setText(""); //$NON-NLS-1$
						setPageComplete(false);
						setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
					} else {
						filePathText.setText(answer);
						file = new File(filePathText.getText());
						if (file.exists()) {
							setPageComplete(true);
							setErrorMessage(null);
						} else {
							setPageComplete(false);
							setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
						}
					}
				}
			});
			browseButton.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.1")); //$NON-NLS-1$
		}
		{
			Label delimiterLabel = new Label(container, SWT.NONE);
			delimiterLabel.setText("Separator");
		}
		{
			Combo delimiterCombo = new Combo(container, SWT.READ_ONLY);
			delimiterCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					true, false));
			comboViewer = new ComboViewer(delimiterCombo);
			comboViewer.setContentProvider(new ArrayContentProvider());
			comboViewer.setLabelProvider(new LabelProvider());
			comboViewer.setInput(DelimiterType.toArray());
			// Comma is preselected, which matches the wizard's initial delimiter of ','.
			comboViewer.setSelection(new StructuredSelection(DelimiterType.COMMA));
		}
		{
			// Blank label
			new Label(container, SWT.NONE);
		}
		{
			// Blank label
			new Label(container, SWT.NONE);
		}
		{
			// Blank label
			new Label(container, SWT.NONE);
		}
		{
			csvFileContainsButton = new Button(container, SWT.CHECK);
			csvFileContainsButton.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false, 3, 1));
			// Checked by default, so the first line is treated as a header unless the user clears
			// it.
			csvFileContainsButton.setSelection(true);
			csvFileContainsButton
					.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.6")); //$NON-NLS-1$
		}
		
		parent.layout(true);		
	}

	/**
	 * To be invoked when the next button is pressed in this page's parent
	 * wizard.
	 */
	public void nextPressed() {
		W_Contacts_Import_Csv parent = (W_Contacts_Import_Csv) getWizard();
		parent.setFilePath(filePathText.getText());
		// This page always turns duplicate checking off.
		parent.setCheckForDuplicates(false);
		parent.setContainsHeaderRow(csvFileContainsButton.getSelection());
		try {
			StructuredSelection delType = (StructuredSelection) comboViewer
					.getSelection();
			DelimiterType type = (DelimiterType) delType.getFirstElement();
			// An empty combo selection falls back to comma.
			if(type == null){
				type = DelimiterType.COMMA;
			}
			// The wizard rebuilds its tokenizer only when this character differs from the one it
			// holds.
			parent.setDelimiter(type.character);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The page is looked up by the name the wizard constructor registered it under. Populating
		// runs after the setters above, so it sees the new path, header flag and delimiter.
		WP_ImportContactsCsv_ColumnMapping nextPage = (WP_ImportContactsCsv_ColumnMapping) parent
				.getPage(E_WizardPageNames.CONTACTS_CSV_IMPORT_COLUMN_MAPPING
						.getString());
		nextPage.populateDataFromFile();
	}
}
