package com.miberex.daisho.testrunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of the test fragments (bundles named *.tests) in the UI thread of the running
 * program, prints "N passed, N failed" and exits non-zero on a failure.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = Display.getDefault();
		List<String> names = new ArrayList<String>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Bundle fragment : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			String host = fragment.getHeaders().get("Fragment-Host");
			if (host == null || !fragment.getSymbolicName().endsWith(".tests"))
				continue;
			Bundle hostBundle = Platform.getBundle(host.split(";")[0].trim());
			Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
				if (name.indexOf('$') < 0) {
					names.add(name);
					classes.add(hostBundle.loadClass(name));
				}
			}
		}
		Collections.sort(classes, (a, b) -> a.getName().compareTo(b.getName()));
		System.out.println("Test classes: " + names);
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		display.dispose();
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		return failed == 0 && result.getRunCount() > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}
}
