/*
 * Gives shared access to one Outlook connection. The constructor points the Outlook library at a
 * DLL shipped in a platform bundle, once per JVM through a static flag. getInstanceOfOutlook then
 * opens the application on a daemon thread, waits up to ten seconds for it and shows error dialogs
 * on failure. dispose releases the application and drops the shared instance, so the next
 * getInstance builds a new one.
 */
package com.miberex.daisho.mail.obj;

import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.exception.LibraryNotFoundException;
import com.moyosoft.connector.ms.outlook.Outlook;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class OutlookObj {

  private Outlook outlookApplication;
  /**
   * Static, so the library path outlives dispose and is set only once; it stays false after a
   * failed load, so the next new instance tries again.
   */
  private static boolean loadedLibrary = false;
  private String outlookVersion = null;
  private static OutlookObj instance = null;
  private Logger log = Logger.getLogger(OutlookObj.class);
  
  private OutlookObj() {
    if (!loadedLibrary) {
      try {
        Bundle outlookBundle = Platform.getBundle("com.miberex.daisho.sync.outlook");
        // toFileURL gives a file-system URL for the bundle entry, and getFile takes its path part
        // for setLibraryPath.
        String libraryPath = FileLocator.toFileURL(FileLocator.find(outlookBundle, new Path("lib/moyocore.dll"), null)).getFile();
        Outlook.setLibraryPath(libraryPath);
        loadedLibrary = true;
      } catch(Exception e) {
        log.error("error when loading outlook connection: "+e.getMessage());
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Return instance of outlook object
   * @return outlook instance
   */
  public static OutlookObj getInstance() {
    if (instance == null)
      instance = new OutlookObj();
    return instance;
  }
  
  /**
   * @param showErrorMessage
   * @return outlook application instance
   */
  public Outlook getInstanceOfOutlook(final boolean showErrorMessage) {
    // Creation is attempted only while no application is held; once one exists, later calls return
    // it at once.
    if (this.outlookApplication == null) {
      Thread openOutlookThreat = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            outlookApplication = new Outlook();
          } catch (ComponentObjectModelException ex) {
            log.error("COM error has occured: ");
            // This runs on the worker thread, where Display.getCurrent() returns null, so the
            // dialog is posted to the UI thread.
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.getString("OutlookObj.3"), Messages.getString("OutlookObj.4"));
              }
            });
            ex.printStackTrace();
          } catch (LibraryNotFoundException ex) {
            log.error("The Java Outlook Library hasn't been found.");
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.getString("OutlookObj.6"), Messages.getString("OutlookObj.7"));
              }
            });
            ex.printStackTrace();
          }
        }
      });
      // A daemon thread, so a worker stuck opening Outlook does not keep the JVM alive at exit.
      openOutlookThreat.setDaemon(true);
      openOutlookThreat.start();
      try {
        // wait 10 seconds to thread join
        openOutlookThreat.join(10000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // On timeout the worker is interrupted and null is returned; with showErrorMessage true, the
      // dialog uses Display.getCurrent(), which is non-null only on the SWT UI thread.
      if (this.outlookApplication == null) {
        openOutlookThreat.interrupt();
        if (showErrorMessage)
          MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.getString("OutlookObj.0"),
              Messages.getString("OutlookObj.1"));
      }
    }
    return this.outlookApplication;
  }
  
  /**
   * disposes the outlook application and resets the shared instance
   */
  public void dispose() {
    if (this.outlookApplication != null) {
      this.outlookApplication.dispose();
    }
    // Clearing the static reference makes the next getInstance create a new object whose
    // application is opened again on demand; loadedLibrary stays true.
    instance = null;
  }

  public String getOutlookVersion() {
    return outlookVersion;
  }

  /**
   * outlookVersion holds only what a caller stores; nothing here reads it from Outlook.
   */
  public void setOutlookVersion(String outlookVersion) {
    this.outlookVersion = outlookVersion;
  }
}
