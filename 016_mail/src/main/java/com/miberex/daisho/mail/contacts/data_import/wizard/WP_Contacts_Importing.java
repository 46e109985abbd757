/*
 * Wizard page that reports import progress and then routes the wizard onward. Other code drives it
 * through its public setters: the progress bar, its percentage label and three status labels.
 * setConflictingList must run before getNextPage or setPageComplete, because both read that list.
 * An empty list sends the wizard to the last page and marks the other pages complete; a non-empty
 * list is handed to the conflicts page, which becomes the next page.
 */
package com.miberex.daisho.mail.contacts.data_import.wizard;

import com.miberex.daisho.mail.obj.Contact_ConflictingContacts;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class WP_Contacts_Importing extends WizardPage {

	/**
	 * Public and also wrapped by setters, so the bar can be driven either way. Its range is 0 to
	 * 100000 once createControl has run.
	 */
	public ProgressBar progressBar;
	public Label progressLabel;
	public Label importedLabel;
	public Label attentionLabel;
	public Label percentageLabel;
	/**
	 * Conflicts found by the import. It decides which page follows this one and whether completing
	 * this page completes the whole wizard.
	 */
	private List< Contact_ConflictingContacts > conflictingContactsList;
	
	public WP_Contacts_Importing(String pageName) {
		super(pageName);
		setTitle(Messages.getString("WP_Contacts_Importing.0")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Contacts_Importing.1")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		setControl(container);
		
		Label theWizardIsLabel = new Label(container, SWT.WRAP);
		FormData fd_label_1 = new FormData();
		fd_label_1.bottom = new FormAttachment(0, 30);
		fd_label_1.top = new FormAttachment(0, 10);
		// Fixed pixel offsets from the left edge, so the intro text wraps at about 462 pixels wide
		// whatever the dialog width.
		fd_label_1.right = new FormAttachment(0, 472);
		fd_label_1.left = new FormAttachment(0, 10);
		theWizardIsLabel.setLayoutData(fd_label_1);
		theWizardIsLabel.setText(Messages.getString("WP_Contacts_Importing.2")); //$NON-NLS-1$
		
		percentageLabel = new Label(container, SWT.NONE);
		FormData fd_percentageLabel = new FormData();
		fd_percentageLabel.right = new FormAttachment(100, -5);
		// A fixed 30-pixel width leaves room for "100%" while the bar takes the rest of the row.
		fd_percentageLabel.width = 30;
		fd_percentageLabel.bottom = new FormAttachment(0, 53);
		fd_percentageLabel.top = new FormAttachment(0, 36);
		percentageLabel.setLayoutData(fd_percentageLabel);
		percentageLabel.setText("0%"); //$NON-NLS-1$
		
		progressBar = new ProgressBar(container, SWT.SMOOTH);
		FormData fd_progressBar = new FormData();
		fd_progressBar.left = new FormAttachment(0, 5);
		// The bar stretches from the left margin to 5 pixels short of the percentage label, so it
		// grows when the dialog widens.
		fd_progressBar.right = new FormAttachment(percentageLabel, -5, SWT.LEFT);
		fd_progressBar.top = new FormAttachment(0, 36);
		progressBar.setLayoutData(fd_progressBar);
		progressBar.setMinimum(0);
		// A large maximum gives fine steps; updatePercentageLabel scales any selection back to
		// 0..100.
		progressBar.setMaximum(100000);
		
		progressLabel = new Label(container, SWT.WRAP);
		FormData fd_label_2 = new FormData();
		fd_label_2.top = new FormAttachment(progressBar, 5, SWT.BOTTOM);
		fd_label_2.right = new FormAttachment(100, -5);
		fd_label_2.left = new FormAttachment(0, 10);
		progressLabel.setLayoutData(fd_label_2);
		progressLabel.setText( Messages.getString("WP_Contacts_Importing.4") ); //$NON-NLS-1$
		
		importedLabel = new Label(container, SWT.WRAP);
		FormData fd_label_3 = new FormData();
		fd_label_3.top = new FormAttachment(progressLabel, 5, SWT.BOTTOM);
		fd_label_3.right = new FormAttachment(100, -5);
		fd_label_3.left = new FormAttachment(0, 20);
		importedLabel.setLayoutData(fd_label_3);
		
		attentionLabel = new Label(container, SWT.WRAP);
		FormData fd_label_4 = new FormData();
		fd_label_4.top = new FormAttachment(importedLabel, 5, SWT.BOTTOM);
		fd_label_4.right = new FormAttachment(100, -5);
		fd_label_4.left = new FormAttachment(0, 20);
		attentionLabel.setLayoutData(fd_label_4);
		
		// Forces the parent to lay out again so the new controls get their sizes right away.
		parent.layout(true);
	}
	
	public IWizardPage getNextPage() {
		
		// An empty conflict list skips the conflicts page and goes straight to the last page.
		if ( conflictingContactsList.size() == 0 ) {
			WP_Contacts_LastPage nextPage;
			nextPage = (WP_Contacts_LastPage) getWizard().getPage( E_WizardPageNames.CONTACTS_LASTPAGE.getString() );
			return nextPage;
		}else {
			WP_Contacts_Conflicts nextPage;
			try {
				// The conflicts page gets this page's list before it is shown. If the lookup or
				// cast fails, the trace is printed and null is returned, and JFace treats null as
				// having no next page.
				nextPage = (WP_Contacts_Conflicts) getWizard().getPage( E_WizardPageNames.CONTACTS_CONFLICTS.getString() );
				nextPage.setConflictingList( conflictingContactsList );
			} catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}
			return nextPage;
		}
	}
	
	/**
	 * Indicates if by flipping the page you "leave" it. eg: with a button like 'next' or 'last'.
	 */
	public boolean canFlipToNextPage() {
		// Only completion counts here, so Next stays disabled until setPageComplete(true) is
		// called.
		return this.isPageComplete();
	}

	public IWizardPage getPreviousPage() {
		// Clearing the stored previous page and returning null disables Back, so the user cannot
		// return to the selection pages once the import has started.
		setPreviousPage( null );
		return null;
	}

	public void setProgressSelection( int newSelection ) {
		this.progressBar.setSelection( newSelection );
	}
	
	public void setConflictingList( List< Contact_ConflictingContacts > conflictingContacts ) {
		this.conflictingContactsList = conflictingContacts;
	}

	/**
	 * Updates the percentage label according to the current selection of the
	 * progress bar.
	 */
	public void updatePercentageLabel() {
		// Integer math truncates: selection 25000 of 100000 gives 25%, and 99999 gives 99%.
		// Multiplying first keeps precision, and 100000 × 100 still fits in an int.
		int percentage = (this.progressBar.getSelection() * 100) / this.progressBar.getMaximum();
		this.percentageLabel.setText( percentage + "%");
	}

	public int getProgressBarSelection() {
		return progressBar.getSelection();
	}

	public void setProgressLabelText( String text ) {
		progressLabel.setText( text );
	}
	
	public void setImportedLabelText( String text ) {
		importedLabel.setText( text );
	}

	public void setAttentionLabelText( String text ) {
		attentionLabel.setText( text );
	}
	
	public Display getDisplay() {
		return this.getShell().getDisplay();
	}

	public int getProgressBarMaximum() {
		return progressBar.getMaximum();
	}

	public void setProgressBarSelection( int value ) {
		progressBar.setSelection( value );
	}

	public boolean getProgressBarIsDisposed() {
		return progressBar.isDisposed();
	}
	
	public void setPageComplete( boolean value ) {
		// Only a successful import with no conflicts marks every page complete, which lets the
		// wizard finish from here.
		if ( value == true && this.conflictingContactsList.size() == 0 )  {
			( ( W_Contacts ) getWizard() ).setAllPagesComplete( true );
		}
		super.setPageComplete( value );
	}
}
