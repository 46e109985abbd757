package com.miberex.daisho.mail.logic;

import com.miberex.daisho.mail.basicWizard.OutlookSyncWizard;
import com.miberex.daisho.mail.obj.OutlookObj;
import com.miberex.daisho.mail.utils.Outlook_Profiles;
import com.moyosoft.connector.ms.outlook.Outlook;

import java.util.concurrent.Exchanger;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Thread responsible for establishing connection to Outlook
 * 
 * 
 */
public class Thread_OutlookConnection extends Thread {
  private Logger log = Logger.getLogger(Thread_OutlookConnection.class);

  /**
   * All fields are set in a constructor; exchanger stays null when the constructor without it is
   * used.
   */
  private OutlookObj outlookObj = null;
  private Label statusLabel;
  private Display display;
  private OutlookSyncWizard wizard;
  private WizardPage firstPage;
  private boolean alterSecuritySettings;
  private Outlook_Profiles.E_FOLDER_TYPE folderType;
  private Exchanger exchanger;

  /**
   * Constructor of the thread.
   * 
   * @param outlookObj
   *          Outlook related object
   * @param display
   *          Display object whose SWT thread is used for async calls to control
   * @param control
   *          label control on first page to show status
   * @param wizard
   *          wizard referrence to set profiles upon successful read
   * @param firstPage
   *          wizard's first page to set status - whether can proceed with next page
   * @param alterSecuritySettings
   *          whether to tell api to alter outlook security settings
   * @param folderType
   *          folder types of which the profiles should read
   */
  public Thread_OutlookConnection(OutlookObj outlookObj, Display display, Label control,
      OutlookSyncWizard wizard, WizardPage firstPage, boolean alterSecuritySettings,
      Outlook_Profiles.E_FOLDER_TYPE folderType) {
    this.outlookObj = outlookObj;
    this.display = display;
    this.statusLabel = control;
    this.firstPage = firstPage;
    this.wizard = wizard;
    this.alterSecuritySettings = alterSecuritySettings;
    this.folderType = folderType;
  }

  /**
   * Constructor of the thread
   * 
   * @param outlookObj
   *          Outlook related object
   * @param display
   *          Display object whose SWT thread is used for async calls to control
   * @param control
   *          label control on first page to show status
   * @param wizard
   *          wizard referrence to set profiles upon successful read
   * @param firstPage
   *          wizard's first page to set status - whether can proceed with next page
   * @param alterSecuritySettings
   *          whether to tell api to alter outlook security settings
   * @param folderType
   *          folder types of which the profiles should read
   * @param exchanger
   *          exchanger signalled once the connection attempt has finished
   */
  public Thread_OutlookConnection(OutlookObj outlookObj, Display display, Label control,
      OutlookSyncWizard wizard, WizardPage firstPage, boolean alterSecuritySettings,
      Outlook_Profiles.E_FOLDER_TYPE folderType, Exchanger exchanger) {
    this.outlookObj = outlookObj;
    this.display = display;
    this.statusLabel = control;
    this.firstPage = firstPage;
    this.wizard = wizard;
    this.alterSecuritySettings = alterSecuritySettings;
    this.folderType = folderType;
    this.exchanger = exchanger;
  }

  /**
   * Sets whether to alter outlook security settings
   * 
   * @param newValue
   */
  public void setAlterOutlookSettings(boolean newValue) {
    // Only has an effect if called before the thread reaches getProfiles.
    this.alterSecuritySettings = newValue;
  }

  /**
   * Thread body
   */
  @Override
  public void run() {
    try {
      // Connection setup runs on this background thread; the wizard page is only touched through
      // display.asyncExec on the SWT thread.
      Outlook outlookApplication = outlookObj.getInstanceOfOutlook(true);
      outlookObj.setOutlookVersion(outlookApplication.getOutlookVersion());
      // set security settings and read profiles
      Outlook_Profiles profiles = new Outlook_Profiles(folderType);
      // The Outlook instance is fetched again here instead of reusing outlookApplication.
      profiles.getProfiles(outlookObj.getInstanceOfOutlook(true), alterSecuritySettings);
      // Profiles are handed to the wizard before the page is marked complete, so they are present
      // when the user can go on.
      wizard.setProfiles(profiles);
      // update gui
      display.asyncExec(new Runnable() {
        @Override
        public void run() {
          statusLabel.setText(Messages.getString("Thread_OutlookConnection.1")); //$NON-NLS-1$
          firstPage.setPageComplete(true);
        }
      });
    } catch (Exception ex) {
      // Any failure in connecting, reading the version or reading profiles ends up here; the page
      // is then never marked complete.
      log.error("Failed to establish connection with Outlook"); //$NON-NLS-1$
      ex.printStackTrace();
      display.asyncExec(new Runnable() {
        @Override
        public void run() {
          statusLabel.setText(Messages.getString("Thread_OutlookConnection.2")); //$NON-NLS-1$
          MessageDialog.openError(display.getActiveShell(), Messages.getString("Thread_OutlookConnection.5"), //$NON-NLS-1$
              Messages.getString("Thread_OutlookConnection.6")); //$NON-NLS-1$
        }
      });
    }
    // Runs after both success and failure, so a thread waiting on the exchanger is released either
    // way; exchange blocks this thread until the other party arrives.
    if (exchanger != null) {
      try {
        exchanger.exchange(null);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
