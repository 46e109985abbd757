package com.miberex.daisho.gui.framework;

import com.miberex.daisho.activation.ui.registration.RegistrationStartup;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.AbstractMailService;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.DBStartup;
import com.miberex.daisho.gui.error.DatabaseErrorDialog;
import com.miberex.daisho.gui.startup.StartupWizardDialog;
import com.miberex.daisho.gui.startup.W_Startup;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.trial.LicenseDialog;
import com.miberex.daisho.splashHandlers.InteractiveSplashHandler;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.DB.SQLUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Bundle;

/**
 * 
 * Contains the definition of the look/behavior of the overall workbench
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private final Logger log = Logger
			.getLogger(ApplicationWorkbenchAdvisor.class);

	Core_Preferences prefs = Core_Preferences.getInstance();
	boolean ranFirstTimeWizard = false;
	InteractiveSplashHandler splashHandler = null;
	IProgressMonitor monitor = null;
	Shell shell = null;

	/**
	 * The splash handler may be missing. The monitor always ends up non-null, but shell can stay
	 * null.
	 */
	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);

		// get the splash shell and progress monitor
		// this will be null if they aren't available, instead we're creating
		// our own progress monitor in that case
		splashHandler = InteractiveSplashHandler.getInstance();
		if (splashHandler != null) {
			shell = splashHandler.getSplash();
			monitor = splashHandler.getBundleProgressMonitor();
		}
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

	}

	@Override
	public void preStartup() {
		super.preStartup();

		try {
			// && binds tighter than ||, so a newly created database runs the wizard no matter what
			// the check flags say.
			if (prefs.isCheckStartupWizard()
					&& prefs.isStartFirstTimeWizard() || prefs.isCreatedNew()) {
				runFirstTimeWizard();

			} else {

				/*
				 * If we didn't have to run the first time wizard and it is
				 * supposed to log in automatically, then do so. If its supposed
				 * to ask for the database location, do so.
				 */
				if (prefs.isDbAutomaticLogin()) {
					DBStartup.connect(monitor);
				} else {
					// getInstance never returns null: without a splash the handler asks on a shell of its own.
					DBData data = splashHandler.getDBData();
					DBStartup.connect(data, false, true, monitor);
				}

				if (prefs.restoreWorkbenchLayout()) {
					getWorkbenchConfigurer().setSaveAndRestore(true);
				}
			}
		} catch(DBRuntimeException e) {
			showStartupError(e); 
		} catch (Exception e) {
			log.warn(e.getMessage(), e);
			throw new RuntimeException(e);
		}

	}

	private void runFirstTimeWizard() {
		Shell shell = Display.getDefault().getActiveShell();
		W_Startup wizard = new W_Startup();

		StartupWizardDialog wizardDialog = new StartupWizardDialog(shell,
				wizard);
		// Cancel and negative results both abort startup. Only a success allows the later welcome
		// page and registration step.
		int result = wizardDialog.open();

		// If the user cancels the wizard, then their database is at risk of
		// being half-baked.
		if (result == Window.CANCEL) {
			throw new RuntimeException("Wizard cancelled by user");
		}
		// a negative return code signals an error
		if (result < 0) {
			throw new RuntimeException("Database creation failed");
		}
		ranFirstTimeWizard = true;

	}

	/**
	 * Builds the message from the configured name and the canonical path, with the SQL state text
	 * appended. If canonicalizing fails, the raw path is used.
	 */
	private void showStartupError(DBRuntimeException e) {
		DBData data = prefs.getDBData();
		final String dbName = data.getName();
		String dbPath = data.getPath();
		try {
			File file = new File(dbPath);
			dbPath = file.getCanonicalPath();
		} catch(IOException ioe) {
			// keep the path as configured
		}
		
		SQLUtil.SQLState state = SQLUtil.getSQLState(e);
		
		String message = Messages.getString("ApplicationWorkbenchAdvisor.2");
		// Bundle string 2 is a format pattern that receives the name first and the path second.
		message = String.format(message, dbName, dbPath);
		message += "\n\n" 
			+ state.getMessage()
			+ "\n\n";
		log.error(message, e);
		
		DatabaseErrorDialog dialog = new DatabaseErrorDialog(shell, message);
		int result = dialog.open();
		// Only an explicit Close aborts startup. After New or Open the start goes on with the
		// database now in the preferences (the workbench cannot restart before it runs).
		if (result == IDialogConstants.CLOSE_ID) {
			throw new RuntimeException(
					"Opening database failed. Daisho closed by user");
		}
		preStartup();

	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return E_Perspective.EMAIL.getStandardId();
	}

	@Override
	public void postStartup() {
		super.postStartup();

		if (ranFirstTimeWizard) {
			WorkbenchUtils.showWelcomePage();
			RegistrationStartup startup = new RegistrationStartup();
			startup.earlyStartup();

		}

		// On a first run without layout restore, restore is switched on and saved, so later starts
		// restore the layout.
		if (!prefs.restoreWorkbenchLayout()) {
			getWorkbenchConfigurer().setSaveAndRestore(true);
			prefs.setRestoreWorkbenchLayout(true);
		}

		LicenseDialog.showLicenseDialog(shell);
		
		// initialize the daishosync button handler
		initDAISHOSyncButtonHandler();

	}

	/**
	 * Starts the sync bundle and calls isEnabled on the 'sync' command handler
	 * so that it updates its enablement.
	 */
	private void initDAISHOSyncButtonHandler() {
		Bundle bundle;
		try {
			bundle = Platform.getBundle("com.miberex.daisho.sync.funambol");
			bundle.start();
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			Command command = commandService.getCommand("com.miberex.daisho.sync.funambol.daishosync");
			IHandler handler = command.getHandler();
			// load the thing
			handler.isEnabled();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean preShutdown() {
		// without a database (startup error, restart after New/Open) there is nothing to save
		if (DaishoDB.isConnected()) {
			// shutdown mail stuff
			SelectionService.getInstance().shutDown();
			// the mail service exists only once the e-mail part has started it
			if (AbstractMailService.getInstance() != null) {
				AbstractMailService.getInstance().shutdown();
			}
		}
		// shutdown the database
		DaishoDB.getInstance().shutdown();
		return super.preShutdown();
	}

}
