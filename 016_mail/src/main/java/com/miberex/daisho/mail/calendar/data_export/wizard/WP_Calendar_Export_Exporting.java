/*
 * Builds the read-only progress page of the calendar export wizard. It has a title label, a
 * progress bar with a percentage label beside it, and three text labels exposed as public fields
 * so other code can write to them. The bar runs from 0 to PROGRESS_MAX and is moved only through
 * setProgressSelection. The page starts incomplete and refuses to go back, so the user can neither
 * return to earlier pages nor advance until the page is marked complete elsewhere.
 */
package com.miberex.daisho.mail.calendar.data_export.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WP_Calendar_Export_Exporting extends WizardPage {
	/**
	 * These public widget fields stay null until createControl has run, and any writer must use
	 * the SWT UI thread, since SWT widgets reject access from other threads.
	 */
	public ProgressBar progressBar;
	public Label progressLabel;
	public Label importedLabel;
	public Label attentionLabel;

	/**
	 * Upper bound of the bar, so a selection of 25000 fills a quarter of it.
	 */
	private final int PROGRESS_MAX = 100000;
	Logger log = Logger.getLogger(WP_Calendar_Export_Exporting.class);

	public WP_Calendar_Export_Exporting( String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Calendar_Export_Exporting.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Calendar_Export_Exporting.1")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the wizard
	 * 
	 */
	public void createControl(final Composite parent) {

		final Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FormLayout());
		
		setControl(container);
		// Keeps Next disabled through canFlipToNextPage until some caller sets the page complete.
		setPageComplete(false);
		
		final Label theWizardIsLabel = new Label(container, SWT.NONE);
		final FormData theWizardIsFormData = new FormData();
		theWizardIsFormData.bottom = new FormAttachment(0, 30);
		theWizardIsFormData.top = new FormAttachment(0, 10);
		theWizardIsFormData.right = new FormAttachment(0, 472);
		theWizardIsFormData.left = new FormAttachment(0, 10);
		theWizardIsLabel.setLayoutData(theWizardIsFormData);
		theWizardIsLabel.setText(Messages.getString("WP_Calendar_Export_Exporting.2")); //$NON-NLS-1$
		
		final Label percentageLabel = new Label(container, SWT.NONE);
		final FormData percentageFormData = new FormData();
		// The percentage label is pinned 5 px inside the right edge and is 30 px wide; its
		// vertical edges are set once the bar exists.
		percentageFormData.right = new FormAttachment(100, -5);
		percentageFormData.width = 30;
		percentageLabel.setLayoutData(percentageFormData);
		percentageLabel.setText("0%"); //$NON-NLS-1$

		progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.SMOOTH);
		// The top is 17 px above the bar's bottom and the bottom equals it, matching the bar's 17
		// px height (36 to 53), so the label sits level with the bar.
		percentageFormData.top = new FormAttachment(progressBar, -17, SWT.BOTTOM);
		percentageFormData.bottom = new FormAttachment(progressBar, 0, SWT.BOTTOM);
		final FormData progressBarFormData = new FormData();
		// The bar stretches from 5 px on the left to 5 px short of the percentage label, so it
		// narrows with the dialog.
		progressBarFormData.right = new FormAttachment(percentageLabel, -5, SWT.LEFT);
		progressBarFormData.left = new FormAttachment(0, 5);
		progressBarFormData.bottom = new FormAttachment(0, 53);
		progressBarFormData.top = new FormAttachment(0, 36);
		progressBar.setLayoutData(progressBarFormData);
		progressBar.setMinimum(0);
		progressBar.setMaximum(PROGRESS_MAX);
		
		progressLabel = new Label(container, SWT.NONE);
		final FormData progressLabelFormData = new FormData();
		progressLabelFormData.right = new FormAttachment(progressBar, 0, SWT.RIGHT);
		progressLabelFormData.bottom = new FormAttachment(0, 75);
		progressLabelFormData.top = new FormAttachment(0, 59);
		progressLabelFormData.left = new FormAttachment(0, 10);
		progressLabel.setLayoutData(progressLabelFormData);
		progressLabel.setText(Messages.getString("WP_Calendar_Export_Exporting.4")); //$NON-NLS-1$

		importedLabel = new Label(container, SWT.NONE);
		final FormData importedFormData = new FormData();
		importedFormData.right = new FormAttachment(progressLabel, 0, SWT.RIGHT);
		importedFormData.bottom = new FormAttachment(0, 97);
		importedFormData.top = new FormAttachment(0, 81);
		importedFormData.left = new FormAttachment(0, 20);
		importedLabel.setLayoutData(importedFormData);

		attentionLabel = new Label(container, SWT.NONE);
		final FormData attentionFormData = new FormData();
		// The attention label takes the same top and left edges as importedLabel, 16 px tall and
		// 375 px wide, so both occupy the same spot.
		attentionFormData.bottom = new FormAttachment(importedLabel, 16, SWT.TOP);
		attentionFormData.top = new FormAttachment(importedLabel, 0, SWT.TOP);
		attentionFormData.right = new FormAttachment(importedLabel, 375, SWT.LEFT);
		attentionFormData.left = new FormAttachment(importedLabel, 0, SWT.LEFT);
		attentionLabel.setLayoutData(attentionFormData);

		parent.layout();
	}

	public IWizardPage getNextPage() {
		return getWizard().getNextPage(this);
	}

	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	public IWizardPage getPreviousPage() {
		// Clearing the previous page and returning null disables Back while this page is shown.
		setPreviousPage(null);
		return null;
	}

	/**
	 * This will set the progress selection between 0 and 100000 hardcoded. However
	 * there is no transformation - if a number larger than 100000 is passed it will be set to 100%
	 * @param newSelection
	 *            - New progress selection
	 */
	public void setProgressSelection(int newSelection) {
		progressBar.setSelection(newSelection);
	}

}
