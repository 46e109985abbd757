/*
 * Offers a create-or-use-account choice using grid layouts instead of fixed form positions.
 * createControl sizes the shell to 600 by 600 and adds a wrapped explanation. It also adds a
 * two-column group in which each caption-less radio is followed by a clickable label, then presets
 * the choice from RegistrationImpl. Selection goes through two helpers that set both radios
 * together, and getNextPage maps the chosen radio to a page name. setVisible calls
 * setCanFinish(false, null) on the ActivationWizard whenever visibility changes.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class StartPage_Licensing extends WizardPage {
	Logger log = Logger.getLogger(StartPage_Licensing.class);
	
	private static final String TXT_LBL_USE = Messages.getString("StartPage_Licensing.0") + Messages.getString("StartPage_Licensing.1") + Messages.getString("StartPage_Licensing.2"); //$NON-NLS-1$
	private static final String TXT_LBL_EXPLAIN = 
			Messages.getString("StartPage_Licensing.3") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.4") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.5") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.6") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.7") + //$NON-NLS-1$ 
			Messages.getString("StartPage_Licensing.8") + //$NON-NLS-1$ 
			Messages.getString("StartPage_Licensing.9") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.10") + //$NON-NLS-1$
			Messages.getString("StartPage_Licensing.11"); //$NON-NLS-1$
	private Button btnUseAccount;
	private Button btnCreateAccount;
	private Label lblCreateAccount;
	private Label lblUseAccount;
	private static final int WIZZARD_PAGE_WIDTH = 600;
	private static final int WIZZARD_PAGE_HEIGHT = 600;

	public StartPage_Licensing(String name) {
		super(name);
		setTitle(Messages.getString("StartPage_Licensing.12")); //$NON-NLS-1$
		setDescription(Messages.getString("StartPage_Licensing.13")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		parent.getShell().setSize(WIZZARD_PAGE_WIDTH, WIZZARD_PAGE_HEIGHT);
		Composite cmpAction = new Composite(parent, SWT.NULL);
		GridLayout gridLayout_1 = new GridLayout();
		// Puts 15 pixels between the explanation and the option group.
		gridLayout_1.verticalSpacing = 15;
		cmpAction.setLayout(gridLayout_1);
		setControl(cmpAction);
		
		Label lblExplanation = new Label(cmpAction, SWT.WRAP);
		lblExplanation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		lblExplanation.setText(TXT_LBL_EXPLAIN);
		
		Group grpOptions = new Group(cmpAction, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 15;
		// Two columns pair each radio with its label. The pairing depends on creation order,
		// button then label, twice, so adding a child in between shifts every later cell.
		gridLayout.numColumns = 2;
		grpOptions.setLayout(gridLayout);
		grpOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		grpOptions.setText(Messages.getString("StartPage_Licensing.14")); //$NON-NLS-1$
		
		// The radio has no text; the label in the next column is its caption and forwards clicks
		// through the same helper.
		btnCreateAccount = new Button(grpOptions, SWT.RADIO);
		btnCreateAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createAccountSelected();
			}
		});
		
		lblCreateAccount = new Label(grpOptions, SWT.WRAP);
		lblCreateAccount.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		lblCreateAccount.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				createAccountSelected();
			}
		});
		lblCreateAccount.setText(Messages.getString("StartPage_Licensing.16")); //$NON-NLS-1$
		
		btnUseAccount = new Button(grpOptions, SWT.RADIO);
		btnUseAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				useAccountSelected();
			}
		});
		
		lblUseAccount = new Label(grpOptions, SWT.WRAP);
		lblUseAccount.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		lblUseAccount.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				useAccountSelected();
			}
		});
		lblUseAccount.setText(TXT_LBL_USE);
		
		//Refresh the wizard
		parent.getShell().layout(true);
		parent.layout(true);
		
		//Check the account and licensing status
		checkAccountStatus();
    }

	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage = null;
		
		// Null when neither radio is selected, which JFace reads as no next page, so Next is
		// disabled.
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
		// Called on every show and hide, before the superclass changes visibility.
		wiz.setCanFinish(false, null);
		super.setVisible(visible);
	}
	
	private void checkAccountStatus() {
		// An existing account disables the create option and selects the use option; with no
		// account create is preselected. Either way one radio ends up selected.
		if (RegistrationImpl.getInstance().hasAccount()){
			setCreateAccountEnabled(false);
			useAccountSelected();
		} else {
			createAccountSelected();
		}
		
		LicensingImpl.getInstance().isLicensed();
	}

	private void setCreateAccountEnabled(boolean enabled) {
		// The label is disabled with the button, so its mouse listener can no longer select the
		// create option.
		btnCreateAccount.setEnabled(enabled);
		lblCreateAccount.setEnabled(enabled);
	}
	
	private void createAccountSelected() {
		// Both radios are set because setSelection neither clears sibling radios nor fires an
		// event, and label clicks skip native radio grouping.
		this.btnCreateAccount.setSelection(true);
		this.btnUseAccount.setSelection(false);
	}

	private void useAccountSelected() {
		this.btnCreateAccount.setSelection(false);
		this.btnUseAccount.setSelection(true);
	}
}
