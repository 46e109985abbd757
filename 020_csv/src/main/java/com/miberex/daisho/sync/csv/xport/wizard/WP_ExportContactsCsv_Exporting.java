/*
 * Shows a progress bar with a percentage label that something outside this class drives through
 * its public methods; the bar and label only exist after createControl. Back navigation is
 * blocked, and nothing in this class marks the page complete.
 */
package com.miberex.daisho.sync.csv.xport.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WP_ExportContactsCsv_Exporting extends WizardPage {
	
	private ProgressBar progressBar;
	private Label progressLabel;
	
	public WP_ExportContactsCsv_Exporting(String pageName) {
		super(pageName);

		setTitle(Messages.getString("WP_ExportContactsCsv_Exporting.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_ExportContactsCsv_Exporting.1")); //$NON-NLS-1$
		
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);

		setControl(container);
		
		progressBar = new ProgressBar(container, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.left = new FormAttachment(0, 5);
		fd_progressBar.top = new FormAttachment(0, 23);
		progressBar.setLayoutData(fd_progressBar);
		
		progressLabel = new Label(container, SWT.RIGHT);
		// Set only after the label exists, since the bar's right edge is attached 5 px to the left
		// of the label.
		fd_progressBar.right = new FormAttachment(progressLabel, -5, SWT.LEFT);
		FormData fd_progressLabel = new FormData();
		// The label is held at a fixed 32 px width at the right edge, enough for a short
		// percentage.
		fd_progressLabel.left = new FormAttachment(100, -37);
		fd_progressLabel.right = new FormAttachment(100, -5);
		fd_progressLabel.top = new FormAttachment(progressBar, 0, SWT.TOP);
		progressLabel.setLayoutData(fd_progressLabel);
		progressLabel.setText("0 %"); //$NON-NLS-1$
		
		parent.layout();
	}

	public void setProgressMaximum(int max){
		progressBar.setMaximum(max);
	}
	
	public void setProgressValue(int value){
		progressBar.setSelection(value);
	}
	
	/**
	 * Advances the bar by one step and shows the integer percentage of the maximum, for example 50
	 * of 200 gives 50 * 100 / 200 = 25 %. Multiplying before dividing keeps small steps from
	 * rounding to zero.
	 */
	public void incrementProgressValue(){
		progressBar.setSelection(progressBar.getSelection() + 1);

		String percentage = new StringBuilder(String.valueOf(
				progressBar.getSelection() * 100 / progressBar.getMaximum())).append(" %").toString(); //$NON-NLS-1$
		
		progressLabel.setText(percentage);
	}
	
	public int getProgressMaximum(){
		return progressBar.getMaximum();
	}
	
	/**
	 * Replaces the percentage text; a later incrementProgressValue overwrites it again.
	 */
	public void setProgressLabelText(String text){
		progressLabel.setText(text);
	}
	
	/**
	 * Returns null so that the user cannot navigate back from this page.
	 */
	@Override
	public IWizardPage getPreviousPage(){
		return null;
	}

}
