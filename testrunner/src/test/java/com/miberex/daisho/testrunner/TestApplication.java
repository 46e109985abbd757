package com.miberex.daisho.testrunner;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.startup.StartupConfig;
import com.miberex.daisho.gui.framework.ApplicationWorkbenchAdvisor;
import com.miberex.daisho.gui.startup.Thread_DatabaseCreation;
import com.miberex.daisho.update.prefs.UpdatePreferenceStore;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Creates a fresh database in user.home as the first-start wizard does, starts the workbench with the
 * program's own advisor (automatic login, trial nag turned off with its "don't show again", the welcome
 * page already seen), runs every *Test class of the test fragments (bundles named *.tests) in the UI thread
 * once the workbench has started, prints "N passed, N failed", closes the workbench and exits non-zero on a failure.
 */
public class TestApplication implements IApplication {

	/**
	 * Stays null when postStartup never gets to run the tests; start reports that case with exit
	 * code 2.
	 */
	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		Core_Preferences prefs = Core_Preferences.getInstance();
		prefs.setCommandLineParam((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		// The database is created before the workbench starts, so the automatic login set up in
		// createDatabase has a database to open.
		createDatabase();
		prefs.setShowLicenseDialog(false);
		UpdatePreferenceStore.getInstance().setDoStartupCheck(false); // no update check at the start
		prefs.save();
		PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_INTRO, false); // the welcome page was seen
		PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
			public void postStartup() {
				super.postStartup();
				// asyncExec defers the tests until the event loop runs after startup. The finally
				// closes the workbench even when runTests throws, so createAndRunWorkbench returns
				// instead of waiting.
				display.asyncExec(() -> {
					try {
						result = runTests();
					} finally {
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		// Reached only after the workbench has closed.
		display.dispose();
		if (result == null) {
			System.out.println("the workbench did not start");
			return Integer.valueOf(2);
		}
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		// A run with no tests also exits with 1. For example, 12 run and 0 failed prints "12
		// passed, 0 failed" and returns EXIT_OK.
		return failed == 0 && result.getRunCount() > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	/**
	 * What the wizard's pages put into StartupConfig, then the review page's Thread_DatabaseCreation.
	 * User and password are those the core's TestDB and DBReopenTest expect.
	 */
	private static void createDatabase() throws Exception {
		StartupConfig.OwnerData owner = StartupConfig.getOwnerConfig();
		owner.setFirstName("Test");
		owner.setLastName("Owner");
		owner.setEmailAddress("owner@crm.example");
		DBData db = StartupConfig.getDBConfig();
		db.setUsername("tester");
		db.setPassword("secret-pw");
		db.setPath(new File(System.getProperty("user.home"), "db").getAbsolutePath());
		db.setName(Core_Preferences.getInstance().getDbName());
		db.setAutoLogin(true);
		db.setEncrypted(true);
		new Thread_DatabaseCreation().run(null);
	}

	private Result runTests() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Bundle fragment : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			// Only fragments whose name ends in ".tests" are scanned. A fragment has no class
			// loader of its own in OSGi, so its classes are loaded through the host bundle.
			String host = fragment.getHeaders().get("Fragment-Host");
			if (host == null || !fragment.getSymbolicName().endsWith(".tests"))
				continue;
			// The header may carry attributes after ';', which are dropped here.
			Bundle hostBundle = Platform.getBundle(host.split(";")[0].trim());
			Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// For example, "/com/a/FooTest.class" becomes "com.a.FooTest".
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
				// Skips nested and anonymous classes.
				if (name.indexOf('$') >= 0)
					continue;
				try {
					classes.add(hostBundle.loadClass(name));
				} catch (ClassNotFoundException e) {
					// One unloadable class aborts the whole run. The workbench still closes and
					// result stays null, so the exit code is 2.
					throw new IllegalStateException(e);
				}
			}
		}
		// Sorted by name so the order does not depend on bundle or entry order.
		Collections.sort(classes, (a, b) -> a.getName().compareTo(b.getName()));
		System.out.println("Test classes: " + classes);
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		return junit.run(classes.toArray(new Class<?>[0]));
	}

	public void stop() {
	}
}
