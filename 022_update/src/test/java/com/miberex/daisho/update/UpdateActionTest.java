/*
 * Drives Help > Check for Updates end to end, pointing the update site preference at a temporary
 * folder built on disk. Each test first arms a timer that closes the next matching dialog and
 * records its title, then clicks the menu item, then checks that title. The @After hook puts back
 * the update server read when the test instance was made.
 */
package com.miberex.daisho.update;

import static org.junit.Assert.*;

import com.miberex.daisho.core.prefs.Core_Preferences;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Help > Check for Updates against a local folder as update site: an empty site gives the
 * "no updates" message, and so does a site holding only the installed version; a site with a
 * feature that is not installed offers it in the feature list (cancelled here).
 */
public class UpdateActionTest {

	/**
	 * Read when the instance is built, before any test changes the site, so restoreServer can put
	 * the earlier server back.
	 */
	private final String server = Core_Preferences.getInstance().getUpdateServer();

	@After
	public void restoreServer() {
		// Passes the server in the same "-updateSite" form that useSite uses.
		Core_Preferences.getInstance().setCommandLineParam(new String[] { "-updateSite", server });
	}

	@Test
	public void emptySiteReportsNoUpdates() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		// A site.xml with no feature entries, so there is nothing to offer.
		Files.write(new File(site, "site.xml").toPath(), "<site></site>".getBytes("UTF-8"));
		useSite(site);
		// The closer is armed before the click, since the assertion expects the title to be set by
		// the time clickHelp returns.
		String[] title = closeNext(MessageDialog.class);
		clickHelp("Check for Updates");
		assertEquals("No Updates", title[0]);
	}

	@Test
	public void siteWithFeatureOffersIt() throws Exception {
		useSite(siteWith("com.example.addon", "1.0.0"));
		String[] title = closeNext(FeatureUpdateListDialog.class);
		clickHelp("Check for Updates");
		assertEquals("Updates Available", title[0]);
	}

	@Test
	public void installedVersionIsNotOffered() throws Exception {
		// Offers the gui bundle at the version already running, so the check finds nothing newer.
		String version = Platform.getBundle("com.miberex.daisho.gui").getVersion().toString();
		useSite(siteWith("com.miberex.daisho.gui", version));
		// Either window is closed, so if the list opens instead the test fails on the title rather
		// than waiting for the timeout.
		String[] title = closeNext(MessageDialog.class, FeatureUpdateListDialog.class);
		clickHelp("Check for Updates");
		assertEquals("No Updates", title[0]);
	}

	/** An update site folder offering one feature. */
	private static File siteWith(String id, String version) throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		// Folder named id_version, e.g. "features/com.example.addon_1.0.0".
		String folder = "features/" + id + "_" + version;
		new File(site, folder).mkdirs();
		Files.write(new File(site, folder + "/feature.xml").toPath(), ("<feature id=\"" + id + "\" label=\"" + id
				+ "\" version=\"" + version + "\"></feature>").getBytes("UTF-8"));
		// The site entry points at that folder (with a trailing slash) and repeats the id and
		// version of feature.xml.
		Files.write(new File(site, "site.xml").toPath(), ("<site><feature url=\"" + folder + "/\" id=\"" + id
				+ "\" version=\"" + version + "\"/></site>").getBytes("UTF-8"));
		return site;
	}

	private static void useSite(File site) throws Exception {
		Core_Preferences.getInstance().setCommandLineParam(
				new String[] { "-updateSite", site.toURI().toURL().toString() });
	}

	/** Closes the next shell of one of the given window types that opens (within 20 s); returns its title. */
	private static String[] closeNext(final Class<?>... windowTypes) {
		// One-element holder that the timer fills later; it stays null when no matching shell
		// showed up.
		final String[] title = new String[1];
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			// 200 tries at 100 ms apart give the 20 s limit.
			int tries = 200;

			public void run() {
				for (Shell shell : display.getShells())
					for (Class<?> windowType : windowTypes)
						if (windowType.isInstance(shell.getData()) && shell.isVisible()) {
							title[0] = shell.getText();
							shell.close();
							return;
						}
				// Polls again until the tries run out.
				if (--tries > 0)
					display.timerExec(100, this);
			}
		});
		return title;
	}

	private static void clickHelp(String item) {
		Shell window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		for (MenuItem top : window.getMenuBar().getItems())
			if (top.getText().replace("&", "").equals("Help")) {
				Menu m = top.getMenu();
				// Sends Show first so that items filled in when the menu opens are present.
				m.notifyListeners(SWT.Show, new Event());
				for (MenuItem i : m.getItems())
					if (i.getText().replace("&", "").startsWith(item)) {
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		// Reached when there is no Help menu or no item with that text.
		throw new AssertionError("no menu item Help > " + item);
	}
}
