package com.miberex.daisho.update;

import static org.junit.Assert.*;

import com.miberex.daisho.core.prefs.Core_Preferences;

import java.io.File;
import java.nio.file.Files;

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
 * "no updates" message; a site with one feature offers it in the feature list (cancelled here).
 */
public class UpdateActionTest {

	private final String server = Core_Preferences.getInstance().getUpdateServer();

	@After
	public void restoreServer() {
		Core_Preferences.getInstance().setCommandLineParam(new String[] { "-updateSite", server });
	}

	@Test
	public void emptySiteReportsNoUpdates() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		Files.write(new File(site, "site.xml").toPath(), "<site></site>".getBytes("UTF-8"));
		useSite(site);
		String[] title = closeNext(MessageDialog.class);
		clickHelp("Check for Updates");
		assertEquals("No Updates", title[0]);
	}

	@Test
	public void siteWithFeatureOffersIt() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		File features = new File(site, "features/com.example.addon_1.0.0");
		features.mkdirs();
		Files.write(new File(features, "feature.xml").toPath(), ("<feature id=\"com.example.addon\" "
				+ "label=\"Example Add-on\" version=\"1.0.0\"></feature>").getBytes("UTF-8"));
		Files.write(new File(site, "site.xml").toPath(), ("<site><feature url=\"features/com.example.addon_1.0.0/\" "
				+ "id=\"com.example.addon\" version=\"1.0.0\"/></site>").getBytes("UTF-8"));
		useSite(site);
		String[] title = closeNext(FeatureUpdateListDialog.class);
		clickHelp("Check for Updates");
		assertEquals("Updates Available", title[0]);
	}

	private static void useSite(File site) throws Exception {
		Core_Preferences.getInstance().setCommandLineParam(
				new String[] { "-updateSite", site.toURI().toURL().toString() });
	}

	/** Closes the next shell of the given window type that opens (within 20 s); returns its title. */
	private static String[] closeNext(final Class<?> windowType) {
		final String[] title = new String[1];
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			int tries = 200;

			public void run() {
				for (Shell shell : display.getShells())
					if (windowType.isInstance(shell.getData()) && shell.isVisible()) {
						title[0] = shell.getText();
						shell.close();
						return;
					}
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
				m.notifyListeners(SWT.Show, new Event());
				for (MenuItem i : m.getItems())
					if (i.getText().replace("&", "").startsWith(item)) {
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		throw new AssertionError("no menu item Help > " + item);
	}
}
