/*
 * Shows a wizard page where the user either asks for a verification password or says one is
 * already held, and sends the wizard on to the matching page. createControl builds an explanation
 * and two radio buttons, with the request option preselected. It disables the have-password option
 * when RegistrationImpl reports an existing account. Both radio listeners and setVisible call
 * checkSelection, which marks the page complete only while a radio is selected. getNextPage picks
 * the next page by name from the request radio, and it and setVisible both call
 * setCanFinish(false, null) on the enclosing ActivationWizard.
 */
package com.miberex.daisho.activation.wizard;

import com.miberex.daisho.core.activation.internal.RegistrationImpl;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class NodeVerificationRequestPage extends WizardPage {
	Logger log = Logger.getLogger(NodeVerificationPage.class);
	
	private static final String TITLE = Messages.getString("NodeVerificationRequestPage.0"); //$NON-NLS-1$
	private static final String DESCRIPTION = Messages.getString("NodeVerificationRequestPage.1"); //$NON-NLS-1$
	private static final String TXT_EXPLANATION = 
			Messages.getString("NodeVerificationRequestPage.2") + //$NON-NLS-1$
			Messages.getString("NodeVerificationRequestPage.3") + //$NON-NLS-1$
			Messages.getString("NodeVerificationRequestPage.4"); //$NON-NLS-1$
	private static final String TXT_LBL_REQUEST_PWD = Messages.getString("NodeVerificationRequestPage.5"); //$NON-NLS-1$
	private static final String TXT_LBL_HAVE_PWD = Messages.getString("NodeVerificationRequestPage.6"); //$NON-NLS-1$
	private Button btnRequestPassword;
	private Button btnHavePassword;

	public NodeVerificationRequestPage(String name) {
		super(name);
		setTitle(TITLE);		
		setDescription(DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		setControl(container);
		
		Label explanation = new Label(container, SWT.WRAP);
		explanation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		explanation.setText(TXT_EXPLANATION);
		
		//Create the Group for the verification options
		Group verificationOptionsGroup = new Group(container, SWT.NULL);
		verificationOptionsGroup.setLayout(new GridLayout());
		verificationOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		verificationOptionsGroup.setText(Messages.getString("NodeVerificationRequestPage.7")); //$NON-NLS-1$
		
		//Create selection button for requesting a password
		btnRequestPassword = new Button(verificationOptionsGroup, SWT.RADIO);
		// Preselecting this radio means one option is selected right after creation, and it stays
		// the route when the other radio is disabled.
		btnRequestPassword.setSelection(true);
		btnRequestPassword.setText(TXT_LBL_REQUEST_PWD);		
		btnRequestPassword.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  // SWT fires selection events on the radio being deselected as well as on the one
		    	  // being selected, so checkSelection rereads both buttons instead of using the
		    	  // event.
		    	  checkSelection();
		      }
		 });
		
		btnHavePassword = new Button(verificationOptionsGroup, SWT.RADIO);
		btnHavePassword.setText(TXT_LBL_HAVE_PWD);
		btnHavePassword.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		    	  checkSelection();
		      }
		 });
		
		//Refresh the wizard
		parent.getShell().layout(true);
		parent.layout(true);
		
		//Disable the "have password" option if an account already exists
		checkAccountStatus();
		
		// The page starts incomplete, so Next stays disabled. When the page is shown, setVisible
		// runs checkSelection, and with the default selection the page becomes complete.
		setPageComplete(false);
    }

	private void checkAccountStatus() {
		// Only the button is disabled and the selection is left alone, so the preselected request
		// radio stays the active choice.
		if (RegistrationImpl.getInstance().hasAccount()){
			btnHavePassword.setEnabled(false);
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// The cast assumes the page is hosted by ActivationWizard and throws ClassCastException
		// otherwise.
		ActivationWizard wiz = ((ActivationWizard)this.getWizard() );
		IWizardPage nextPage;
		// Every state other than request selected, including neither selected, falls through to
		// the node verification page.
		if (btnRequestPassword.getSelection()){
			nextPage = this.getWizard().getPage("registration_login");
		} else {
			nextPage = this.getWizard().getPage("registration_nodeVerification");
		}
		// JFace also calls getNextPage when it updates the button state, so this call runs on each
		// such query, not only when Next is pressed.
		wiz.setCanFinish(false, null);
		return nextPage;
	}

	/**
	 * For example, request selected and have unselected gives a complete page. The page turns
	 * incomplete only when neither radio is selected.
	 */
	public void checkSelection() {
		if (!btnHavePassword.getSelection() && !btnRequestPassword.getSelection()) {
			setPageComplete(false);
        } else {
        	this.setPageComplete(true);
        }
	}

	@Override
	public void setVisible(boolean visible) {
		// Refreshes completeness before super.setVisible, so the state is current when the page is
		// shown.
		checkSelection();
		ActivationWizard wiz = ((ActivationWizard)this.getWizard() );
		wiz.setCanFinish(false, null);
		super.setVisible(visible);
	}
}
