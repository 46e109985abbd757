package com.miberex.daisho.mail.csv.contacts.data_import.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Page for showing user the progress of data import
 *
 */
public class WP_ImportContactsCsv_Importing extends WizardPage {
	private ProgressBar progressBar;
	/**
	 * Placed right of the bar; the bar's right edge is attached to this label's left edge.
	 */
	private Label progressLabel; //To be used to show status in %

	/**
	 * Create the wizard page.
	 */
	public WP_ImportContactsCsv_Importing(String name) {
		super(name);
		setTitle("Importing contacts");
		setDescription("The wizard is now importing the contacts into DAISHO");
		setPageComplete(false);
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);
		
		progressBar = new ProgressBar(container, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.left = new FormAttachment(0, 5);
		fd_progressBar.top = new FormAttachment(0, 23);
		progressBar.setLayoutData(fd_progressBar);
		
		progressLabel = new Label(container, SWT.RIGHT);
		// Set after the label exists because the attachment refers to it; the label is pinned 37
		// pixels in from the right edge, 32 wide with a 5 pixel margin.
		fd_progressBar.right = new FormAttachment(progressLabel, -5, SWT.LEFT);
		FormData fd_progressLabel = new FormData();
		fd_progressLabel.left = new FormAttachment(100, -37);
		fd_progressLabel.right = new FormAttachment(100, -5);
		fd_progressLabel.top = new FormAttachment(progressBar, 0, SWT.TOP);
		progressLabel.setLayoutData(fd_progressLabel);
		progressLabel.setText("0 %");
		parent.layout();
	}
	
	/** Set maximum value for the progress bar
	 * 
	 * @param max maximum value for progress bar
	 */
	public void setProgressMaximum(int max){
		progressBar.setMaximum(max);
	}
	
	/** Sets the current value of progress
	 * 
	 * @param value current value of progress
	 */
	public void setProgressValue(int value){
		progressBar.setSelection(value);
	}
	
	/**
	 * Percentage uses integer division, e.g. selection 7 of maximum 20 gives 35 %; a maximum of 0
	 * throws ArithmeticException, so setProgressMaximum must be called first.
	 */
	public void incrementProgressValue(){
		// ProgressBar clamps the selection at its maximum, so extra calls stay at 100 %.
		progressBar.setSelection(progressBar.getSelection() + 1);
		String text = progressBar.getSelection() * 100 / progressBar.getMaximum() + " %";
		progressLabel.setText(text);
	}
	
	public int getProgressMaximum(){
		return (progressBar.getMaximum());
	}
	
	/** Sets text of the label which shows progress in %
	 * 
	 * @param text text to display
	 */
	public void setProgressLabelText(String text){
		progressLabel.setText(text);
	}
	
	/**
	 * This page has no previous page
	 */
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null hides Back, so once importing starts the user cannot return to the
		// earlier pages.
		return null;
	}
}
