/*
 * Shows import progress in a wizard page: createControl builds a heading, a progress bar with a
 * percentage label beside it and two status labels, and leaves the page incomplete so Next stays
 * disabled until setPageComplete(true) is called. Progress comes in through setProgressSelection
 * in units of 0 to PROGRESS_MAX, and the bar's paint listener turns each repaint into the
 * percentage text. Back navigation is switched off by returning no previous page.
 */
package com.miberex.daisho.mail.calendar.data_import.wizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WP_Calendar_Import_Importing extends WizardPage {

	/**
	 * These public widgets are null until createControl runs, so callers must not touch them
	 * before the page control exists.
	 */
	public ProgressBar progressBar;
	public Label progressLabel;
	public Label importedLabel;
	public Label attentionLabel;
	
	/**
	 * The bar's range is 0 to 100000, so each whole percent on the label spans 1000 selection
	 * steps.
	 */
	private final int PROGRESS_MAX = 100000;

	Logger log = Logger.getLogger(WP_Calendar_Import_Importing.class);

	
	public WP_Calendar_Import_Importing(String pageName) {
		super(pageName);	
		setTitle(Messages.getString("WP_Calendar_Import_Importing.0"));
		setDescription(Messages.getString("WP_Calendar_Import_Importing.1"));
	}
	/**
	 *  Page is not 'Complete' until importing is completed.
	 */
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);
		// canFlipToNextPage returns this flag, so Next stays disabled until the page is marked
		// complete.
		setPageComplete(false);

		Label theWizardIsLabel = new Label(container, SWT.NONE);
		FormData fd_theWizardIsLabel = new FormData();
		fd_theWizardIsLabel.bottom = new FormAttachment(0, 30);
		fd_theWizardIsLabel.top = new FormAttachment(0, 10);
		fd_theWizardIsLabel.right = new FormAttachment(0, 472);
		fd_theWizardIsLabel.left = new FormAttachment(0, 10);
		theWizardIsLabel.setLayoutData(fd_theWizardIsLabel);
		theWizardIsLabel.setText(Messages.getString("WP_Calendar_Import_Importing.2")); //$NON-NLS-1$
		
		final Label percentageLabel = new Label(container, SWT.NONE);
		FormData fd_percentageLabel = new FormData();
		fd_percentageLabel.right = new FormAttachment(100, -5);
		fd_percentageLabel.width = 30;
		percentageLabel.setLayoutData(fd_percentageLabel);
		percentageLabel.setText("0%");

		progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.SMOOTH);
		// The label's top sits 17 px above the bar's bottom, matching the bar's own height of 53 -
		// 36 = 17 px, so the two line up.
		fd_percentageLabel.top = new FormAttachment(progressBar, -17, SWT.BOTTOM);
		fd_percentageLabel.bottom = new FormAttachment(progressBar, 0, SWT.BOTTOM);
		final FormData fd_progressBar = new FormData();
		// The bar runs from 5 px off the left edge to 5 px before the 30 px wide percentage label,
		// which itself ends 5 px from the right edge.
		fd_progressBar.right = new FormAttachment(percentageLabel, -5, SWT.LEFT);
		fd_progressBar.left = new FormAttachment(0, 5);
		fd_progressBar.bottom = new FormAttachment(0, 53);
		fd_progressBar.top = new FormAttachment(0, 36);
		progressBar.setLayoutData(fd_progressBar);
		progressBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Integer division truncates: a selection of 45678 gives 45678 * 100 / 100000 =
				// 45, so the label reads 45%; even at the maximum the product stays far below int
				// overflow.
				int percentage = progressBar.getSelection() * 100 / PROGRESS_MAX;
				percentageLabel.setText( percentage + "%");
			}
		});
		progressBar.setMinimum(0);
		progressBar.setMaximum(PROGRESS_MAX);

		progressLabel = new Label(container, SWT.NONE);
		
		final FormData fd_progressLabel = new FormData();
		fd_progressLabel.right = new FormAttachment(progressBar, 0, SWT.RIGHT);
		fd_progressLabel.bottom = new FormAttachment(0, 75);
		fd_progressLabel.top = new FormAttachment(0, 59);
		fd_progressLabel.left = new FormAttachment(0, 10);
		progressLabel.setLayoutData(fd_progressLabel);
		progressLabel.setText(Messages.getString("WP_Calendar_Import_Importing.6")); //$NON-NLS-1$

		importedLabel = new Label(container, SWT.NONE);
		final FormData fd_importedLabel = new FormData();
		fd_importedLabel.right = new FormAttachment(progressLabel, 0, SWT.RIGHT);
		fd_importedLabel.bottom = new FormAttachment(0, 97);
		fd_importedLabel.top = new FormAttachment(0, 81);
		fd_importedLabel.left = new FormAttachment(0, 20);
		importedLabel.setLayoutData(fd_importedLabel);
		
		attentionLabel = new Label(container, SWT.NONE);
		FormData fd_attentionLabel = new FormData();
		// The attention label shares importedLabel's top-left corner and is 16 px high and 375 px
		// wide, so the two occupy the same area.
		fd_attentionLabel.bottom = new FormAttachment(importedLabel, 16, SWT.TOP);
		fd_attentionLabel.top = new FormAttachment(importedLabel, 0, SWT.TOP);
		fd_attentionLabel.right = new FormAttachment(importedLabel, 375, SWT.LEFT);
		fd_attentionLabel.left = new FormAttachment(importedLabel, 0, SWT.LEFT);
		attentionLabel.setLayoutData(fd_attentionLabel);
		parent.layout();
	}

	/**
	 * Get next page to display.
	 */
	@Override
	public IWizardPage getNextPage() {
		return this.getWizard().getNextPage(this);
	}
	/**
	 * Allows flipping to the next page only once this page is complete.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * There is no previous page
	 */
	@Override
	public IWizardPage getPreviousPage() {
		// Clearing and returning null leaves the wizard no page to go back to from here.
		this.setPreviousPage(null);
		return null;
	}

	/**
	 * Sets progress bar's selection
	 * @param newSelection - number between 0 and PROGRESS_MAX
	 */
	public void setProgressSelection(int newSelection) {
		// The value is in selection units, not percent: 50000 shows as 50% once the bar repaints.
		progressBar.setSelection(newSelection);
	}
}
