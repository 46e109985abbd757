/*
 * Base wizard for Outlook synchronization that holds state shared by its pages: the Outlook
 * object, the chosen profiles, the selected folders and whether Outlook security should be
 * bypassed. The bypass flag starts from the stored preference and is written back only in
 * performFinish. Both finish and cancel dispose the Outlook object and the security utility
 * singleton. Pages can call setWizardCanFinish(true) to enable Finish before every page is
 * complete.
 */
package com.miberex.daisho.mail.basicWizard;

import com.miberex.daisho.mail.obj.Daisho_OutlookFolder;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.prefs.OutlookIntegrationPreferencePage;
import com.miberex.daisho.mail.utils.OutlookSecurityUtil;
import com.miberex.daisho.mail.utils.Outlook_Profiles;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class OutlookSyncWizard extends Wizard {

	protected OutlookIntegrationPreferencePage outlookPrefs = new OutlookIntegrationPreferencePage();
	/**
	 * Initialized from the preference page in the constructor; pages may change it through
	 * setAlterSecuritySetting, and the value is persisted only on finish.
	 */
	protected boolean alterSecuritySetting;
	protected OutlookObj outlookObj;
	protected Outlook_Profiles outlookProfiles;
	protected ArrayList<Daisho_OutlookFolder> selectedFolders;
	private boolean wizardCanFinish;

	public OutlookSyncWizard() { 
		alterSecuritySetting = outlookPrefs.getBypassOutlookSecurity();
		wizardCanFinish = false;
	}

	/*
	 * Finishing is allowed early once setWizardCanFinish(true) was called,
	 * otherwise the pages decide.
	 */
	@Override
	public boolean canFinish() {
		if (wizardCanFinish) {
			return true;
		}
		return super.canFinish();
	}

	public void setWizardCanFinish(boolean b) {
		wizardCanFinish = b;
	}

	@Override
	public boolean performCancel() {
		// Lets close the Outlook mail object.
		outlookObj.dispose();

		OutlookSecurityUtil securityUtil = OutlookSecurityUtil.getInstance();
		if (securityUtil != null) {
			securityUtil.dispose();
		}

		return true;
	}

	@Override
	public boolean performFinish() {
		// Lets close the Outlook mail object.
		outlookObj.dispose();

		OutlookSecurityUtil securityUtil = OutlookSecurityUtil.getInstance();
		if (securityUtil != null) {
			securityUtil.dispose();
		}

		// Only the finish path persists the flag, so cancelling keeps the previously stored bypass
		// preference.
		outlookPrefs.setBypassOutlookSecurity(alterSecuritySetting);

		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return super.getNextPage(page);
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return super.getPreviousPage(page);
	}

	public OutlookObj getOutlookObj() {
		return outlookObj;
	}

	public boolean isAlterSecuritySetting() {
		return alterSecuritySetting;
	}

	public void setAlterSecuritySetting(boolean alterSecuritySetting) {
		this.alterSecuritySetting = alterSecuritySetting;
	}

	public void setProfiles(Outlook_Profiles profiles) {
		this.outlookProfiles = profiles;
	}

	public Outlook_Profiles getProfiles() {
		return outlookProfiles;
	}

	/**
	 * Non-folder entries are skipped, e.g. [folderA, "x", folderB] yields a list of two; each call
	 * replaces the previous list.
	 */
	public void setSelectedFolders(Object[] sel) {
		selectedFolders = new ArrayList<Daisho_OutlookFolder>(sel.length);
		for (int i = 0; i < sel.length; i++) {
			if (sel[i] instanceof Daisho_OutlookFolder) {
				selectedFolders.add((Daisho_OutlookFolder) sel[i]);
			}
		}
	}
	
	public ArrayList<Daisho_OutlookFolder> getSelectedFolders(){
		return selectedFolders;
	}

}
