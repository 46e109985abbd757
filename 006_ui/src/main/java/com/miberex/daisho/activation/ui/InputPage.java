/*
 * Builds the activation wizard's data-entry page from three groups: license details, account
 * details and licensing method, each preceded by a help link. The license group's email edits are
 * copied into the account group, and edits in either group recompute whether the page is complete.
 * After the controls exist, stored owner data is loaded into the fields. getNextPage then routes
 * to the "finish" or "offline" page based on the licensing method chosen.
 */
package com.miberex.daisho.activation.ui;

import com.miberex.daisho.activation.ui.prefs.ActivationUIPrefs;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * This class is the data entry form. It will be
 * where the user supplies all of the information for
 * the licensing validation and/or submission.
 */
public class InputPage extends WizardPage implements ModifyListener {
	
	/**
	 * Also used by AccountDetailEntry as the width hint of its email label.
	 */
	public static final int FIRST_COLUMN_WIDTH = 100;
	
	/**
	 * Created in createControl; the getters below depend on them and cannot be used before it
	 * runs.
	 */
	private LicenseDetailEntry licenseGroup;
	private AccountDetailEntry accountGroup;
	private LicensingMethodGroup methodGroup;

	/**
	 * One listener serves all three links and picks the help topic by comparing the event source
	 * with each link.
	 */
	private final LinkListener linkListener = new LinkListener();
	private Link licenseInfoLink;
	private Link methodInfoLink;
	private Link accountInfoLink;

	protected InputPage(String pageName) {
		super(pageName);
		setTitle(Messages.InputPage_0);
		setDescription(Messages.InputPage_1);
	}
	
	@Override
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		
		final GridLayout layout = new GridLayout();
		container.setLayout(layout);
		
		licenseInfoLink = new Link(container, SWT.NONE);
		licenseInfoLink.setText(Messages.InputPage_2);
		licenseInfoLink.addSelectionListener(linkListener);
		
		licenseGroup = new LicenseDetailEntry(container, SWT.NONE);
		licenseGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		accountInfoLink = new Link(container, SWT.NONE);
		accountInfoLink.setText(Messages.InputPage_3);
		accountInfoLink.addSelectionListener(linkListener);
		
		accountGroup = new AccountDetailEntry(container, SWT.NONE);
		accountGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		methodInfoLink = new Link(container, SWT.NONE);
		methodInfoLink.setText(Messages.InputPage_4);
		methodInfoLink.addSelectionListener(linkListener);
		
		methodGroup = new LicensingMethodGroup(container, SWT.NONE);
		methodGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Gives the license group's email field a listener that fills the account email while the
		// user has no account.
		final ModifyListener emailListener = accountGroup.getEmailModifyListener();
		licenseGroup.addEmailModifyListener(emailListener);
		
		// Edits in either group rerun modifyText, which keeps the page's completeness current.
		licenseGroup.addModifyListener(this);
		accountGroup.addModifyListener(this);
		
		PlatformUI
			.getWorkbench()
			.getHelpSystem()
			.setHelp(container, 
							"com.miberex.daisho.activation.activationHelp"); //$NON-NLS-1$
			
		// Listeners are registered before loadLicenseData so that the values it sets also reach
		// the email mirror.
		setControl(container);
		loadLicenseData();
	}

	/**
	 * Opens the page-wide help context, the same one attached to the container above.
	 */
	public void performHelp() {
		performHelp("com.miberex.daisho.activation.activationHelp"); //$NON-NLS-1$
	}

	private void performHelp(final String contextId) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
		helpSystem.displayHelp(contextId);
	}

	/**
	 * Listener that passes on the update to set the page as complete based
	 * on the contents of the fields
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		// The password length is only judged once everything else is valid, so no error shows
		// while fields are still incomplete. For example, "secret12" (8 characters) completes the
		// page, while "secret1" (7) shows the error and keeps the page incomplete.
		if(licenseGroup.isLicenseValid() && accountGroup.isValid()) {
			final String password = accountGroup.getPassword();
			
			if(password.length() < 8) {
				setErrorMessage(Messages.InputPage_5);
				setPageComplete(false);
			} else {
				setErrorMessage(null);
				setPageComplete(true);
			}
		} else {
			setErrorMessage(null);
			setPageComplete(false);
		}
	}
	
	/**
	 * Currently there are only 2, so we are going to hard
	 * code this.
	 * 
	 * 
	 * @return IWizardPage page
	 */
	public IWizardPage getNextPage() {
		
		// The online method skips the offline steps and goes straight to the page registered as
		// "finish".
		if(isLicenseOnline()) {
			return getWizard().getPage("finish"); //$NON-NLS-1$
		}		
		
		return getWizard().getPage("offline"); //$NON-NLS-1$
		
	}
	
	
	public String getFirstName() {		
		return licenseGroup.getFirstName();
	}

	
	public String getLastName() {
		return licenseGroup.getLastName();
	}

	
	public String getEmail() {
		return licenseGroup.getEmail();
	}

	
	public String getPurchaseId() {
		return licenseGroup.getPurchaseId();
	}

	
	public String getLicenseKey() {
		return licenseGroup.getLicenseKey();
	}

	
	public String getAccountEmail() {
		return accountGroup.getEmail();
	}

	
	public String getPassword() {
		return accountGroup.getPassword();
	}

	
	public boolean hasAccount() {
		return accountGroup.hasAccount();
	}

	
	public boolean isAllowEmail() {
		return accountGroup.allowEmail();
	}
	
	public boolean isLicenseOnline() {
		return methodGroup.isLicenseOnline();
	}
	
	private class LinkListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			final Widget widget = e.widget;
			if(widget == licenseInfoLink) {
				performHelp("com.miberex.daisho.activation.licenseInfo"); //$NON-NLS-1$
			} else if(widget == methodInfoLink) {
				performHelp("com.miberex.daisho.activation.licenseMethodInfo"); //$NON-NLS-1$
			} else if(widget == accountInfoLink) {
				performHelp("com.miberex.daisho.activation.registrationInformation"); //$NON-NLS-1$
			}
	
		}
	}
	
	/**
	 * Fills both groups from the stored owner record and then computes the initial page
	 * completeness.
	 */
	private void loadLicenseData() {
		final DO_Database_Owner dbOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
		
		String firstName = dbOwner.getLicenseFirstname();
		String lastName = dbOwner.getLicenseLastname();
		String email = dbOwner.getLicenseEmail();
		String purchaseId = dbOwner.getLicenseValue();		
		String licenseKey = dbOwner.getLicenseKey();
		
		// Insert a '-' separator after every 4 characters of the license key.
		licenseKey = addChar(licenseKey, 4,'-');
		
		//preSeed the values if they exist. 
		licenseGroup.setFirstName(firstName);
		licenseGroup.setLastName(lastName);
		licenseGroup.setEmail(email);
		licenseGroup.setPurchaseId(purchaseId);
		licenseGroup.setLicenseKey(licenseKey);
		
		String accountEmail = dbOwner.getAccountLogin();
		String password = dbOwner.getAccountPassword();
		// A positive personal ID means the account is known; otherwise the stored preference
		// decides.
		boolean hasAccount = dbOwner.getAccountPersonalID() > 0;
		
		if(!hasAccount) {
			hasAccount = ActivationUIPrefs.isUserHasAccount();
		}
		
		accountGroup.setEmail(accountEmail);
		accountGroup.setPassword(password);
		// The confirm field gets the stored password so that a loaded password passes the match
		// check.
		accountGroup.setConfirm(password);
		accountGroup.setHasAccount(hasAccount);
		
		// The event is not read, so null just triggers the completeness check.
		modifyText(null);
	}
	
   /**
    * After each insert, i skips the new separator plus dist characters. For "ABCDEFGH", i=4 gives
    * "ABCD-EFGH", then i=9 is not below length 9, so no separator is added at the end; null is
    * returned unchanged.
    */
   private String addChar(String s, int dist, char c){
    	if (s != null){
            int i = dist;
            while(i < s.length()) {
               s = s.substring(0, i) + c + s.substring(i, s.length());
               i += dist + 1;
            }
            return s;
    	}
    	return s;
    }
}
