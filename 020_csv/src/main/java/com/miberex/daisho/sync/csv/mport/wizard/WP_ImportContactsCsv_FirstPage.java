/*
 * Builds the first page of the contacts CSV import wizard. On it the user picks a file, a
 * delimiter, whether the file has a header row and a character set, and sees a preview of the
 * file's first lines. Choosing a file through the dialog marks the page complete only when the
 * file exists. The browse handler and any encoding change rebuild the preview through updateTable,
 * which reads sample rows with getSample. nextPressed copies the chosen settings onto the owning
 * wizard and then asks the column mapping page to load data from the file.
 */
package com.miberex.daisho.sync.csv.mport.wizard;

import com.miberex.daisho.gui_core.widgets.DW_CharacterSetSelectionCombo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class WP_ImportContactsCsv_FirstPage extends WizardPage
{
    /**
     * Size in pixels forced on the whole wizard shell when this page's controls are built, so it
     * applies to every page shown in that shell.
     */
    private static final int WIZARD_PAGE_WIDTH = 700;

    private static final int WIZARD_PAGE_HEIGHT = 600;

    private Text filePathText;

    private Button csvFileContainsButton;

    private ComboViewer delimiterSelection;

    private FileDialog fileDialog;

    /**
     * Filter patterns for the file dialog; it holds the single pattern *.csv.
     */
    private String[] extension;

    /**
     * File last chosen through the dialog; it is set even when the path turns out not to exist.
     */
    private File file;

    private ComboViewer encodingSelection;

    /**
     * Table that shows the rows from getSample, one String[] per table row.
     */
    private TableViewer encodingPreview;

    /**
     * Delimiters the user can choose. Each pairs a localized label, which the combo shows through
     * toString, with the character used to split lines.
     */
    private enum DelimiterType {
        COMMA(Messages.getString("WP_ImportContactsCsv_FirstPage.10"), ','), //$NON-NLS-1$
        SEMI_COLON(Messages.getString("WP_ImportContactsCsv_FirstPage.12"), ';'), //$NON-NLS-1$
        TAB(Messages.getString("WP_ImportContactsCsv_FirstPage.13"), '\t'), //$NON-NLS-1$
        SPACE(Messages.getString("WP_ImportContactsCsv_FirstPage.14"), ' '); //$NON-NLS-1$

        public final String name;

        public final char character;

        DelimiterType(String name, char character) {
            this.name = name;
            this.character = character;
        }

        public String toString() {
            return this.name;
        }

        /**
         * Fixed order for the combo; COMMA comes first and is also the preselected entry.
         */
        public static DelimiterType[] toArray() {
            return new DelimiterType[] { COMMA, SEMI_COLON, TAB, SPACE };
        }

        public char getCharacter() {
            return character;
        }
    };

    /**
     * The page starts incomplete, so Next stays disabled until an existing file has been chosen.
     */
    public WP_ImportContactsCsv_FirstPage(String pageName) {
        super(pageName);
        setTitle(Messages.getString("WP_ImportContactsCsv_FirstPage.7")); //$NON-NLS-1$
        setDescription(Messages.getString("WP_ImportContactsCsv_FirstPage.8")); //$NON-NLS-1$
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        parent.getShell().setSize(WIZARD_PAGE_WIDTH, WIZARD_PAGE_HEIGHT);

        // One dialog is shared by the path field and the browse button, and each opening passes
        // the current path text as the filter path.
        fileDialog = new FileDialog(parent.getShell());
        extension = new String[1];
        extension[0] = "*.csv"; //$NON-NLS-1$
        fileDialog.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.2")); //$NON-NLS-1$
        fileDialog.setFilterExtensions(extension);

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        // Four grid columns; the empty Label widgets created below only fill cells so that the
        // next widget lands in the intended column.
        gridLayout.numColumns = 4;
        container.setLayout(gridLayout);

        setControl(container);

        Label csvLabel = new Label(container, SWT.NONE);
        csvLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        csvLabel.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.9")); //$NON-NLS-1$

        Label filePathLabel = new Label(container, SWT.NONE);
        filePathLabel.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.0")); //$NON-NLS-1$

        filePathText = new Text(container, SWT.BORDER);
        filePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Clicking the read-only path field opens the same file dialog as the browse button.
        filePathText.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent e) {
                fileDialog.setFilterPath(filePathText.getText());
                String dialogResult = fileDialog.open();
                // A cancelled dialog clears the path, shows an error and marks the page
                // incomplete.
                if (dialogResult == null) {
                    filePathText.setText(""); //$NON-NLS-1$
                    setPageComplete(false);
                    setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
                } else {
                    filePathText.setText(dialogResult);
                    // The page counts as complete only when the chosen path exists on disk.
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
        // Read-only, so the path can only be filled in from the dialog.
        filePathText.setEditable(false);
        new Label(container, SWT.NONE);
        Button browseButton = new Button(container, SWT.NONE);
        browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fileDialog.setFilterPath(filePathText.getText());
                String dialogResult = fileDialog.open();
                if (dialogResult == null) {
                    filePathText.setText(""); //$NON-NLS-1$
                    setPageComplete(false);
                    setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
                } else {
                    filePathText.setText(dialogResult);
                    file = new File(filePathText.getText());
                    if (file.exists()) {
                        setPageComplete(true);
                        setErrorMessage(null);
                        // The preview is rebuilt from the newly chosen file.
                        updateTable();
                    } else {
                        setPageComplete(false);
                        setErrorMessage(Messages.getString("WP_ImportContactsCsv_FirstPage.11")); //$NON-NLS-1$
                    }
                }
            }
        });
        browseButton.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.1")); //$NON-NLS-1$

        Label delimiterLabel = new Label(container, SWT.NONE);
        delimiterLabel.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.15")); //$NON-NLS-1$

        Combo combo = new Combo(container, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        delimiterSelection = new ComboViewer(combo);
        delimiterSelection.setContentProvider(new ArrayContentProvider());
        delimiterSelection.setLabelProvider(new LabelProvider());
        delimiterSelection.setInput(DelimiterType.toArray());
        delimiterSelection.setSelection(new StructuredSelection(DelimiterType.COMMA));

        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        csvFileContainsButton = new Button(container, SWT.CHECK);
        csvFileContainsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        // The header-row option starts checked; nextPressed passes its state to the wizard.
        csvFileContainsButton.setSelection(true);
        csvFileContainsButton.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.6")); //$NON-NLS-1$

        Combo encodingCombo = new Combo(container, SWT.READ_ONLY);
        encodingCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        // The character-set combo is used as a ComboViewer whose selected element is read back as
        // a Charset in getSample and nextPressed. Changing the selection reloads the preview.
        encodingSelection = new DW_CharacterSetSelectionCombo(encodingCombo);
        encodingSelection.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateTable();
            }
        });

        Table table = new Table(container, SWT.BORDER);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

        // Five fixed columns titled with a message plus the index 0 to 4. A row with more fields
        // shows only its first five, and a shorter row leaves the remaining cells blank.
        for (int i = 0; i < 5; i++) {
            TableColumn col = new TableColumn(table, SWT.NONE);
            col.setText(Messages.getString("WP_ImportContactsCsv_FirstPage.16") + i); //$NON-NLS-1$
            col.setWidth(100);
        }

        encodingPreview = new TableViewer(table);
        encodingPreview.setContentProvider(new ArrayContentProvider());
        encodingPreview.setLabelProvider(new ITableLabelProvider()
        {
            @Override
            public void removeListener(ILabelProviderListener listener) {
            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void addListener(ILabelProviderListener listener) {
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                // An out-of-range index throws inside the try and yields an empty cell, e.g. a row
                // with 3 fields in column 4.
                if (element instanceof String[]) {
                    String[] array = (String[]) element;
                    try {
                        return array[columnIndex];
                    } catch (Exception e) {
                        return ""; //$NON-NLS-1$
                    }
                } else {
                    return ""; //$NON-NLS-1$
                }
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        });
        parent.layout(true);
    }

    /**
     * Reads up to 10 lines of the file in the path field with the selected charset and splits each
     * line on the selected delimiter. Every double quote is then removed and each field trimmed.
     * String.split treats the delimiter as a regular expression, which does no harm here because
     * comma, semicolon, tab and space are not special characters, and it drops trailing empty
     * fields. For example, with semicolon the line a; "b" ;; becomes [a, b]. Any failure, such as
     * an unreadable path, is rethrown as a RuntimeException.
     */
    protected List<String[]> getSample() {
        try {
            StructuredSelection selection = (StructuredSelection) delimiterSelection.getSelection();
            DelimiterType type = (DelimiterType) selection.getFirstElement();
            String delimiter = String.valueOf(type.getCharacter());
            ArrayList<String[]> sample = new ArrayList<String[]>();
            selection = (StructuredSelection) encodingSelection.getSelection();
            Charset charset = (Charset) selection.getFirstElement();
            // preview only the first lines of the file
            try (BufferedReader rdr = new BufferedReader(new InputStreamReader(new FileInputStream(filePathText.getText()), charset))) {
                for (int i = 0; i < 10; i++) {
                    String current = ""; //$NON-NLS-1$
                    // Stops early and returns the rows read so far when the file has fewer than 10
                    // lines; an empty file gives an empty list.
                    if ((current = rdr.readLine()) == null)
                        return sample;
                    String[] strings = current.split(delimiter);
                    for (int j = 0; j < strings.length; j++)
                        strings[j] = strings[j].replaceAll("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
                    sample.add(strings);
                }
            }
            return sample;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the preview rows, then packs each column to fit its new content.
     */
    private void updateTable() {
        List<String[]> sample = getSample();
        encodingPreview.setInput(sample);
        for (TableColumn column : encodingPreview.getTable().getColumns()) {
            column.pack();
        }
    }

    /**
     * Copies the page's choices onto the wizard: path, header flag, charset name and delimiter.
     * Duplicate checking is always set off. The delimiter falls back to COMMA when nothing is
     * selected, and a failure while reading it is only printed. The mapping page is filled last,
     * after every setting has been stored.
     */
    public void nextPressed() {
        W_Contacts_Import_Csv parentWizard = (W_Contacts_Import_Csv) getWizard();
        parentWizard.setFilePath(filePathText.getText());

        parentWizard.setCheckForDuplicates(false);
        parentWizard.setContainsHeaderRow(csvFileContainsButton.getSelection());
        StructuredSelection sel = (StructuredSelection) encodingSelection.getSelection();
        Charset charset = (Charset) sel.getFirstElement();
        // The charset's canonical name is what the wizard stores as the encoding.
        parentWizard.setEnconding(charset.name());

        try {
            StructuredSelection selection = (StructuredSelection) delimiterSelection.getSelection();
            DelimiterType type = (DelimiterType) selection.getFirstElement();
            if (type == null) {
                type = DelimiterType.COMMA;
            }
            // Passing the same delimiter as before keeps the wizard's cached tokenizer; a
            // different one discards it.
            parentWizard.setDelimiter(type.character);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WP_ImportContactsCsv_ColumnMapping nextPage;
        nextPage = (WP_ImportContactsCsv_ColumnMapping) parentWizard.getPage(E_WizardPageNames.CONTACTS_CSV_IMPORT_COLUMN_MAPPING.getString());
        nextPage.populateDataFromFile();
    }
}
