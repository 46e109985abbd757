/*
 * Runs the first-time database setup as an operation that reports progress. It reads the database
 * configuration gathered by the wizard and has DBStartup create the database. It then stores an
 * owner contact with its default email, updates the owner record and stores a database information
 * record stamped with the current time. After that it clears the wizard flags, saves the
 * configuration into the preferences and, if a proxy is enabled, copies the proxy settings into
 * the current work environment. A DaishoDB_Exception stops the remaining steps and is logged, then
 * rethrown wrapped.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_DatabaseInformation_Handler;
import com.miberex.daisho.core.business.obj.DH_Database_Owner_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation;
import com.miberex.daisho.core.business.obj.DO_DatabaseInformation_Type;
import com.miberex.daisho.core.business.obj.DO_Database_Owner;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.DBStartup;
import com.miberex.daisho.core.startup.StartupConfig;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.lang.reflect.InvocationTargetException;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * The objects encapsulates the thread that asynchronously creates an initial database from the startup preferences.
 */
public class Thread_DatabaseCreation implements IRunnableWithProgress {

    /**
     * Preferences that are read and written here are persisted only by the save call in run.
     */
    private Core_Preferences prefs = Core_Preferences.getInstance();

    @Override
    public void run(IProgressMonitor pmonitor) throws InvocationTargetException, InterruptedException {

        try {

            // The total work is 5 units. Four are claimed after creation, and done() closes the
            // rest.
            SubMonitor monitor = SubMonitor.convert(pmonitor, 5);

            // Pumps pending UI events first, so the progress dialog can repaint before the long
            // creation call.
            this.yield();
            DBData config = StartupConfig.getDBConfig();

            // The same monitor is passed on so that creation can report its own progress or task
            // names.
            DBStartup.create(config, monitor);

            monitor.worked(4);
            monitor.setTaskName("Setting user preferences..."); //$NON-NLS-1$

            // Runs before the preferences are saved, so a failure here leaves the wizard
            // flag set.
            this.createDatabaseOwner();

            this.prefs.setStartFirstTimeWizard(false);
            this.prefs.setCreatedNewDB(false);
            this.prefs.setDBData(config);
            this.prefs.save();

            // Runs after the preferences are saved. A failure here therefore leaves the new
            // configuration saved and the wizard flags already cleared.
            this.processProxySettings();

            monitor.done();

        } catch (DaishoDB_Exception e) {
            Logger.getLogger(Thread_DatabaseCreation.class).error(e.getMessage(), e);
            // Wrapping the exception keeps the original as the cause, which the progress runner
            // hands back to whoever started this operation.
            throw new InvocationTargetException(e, "db.error");
        }
    }

    /**
     * The contact is stored before the owner record refers to it. The information record is
     * written last, after both are in place.
     */
    private void createDatabaseOwner() throws DaishoDB_Exception {

        StartupConfig.OwnerData config = StartupConfig.getOwnerConfig();

        DO_Contact contact = new DO_Contact();
        contact.setTitleBeforeName(config.getTitleBeforeName());
        contact.setFirstName(config.getFirstName());
        contact.setMiddleName(config.getMiddleName());
        contact.setLastName(config.getLastName());

        DO_Dataset dataset = contact.getDefaultBusinessDataset();
        // The dataset is attached to the contact before the email is attached to the dataset, and
        // a single store call on the contact follows.
        contact.addForStoring(dataset, null);

        DO_Email email = new DO_Email();
        email.setEmailAddress(config.getEmailAddress());
        email.setDefault(true);

        dataset.addForStoring(email, null);

        DH_Contact_Handler.getInstance().store(contact, null);

        // Fetches the existing owner record and updates it, rather than building a new one.
        DO_Database_Owner databaseOwner = DH_Database_Owner_Handler.getInstance().getDBOwner();
        databaseOwner.setContact(contact);
        databaseOwner.setAccountEmail(config.getEmailAddress());
        // The configured email address is used for both the account email and the login.
        databaseOwner.setAccountLogin(config.getEmailAddress());
        DH_Database_Owner_Handler.getInstance().store(databaseOwner, null);

        // the database is created -> setting the db information
        DO_DatabaseInformation dbInfo = DO_DatabaseInformation_Type.getInstance().createNewObj();
        // A new GregorianCalendar holds the current date and time in the default time zone.
        dbInfo.setDateOfCreation(new GregorianCalendar());
        DH_DatabaseInformation_Handler.getInstance().store(dbInfo, null);
    }

    private void processProxySettings() throws DaishoDB_Exception {

        StartupConfig.ProxyData config = StartupConfig.getProxyConfig();

        // With the proxy disabled, nothing is written to the work environment.
        if (config.isProxyEnabled()) {

            DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler.getInstance();

            DO_WorkEnvironment currentWorkEnv = workEnvHandler.getCurrentWorkEnvironment();

            // Without a current work environment the proxy settings are dropped without any error.
            if (currentWorkEnv != null) {

                currentWorkEnv.setUseProxy(true);
                currentWorkEnv.setProxyAddress(config.getHttpAddress());
                // Blank SSL and SOCKS ports are skipped; a non-numeric port throws
                // NumberFormatException.
                currentWorkEnv.setProxyPort(Integer.parseInt(config.getHttpPort()));
                // Each address is copied even when its matching port is blank and therefore
                // skipped.
                currentWorkEnv.setSSLProxyAddress(config.getSslAddress());
                if (!isBlank(config.getSslPort())) {
                    currentWorkEnv.setSSLProxyPort(Integer.parseInt(config.getSslPort()));
                }
                currentWorkEnv.setSOCKSProxyAddress(config.getSocksAddress());
                if (!isBlank(config.getSocksPort())) {
                    currentWorkEnv.setSOCKSProxyPort(Integer.parseInt(config.getSocksPort()));
                }
                currentWorkEnv.setProxyUserName(config.getProxyUsername());
                currentWorkEnv.setProxyPassword(config.getProxyPassword());
                currentWorkEnv.setExceptionList(config.getException());

                workEnvHandler.store(currentWorkEnv, null);
            }
        }
    }

    /**
     * True for null, "" or whitespace only. For example, "  " trims to length 0.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private void yield() {

        Display display = Display.getCurrent();

        // Display.getCurrent() is null off the UI thread, so there the method does nothing.
        if (display != null) {
            // Dispatches events until readAndDispatch reports that the queue is empty. The loop
            // body is empty.
            while (display.readAndDispatch()) {
            }
        }
    }

}
