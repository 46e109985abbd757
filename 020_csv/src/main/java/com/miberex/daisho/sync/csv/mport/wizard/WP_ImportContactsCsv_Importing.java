/*
 * Shows import progress as a bar and a percentage label. Callers set a maximum, then increment or
 * set the value, and may replace the label text. The page stays incomplete and disables going
 * back.
 */
package com.miberex.daisho.sync.csv.mport.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WP_ImportContactsCsv_Importing extends WizardPage
{

    private ProgressBar progressBar;

    private Label progressLabel;

    public WP_ImportContactsCsv_Importing(String pageName) {
        super(pageName);
        setTitle(Messages.getString("WP_ImportContactsCsv_Importing.0")); //$NON-NLS-1$
        setDescription(Messages.getString("WP_ImportContactsCsv_Importing.1")); //$NON-NLS-1$

        // Left incomplete, so the wizard's Finish stays disabled while this page belongs to it.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        setControl(container);

        progressBar = new ProgressBar(container, SWT.NONE);
        progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        progressLabel = new Label(container, SWT.RIGHT);
        progressLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        progressLabel.setText("0 %"); //$NON-NLS-1$
        parent.layout();
    }

    public void setProgressMaximum(int max) {
        this.progressBar.setMaximum(max);
    }

    public void setProgressValue(int value) {
        this.progressBar.setSelection(value);
    }

    /**
     * Adds one step and shows the integer percentage, e.g. a maximum of 8 and a selection of 3
     * gives 300 / 8 = 37 %. SWT keeps the selection within the bar's range, so extra increments
     * stay at 100 %.
     */
    public void incrementProgressValue() {
        this.progressBar.setSelection(this.progressBar.getSelection() + 1);
        String percentage = Integer.toString((this.progressBar.getSelection() * 100) / this.progressBar.getMaximum()) + " %"; //$NON-NLS-1$
        this.progressLabel.setText(percentage);
    }

    public int getProgressMaximum() {
        return this.progressBar.getMaximum();
    }

    /**
     * Text set here stays until the next increment overwrites it with a percentage.
     */
    public void setProgressLabelText(String text) {
        this.progressLabel.setText(text);
    }

    /**
     * Returning null disables Back, so earlier pages can't be reached from this one.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }
}
