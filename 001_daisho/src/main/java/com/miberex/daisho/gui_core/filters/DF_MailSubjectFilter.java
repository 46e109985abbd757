package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Filters for the subject of an email and optionally also the body.
 * 
 * <p>
 * FIXME: should also take the body field as an optional configuration value.
 */
public class DF_MailSubjectFilter extends DaishoGuiFilter implements SelectionListener, ModifyListener {

    private Text textSearchTerm;
    private final Button subjectButton;
    private final Button bodyButton;


    /**
     * Creates the subject filter with Text field.
     * 
     * @param parent
     * @param style
     */
    public DF_MailSubjectFilter(Composite parent, int style, DA_DaishoAttrType attributeType) {
        super(parent, style, attributeType);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        setLayout(gridLayout);

        // Row 1
        // Search Term Label
        Label label = new Label(this, SWT.NONE);
        label.setText(Messages.getString("DF_MailSubjectFilter.3")); //$NON-NLS-1$
        // Search Term Text Box
        textSearchTerm = new Text(this, SWT.BORDER);
        textSearchTerm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Grabs mouse capture for the text box when the filter is created.
        textSearchTerm.setCapture(true);
        textSearchTerm.addModifyListener(this);

        // Row 2
        // Search In: Label
        Label lblSearchIn = new Label(this, SWT.NONE);
        lblSearchIn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        lblSearchIn.setText(Messages.getString("DF_MailSubjectFilter.4")); //$NON-NLS-1$
        // Columns
        // Subject Check Box
        subjectButton = new Button(this, SWT.CHECK);
        // Both boxes start checked, but reset leaves only the subject checked.
        subjectButton.setSelection(true);
        subjectButton.addSelectionListener(this);
        subjectButton.setText(Messages.getString("DF_MailSubjectFilter.5")); //$NON-NLS-1$
        // Body Check Box
        bodyButton = new Button(this, SWT.CHECK);
        bodyButton.setSelection(true);
        bodyButton.addSelectionListener(this);
        bodyButton.setText(Messages.getString("DF_MailSubjectFilter.6")); //$NON-NLS-1$


    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
    /**
     * {@inheritDoc}
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        buildFilter(getSearchTerm());
    }

/**
 * {@inheritDoc}
 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        Widget widget = e.widget;

        // No check boxes selected? Force the other one back on.
        if(!subjectButton.getSelection() && !bodyButton.getSelection()) {
            if(widget == subjectButton) {
                bodyButton.setSelection(true);
            }
            else if(widget == bodyButton) {
                subjectButton.setSelection(true);
            }
        }

        // The filter is rebuilt only while the subject box is checked; otherwise the previous
        // expression stays until the text changes.
        if(subjectButton.getSelection()) {
            buildFilter(getSearchTerm());
        }
    }

    /**
     * With the subject box unchecked, or a blank term, the filter is cleared to null.
     */
    public void buildFilter(String searchTerm) {
        // Prepare the custom filter
        DA_DaishoAttrType attributeType = getAttributeType(); 
        if (attributeType == null) {
            return;
        }

        FilterExpr filter = null;

        if(subjectButton.getSelection()) {
            // Creates the filter for the subject
            if(searchTerm != null && !searchTerm.isEmpty()) {
                // Wrapping in wildcards makes this a contains match, for example "abc" becomes
                // "%abc%".
                searchTerm = "%" + searchTerm + "%";
                filter = new BLeafFilter(attributeType, E_FilterOp.LIKE, searchTerm);
            }
        }

        // Add the search filter to the global filters
        setFilter(filter);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyText(ModifyEvent e) {
        // Every keystroke rebuilds the filter.
        buildFilter(getSearchTerm());
    }

    /**
     * Control tells if we search the term in the body.
     * NOTE: not implemented.
     * @return True if we search from the body too.
     */
    public boolean isSearchInBody() {
        // The body setting is read here only; buildFilter ignores it.
        return bodyButton.getSelection();
    }

    /**
     * Control tells if we search the term in the subject.
     * @return True if we search from the subject.
     */
    public boolean isSearchInSubject() {
        return subjectButton.getSelection();
    }

    public String getSearchTerm() {
        String term = textSearchTerm.getText();
        if(term != null) {
            // Trimmed, so a term made only of spaces counts as empty and clears the filter.
            term = term.trim();
        }
        return term;
    }

    @Override
    public void reset() {
        // setText fires modifyText, which rebuilds with an empty term and clears the filter.
        textSearchTerm.setText(""); //$NON-NLS-1$
        subjectButton.setSelection(true);
        bodyButton.setSelection(false);
    }

    @Override
    public E_FilterType getType() {
        return E_FilterType.MAIL_SUBJECT;
    }

}
