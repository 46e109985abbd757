/*
 * Stand-in for the Skype desktop client (part of stubs/com.skype.standin): starts with the program
 * (config.ini) and installs StandInConnector as skype-java-api's Connector, with an empty file in
 * this bundle's data area as the "installed Skype program".
 */
package com.skype.standin;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		File program = context.getDataFile("skype");
		program.createNewFile();
		StandInConnector.install(program.getAbsolutePath());
	}

	public void stop(BundleContext context) throws Exception {
	}
}
