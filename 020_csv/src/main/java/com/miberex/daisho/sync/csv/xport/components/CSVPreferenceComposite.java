/*
 * Builds a panel of check boxes and radio buttons for CSV export options (header row, field
 * separator, text enclosure) and shows a live preview of three sample columns in a read-only text
 * box. Every selection listener calls showExample, which rebuilds the preview from the current
 * widget states. initValues and storeValues copy the same seven options between the widgets and
 * the shared CSVExportPreferenceStore instance. setDefaultValues resets the widgets without
 * touching the store, and getSettings turns the current choices into a map. The constructor must
 * fill exampleValue before its first showExample call.
 */
package com.miberex.daisho.sync.csv.xport.components;

import com.miberex.daisho.sync.csv.pref.CSVExportPreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class CSVPreferenceComposite extends Composite {

    /**
     * One store instance is shared by every panel, so storeValues in one panel changes what
     * initValues reads in any other.
     */
    private static CSVExportPreferenceStore prefs = CSVExportPreferenceStore.getInstance();
    private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
    private final Button btnSingleQoutation;
    private final Button btnDoubleQuatation;
    private final Button btnComma;
    private final Button btnSemicolon;
    private final Button btnTab;
    private final Button btnHeader;
    private final Button btnSurroundTextWith;
    /**
     * Reused by getSettings: the same map object is cleared and refilled on each call.
     */
    private Map<String, Object> settings;
    /**
     * Sample cell text per header label, filled by initExampleValues; showExample looks values up
     * by the header labels.
     */
    private Map<String, String> exampleValue;
    private Text exampleText;

    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public CSVPreferenceComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout());

        btnHeader = new Button(this, SWT.CHECK);
        // This default is overwritten when initValues runs later in the constructor.
        btnHeader.setSelection(true);
        btnHeader.setText(Messages.getString("CSVPreferenceComposite.1"));
        btnHeader.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });

        // Radio buttons sharing one Group are mutually exclusive in SWT, so user clicks leave at
        // most one separator selected.
        Group separatorGroup = new Group(this, SWT.NONE);
        separatorGroup.setLayout(new GridLayout());
        separatorGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        separatorGroup.setText(Messages.getString("CSVPreferenceComposite.2"));

        btnComma = new Button(separatorGroup, SWT.RADIO);
        btnComma.setText(Messages.getString("CSVPreferenceComposite.3"));
        btnComma.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });
        btnSemicolon = new Button(separatorGroup, SWT.RADIO);
        btnSemicolon.setText(Messages.getString("CSVPreferenceComposite.4")); //$NON-NLS-1$
        btnSemicolon.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });
        btnTab = new Button(separatorGroup, SWT.RADIO);
        btnTab.setText(Messages.getString("CSVPreferenceComposite.5")); //$NON-NLS-1$
        btnTab.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });

        Group enclosureGroup = new Group(this, SWT.NONE);
        enclosureGroup.setLayout(new GridLayout());
        enclosureGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        enclosureGroup.setText(Messages.getString("CSVPreferenceComposite.6"));

        btnSurroundTextWith = new Button(enclosureGroup, SWT.CHECK);
        btnSurroundTextWith.setText(Messages.getString("CSVPreferenceComposite.7")); //$NON-NLS-1$
        btnSurroundTextWith.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The quote choices only matter while enclosing is on, so they are disabled
                // otherwise, and the preview is refreshed.
                btnSingleQoutation.setEnabled(btnSurroundTextWith.getSelection());
                btnDoubleQuatation.setEnabled(btnSurroundTextWith.getSelection());
                showExample();
            }
        });
        // Shares enclosureGroup with the check box, but only the two quote radios exclude each
        // other.
        btnSingleQoutation = new Button(enclosureGroup, SWT.RADIO);
        btnSingleQoutation.setText(Messages.getString("CSVPreferenceComposite.8")); //$NON-NLS-1$
        btnSingleQoutation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });
        btnDoubleQuatation = new Button(enclosureGroup, SWT.RADIO);
        btnDoubleQuatation.setText(Messages.getString("CSVPreferenceComposite.9")); //$NON-NLS-1$
        btnDoubleQuatation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showExample();
            }
        });
        // Runs before exampleText exists; SWT setSelection raises no selection events, so no
        // listener reaches showExample here.
        initValues();
        // Matches the quote radios' enabled state to the loaded enclose option, as the check box
        // listener does on each click.
        btnSingleQoutation.setEnabled(btnSurroundTextWith.getSelection());
        btnDoubleQuatation.setEnabled(btnSurroundTextWith.getSelection());

        Group exampleGroup = new Group(this, SWT.NONE);
        exampleGroup.setLayout(new GridLayout());
        exampleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        exampleGroup.setText(Messages.getString("CSVPreferenceComposite.10"));

        // Multi-line and not editable: it only shows the text that showExample sets.
        exampleText = new Text(exampleGroup, SWT.BORDER | SWT.MULTI);
        exampleText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        exampleText.setEditable(false);
        exampleText.setText(Messages.getString("CSVPreferenceComposite.11")); //$NON-NLS-1$
        // Must come before showExample, which reads exampleValue and would fail on a null map.
        initExampleValues();
        showExample();

    }

    /**
     * Rebuilds the preview: for each of three header labels it takes the sample value, wraps label
     * and value in the chosen quote when enclosing is on, appends the chosen separator to each,
     * and joins them into one header line and one value line.
     */
    private void showExample() {
        StringBuilder headerBuilder = new StringBuilder();
        StringBuilder valueBuilder = new StringBuilder();
        String[] headerArray = {Messages.getString("CSVPreferenceComposite.12"), //$NON-NLS-1$
                Messages.getString("CSVPreferenceComposite.13"), Messages.getString("CSVPreferenceComposite.14")};//$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < headerArray.length; i++) {
            String key = headerArray[i];
            String value = exampleValue.get(key);
            // If enclosing is on but neither quote radio is selected, label and value stay bare.
            if (btnSurroundTextWith.getSelection()) {
                if (btnSingleQoutation.getSelection()) {
                    key = new StringBuilder("'").append(key).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                    value = new StringBuilder("'").append(value).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (btnDoubleQuatation.getSelection()) {
                    key = new StringBuilder("\"").append(key).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                    value = new StringBuilder("\"").append(value).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // Example with comma and double quotes: label K becomes "K", so three labels build
            // "K1","K2","K3", before the final character is swapped below.
            if (btnComma.getSelection()) {
                key = new StringBuilder(String.valueOf(key)).append(",").toString(); //$NON-NLS-1$
                value = new StringBuilder(String.valueOf(value)).append(",").toString(); //$NON-NLS-1$
            } else if (btnSemicolon.getSelection()) {
                key = new StringBuilder(String.valueOf(key)).append(";").toString(); //$NON-NLS-1$
                value = new StringBuilder(String.valueOf(value)).append(";").toString(); //$NON-NLS-1$
            } else if (btnTab.getSelection()) {
                key = new StringBuilder(String.valueOf(key)).append("|").toString(); //$NON-NLS-1$
                value = new StringBuilder(String.valueOf(value)).append("|").toString(); //$NON-NLS-1$
            }
            headerBuilder.append(key);
            valueBuilder.append(value);
        }
        // Replaces the final character, which is the separator from the last pass when one is
        // chosen, with the line separator, so "K1","K2","K3", ends in a line break; headerArray is
        // never empty, so the length is at least one.
        headerBuilder.replace(headerBuilder.length() - 1, headerBuilder.length(), LINE_SEPARATOR);
        valueBuilder.replace(valueBuilder.length() - 1, valueBuilder.length(), LINE_SEPARATOR);
        // The header line is shown above the value line only when the header box is checked.
        if (btnHeader.getSelection()) {
            exampleText.setText(new StringBuilder(String.valueOf(headerBuilder.toString())).append(valueBuilder.toString())
                    .toString());
        } else {
            exampleText.setText(valueBuilder.toString());
        }
    }

    private void initExampleValues() {
        // Created once; repeated calls overwrite the same three entries.
        if (exampleValue == null) {
            exampleValue = new HashMap<String, String>();
        }
        exampleValue.put(Messages.getString("CSVPreferenceComposite.29"), Messages.getString("CSVPreferenceComposite.30"));
        exampleValue.put(Messages.getString("CSVPreferenceComposite.31"), Messages.getString("CSVPreferenceComposite.32"));
        exampleValue.put(Messages.getString("CSVPreferenceComposite.33"), Messages.getString("CSVPreferenceComposite.34"));

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Loads the seven stored options into the widgets; since setSelection raises no events, this
     * call does not rebuild the preview.
     */
    public void initValues() {
        btnHeader.setSelection(prefs.getHeaderOption());
        btnComma.setSelection(prefs.getSeparatorOption_Comma());
        btnSemicolon.setSelection(prefs.getSeparatorOption_Semi());
        btnTab.setSelection(prefs.getSeparatorOption_Tab());
        btnSurroundTextWith.setSelection(prefs.getSurroundOption());
        btnSingleQoutation.setSelection(prefs.getSurroundOption_Single());
        btnDoubleQuatation.setSelection(prefs.getSurroundOption_Double());
    }

    /**
     * Resets the widgets to header on, comma, enclosing off with double quote preselected; the
     * store changes only on a later storeValues.
     */
    public void setDefaultValues() {
        btnHeader.setSelection(true);
        btnComma.setSelection(true);
        btnSemicolon.setSelection(false);
        btnTab.setSelection(false);
        btnSurroundTextWith.setSelection(false);
        btnSingleQoutation.setSelection(false);
        btnDoubleQuatation.setSelection(true);
    }

    /**
     * Writes each widget's state through the matching store setter, the reverse of initValues.
     */
    public void storeValues() {
        prefs.setHeaderOption(btnHeader.getSelection());
        prefs.setSeparatorOption_Comma(btnComma.getSelection());
        prefs.setSeparatorOption_Semi(btnSemicolon.getSelection());
        prefs.setSeparatorOption_Tab(btnTab.getSelection());
        prefs.setSurroundOption(btnSurroundTextWith.getSelection());
        prefs.setSurroundOption_Single(btnSingleQoutation.getSelection());
        prefs.setSurroundOption_Double(btnDoubleQuatation.getSelection());
    }

    /**
     * @return the settings
     */
    public Map<String, Object> getSettings() {
        if (settings == null) {
            settings = new HashMap<String, Object>();
        }
        // Callers holding an earlier result see it change, since the same map is cleared and
        // refilled here.
        settings.clear();
        // The header flag is always present; separator and quote entries appear only for selected
        // options.
        settings.put(Messages.getString("CSVPreferenceComposite.35"), new Boolean(btnHeader.getSelection()));
        if (btnComma.getSelection()) {
            settings.put(Messages.getString("CSVPreferenceComposite.36"), Messages.getString("CSVPreferenceComposite.37"));
        }
        if (btnSemicolon.getSelection()) {
            settings.put(Messages.getString("CSVPreferenceComposite.38"), Messages.getString("CSVPreferenceComposite.39"));
        }
        if (btnTab.getSelection()) {
            settings.put(Messages.getString("CSVPreferenceComposite.40"), Messages.getString("CSVPreferenceComposite.41"));
        }
        // Quote entries are added only while enclosing is on, even if a quote radio is still
        // selected.
        if (btnSurroundTextWith.getSelection()) {
            if (btnSingleQoutation.getSelection()) {
                settings.put(Messages.getString("CSVPreferenceComposite.42"), Messages.getString("CSVPreferenceComposite.43"));
            }
            if (btnDoubleQuatation.getSelection()) {
                settings.put(Messages.getString("CSVPreferenceComposite.44"), Messages.getString("CSVPreferenceComposite.45"));
            }
        }
        return settings;
    }

}
