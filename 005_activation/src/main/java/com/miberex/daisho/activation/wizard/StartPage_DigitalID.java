/*
 * Builds a wizard page where the user chooses between creating an account and using an existing
 * one, then sends the wizard to the matching page by name. createControl sizes the shell and lays
 * out an explanation and a group of two radios whose labels also react to clicks. It then calls
 * checkAccountStatus to preset the choice. Every click path goes through createAccountSelected or
 * useAccountSelected, which set both radios together. getNextPage reads the radios at navigation
 * time, and setVisible calls setCanFinish(false, null) on the ActivationWizard each time the page
 * is shown or hidden.
 */
package com.miberex.daisho.activation.wizard;

import com.miberex.daisho.core.activation.internal.LicensingImpl;
import com.miberex.daisho.core.activation.internal.RegistrationImpl;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class StartPage_DigitalID extends WizardPage {
	Logger log = Logger.getLogger(StartPage_DigitalID.class);
	
	private static final String TITLE = Messages.getString("StartPage_DigitalID.0"); //$NON-NLS-1$
	private static final String DESCRIPTION = Messages.getString("StartPage_DigitalID.1"); //$NON-NLS-1$
	private static final String TXT_LBL_USE = Messages.getString("StartPage_DigitalID.2") + Messages.getString("StartPage_DigitalID.3") + Messages.getString("StartPage_DigitalID.4"); //$NON-NLS-1$
	private static final String TXT_LBL_EXPLAIN = 
			Messages.getString("StartPage_DigitalID.5") + //$NON-NLS-1$
			Messages.getString("StartPage_DigitalID.6") + //$NON-NLS-1$
			Messages.getString("StartPage_DigitalID.7") + //$NON-NLS-1$
			Messages.getString("StartPage_DigitalID.8") + //$NON-NLS-1$
			Messages.getString("StartPage_DigitalID.9") + //$NON-NLS-1$ 
			Messages.getString("StartPage_DigitalID.10") + //$NON-NLS-1$ 
			Messages.getString("StartPage_DigitalID.11") + //$NON-NLS-1$
			Messages.getString("StartPage_DigitalID.12"); //$NON-NLS-1$
	private Button btnUseAccount;
	private Button btnCreateAccount;
	private Label lblCreateAccount;
	private Label lblUseAccount;
	/**
	 * Applied to the whole dialog shell in createControl, not only to this page's composite.
	 */
	private static final int WIZZARD_PAGE_WIDTH = 500;
	private static final int WIZZARD_PAGE_HEIGHT = 600;

	public StartPage_DigitalID(String name) {
		super(name);
		setTitle(TITLE);		
		setDescription(DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		parent.getShell().setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);
		Composite cmpAction = new Composite(parent, SWT.NULL);
		cmpAction.setLayout(new FormLayout());
		setControl(cmpAction);
		
		Label lblExplanation = new Label(cmpAction, SWT.WRAP);
		FormData fd_lblExplanation = new FormData();
		// The explanation spans from 10 pixels in to 99 percent of the container width, so its
		// wrapped text follows the dialog width.
		fd_lblExplanation.right = new FormAttachment(99, 0);
		fd_lblExplanation.top = new FormAttachment(0, 10);
		fd_lblExplanation.left = new FormAttachment(0, 10);
		lblExplanation.setLayoutData(fd_lblExplanation);
		lblExplanation.setText(TXT_LBL_EXPLAIN);
		
		Group grpOptions = new Group(cmpAction, SWT.NULL);
		grpOptions.setLayout(new FormLayout());
		FormData fd_grpOptions = new FormData();
		fd_grpOptions.right = new FormAttachment(0, 580);
		// The group hangs 18 pixels below the bottom of the explanation, so a longer explanation
		// pushes the options down.
		fd_grpOptions.top = new FormAttachment(lblExplanation, 18, SWT.BOTTOM);
		fd_grpOptions.left = new FormAttachment(0, 10);
		grpOptions.setLayoutData(fd_grpOptions);
		grpOptions.setText(Messages.getString("StartPage_DigitalID.13")); //$NON-NLS-1$
		
		btnCreateAccount = new Button(grpOptions, SWT.RADIO);
		btnCreateAccount.setText(Messages.getString("StartPage_DigitalID.14")); //$NON-NLS-1$
		FormData fd_btnCreateAccount = new FormData();
		// The create radio occupies x 7 to x 20, a 13 pixel column that leaves room for its label
		// starting at x 25.
		fd_btnCreateAccount.bottom = new FormAttachment(0, 30);
		fd_btnCreateAccount.right = new FormAttachment(0, 20);
		fd_btnCreateAccount.left = new FormAttachment(0, 7);
		btnCreateAccount.setLayoutData(fd_btnCreateAccount);
		btnCreateAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createAccountSelected();
			}
		});
		
		// This radio has no text of its own; lblUseAccount supplies the visible caption.
		btnUseAccount = new Button(grpOptions, SWT.RADIO);
		FormData fd_btnUseAccount = new FormData();
		fd_btnUseAccount.top = new FormAttachment(0, 50);
		btnUseAccount.setLayoutData(fd_btnUseAccount);
		btnUseAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				useAccountSelected();
			}
		});
		
		lblCreateAccount = new Label(grpOptions, SWT.WRAP);
		// This is assigned after setLayoutData because the label did not exist earlier. The button
		// still holds the same FormData object, so FormLayout reads this top edge at the next
		// layout and aligns the radio with its label.
		fd_btnCreateAccount.top = new FormAttachment(lblCreateAccount, 0, SWT.TOP);
		FormData fd_lblCreateAccount = new FormData();
		fd_lblCreateAccount.right = new FormAttachment(93, 0);
		fd_lblCreateAccount.top = new FormAttachment(0, 7);
		fd_lblCreateAccount.left = new FormAttachment(0, 25);
		lblCreateAccount.setLayoutData(fd_lblCreateAccount);
		// Clicking the caption selects the option through the same helper as the radio, so both
		// paths leave the same state.
		lblCreateAccount.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				createAccountSelected();
			}
		});
		lblCreateAccount.setText(Messages.getString("StartPage_DigitalID.15")); //$NON-NLS-1$
		
		lblUseAccount = new Label(grpOptions, SWT.WRAP);
		// The label starts at x 25 through fd_lblUseAccount.left, so offsets of -18 and -5 give x
		// 7 to x 20, the same column as the create radio.
		fd_btnUseAccount.left = new FormAttachment(lblUseAccount, -18, SWT.LEFT);
		fd_btnUseAccount.right = new FormAttachment(lblUseAccount, -5, SWT.LEFT);
		FormData fd_lblUseAccount = new FormData();
		fd_lblUseAccount.right = new FormAttachment(93, 0);
		fd_lblUseAccount.top = new FormAttachment(0, 41);
		fd_lblUseAccount.left = new FormAttachment(lblCreateAccount, 0, SWT.LEFT);
		lblUseAccount.setLayoutData(fd_lblUseAccount);
		lblUseAccount.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				useAccountSelected();
			}
		});
		lblUseAccount.setText(TXT_LBL_USE);
		
		Label label = new Label(cmpAction, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 178);
		fd_label.top = new FormAttachment(0, 165);
		fd_label.right = new FormAttachment(0, 520);
		fd_label.left = new FormAttachment(0, 510);
		label.setLayoutData(fd_label);
		
		
		
		//Refresh the wizard
		parent.getShell().layout(true);
		parent.layout(true);
		
		//Check the account and licensing status
		checkAccountStatus();
    }

	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage = null;
		
		// When neither radio is selected the result stays null, which JFace reads as having no
		// next page, so Next is disabled.
		if (btnCreateAccount.getSelection()){
			nextPage = this.getWizard().getPage("registration_accountCreation");
		} else if (btnUseAccount.getSelection()){
			nextPage = this.getWizard().getPage("registration_verificationRequest");
		}
		return nextPage;
	}

	@Override
	public void setVisible(boolean visible) {
		ActivationWizard wiz = ((ActivationWizard)this.getWizard() );
		// Runs on both show and hide, before the superclass changes visibility.
		wiz.setCanFinish(false, null);
		super.setVisible(visible);
	}
	
	private void checkAccountStatus() {
		// An existing account disables the create option, label included, and selects the use
		// option; otherwise create is preselected. Either way exactly one radio is selected after
		// createControl, which needs both radios and lblCreateAccount to exist first.
		if (RegistrationImpl.getInstance().hasAccount()){
			setCreateAccountEnabled(false);
			useAccountSelected();
		} else {
			createAccountSelected();
		}
		
		LicensingImpl.getInstance().isLicensed();
	}

	private void setCreateAccountEnabled(boolean enabled) {
		// The label is disabled as well, so clicks on it no longer reach the mouse listener that
		// selects the create option.
		btnCreateAccount.setEnabled(enabled);
		lblCreateAccount.setEnabled(enabled);
	}
	
	private void createAccountSelected() {
		// Both radios are set explicitly because setSelection on an SWT radio neither clears its
		// siblings nor fires a selection event, and label clicks bypass the native radio grouping.
		this.btnCreateAccount.setSelection(true);
		this.btnUseAccount.setSelection(false);
	}

	private void useAccountSelected() {
		this.btnCreateAccount.setSelection(false);
		this.btnUseAccount.setSelection(true);
	}
}
