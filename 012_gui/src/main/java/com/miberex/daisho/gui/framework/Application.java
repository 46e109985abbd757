package com.miberex.daisho.gui.framework;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.update.util.DaishoIniFile;
import com.miberex.tools.Args;
import com.miberex.tools.DB.DaishoDB;
import com.miberex.tools.Debug;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	private final Core_Preferences prefs = Core_Preferences.getInstance();
	private Logger log = null;

	/**
	 * The display must exist before the workbench runs. Logging is set up before anything else
	 * that might log.
	 */
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();

		try {
			// set up logging
			Args.init(context);
			log = setupLogging();

			parseCommandLineArgs(context);
			// Runs after args are parsed and before the workbench starts, so -clean applies only
			// to this launch.
			cancelClean();

			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Failures still report EXIT_OK, so the launcher does not restart.
			return IApplication.EXIT_OK;
		}
	}

	private void cancelClean() {
		try {
			DaishoIniFile iniFile = new DaishoIniFile();
			iniFile.cancelClean();
		} catch (IOException ioe) {
			log.warn("could not remove the -clean directive from the daisho.ini file. Error follows...");
			log.warn(ioe.getMessage());
		}

	}

	@Deprecated
	private void parseCommandLineArgs(IApplicationContext context) {
		String[] args = (String[]) context.getArguments().get(
				"application.args");
		Core_Preferences.getInstance().setCommandLineParam(args);

	}

	/**
	 * A log4j XML file, when found, takes over fully. Otherwise a rolling file appender is set up
	 * at the platform log location, with the level taken from the command line or else from
	 * preferences.
	 */
	private Logger setupLogging() {
		String log4jPath = getLog4jPath();
		if (log4jPath != null) {
			/*
			 * log4j is configured by a file either specified on the command line
			 * or in 'log4j.xml' in the current folder.
			 */
			// no other logging configuration necessary
			DOMConfigurator.configure(log4jPath);
		} else {
			/*
			 * Set up default-ish logging */
			IPath logFileLocation = Platform.getLogFileLocation();
			File file = logFileLocation.toFile();
			String path = file.getAbsolutePath();
			/*
			 * Log levels are as:
			 * FATAL, ERROR, WARN, INFO, DEBUG
			 * 
			 * Note the hierarchy of the Java-like: (from doc)
			 * "Java-like" hierarchy, which is a little peculiar regarding the inheritance of levels. 
			 * Instead of inheriting the level from closest ancestor, with null (or in our case NULL LEVEL) levels 
			 * effectively skipped, only explicitly set levels are considered in the level search. 
			 * I.e. levels of nonexistent ancestors are ignored, not just nulls, even when using BasicConfigurator. 
			 * Additionally, levels of inexisting intermediate loggers in the logger name are ignored as well.
			 */
			String defaultLevel = prefs.getLoggingLevel().level.toString();
			String level = (Args.contains(Args.Key.LOG_LEVEL) ? Args
					.get(Args.Key.LOG_LEVEL) : defaultLevel);

			Properties props = new Properties();
			// The root logger names both stdout and R, but stdout is only defined in debug mode.
			props.put("log4j.rootLogger", level + ", stdout, R");

			props.put("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
			props.put("log4j.appender.R.File", path);

			// The log file rolls at 1000KB and keeps 5 backups, so at most about 6MB is used.
			props.put("log4j.appender.R.MaxFileSize", "1000KB");
			props.put("log4j.appender.R.MaxBackupIndex", "5");

			props.put("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
			props.put("log4j.appender.R.layout.ConversionPattern", 
					"%d [%p] %c - %m%n");
			if (Debug.isDebug()) {
				// the console output is only active when we are running debug
				// mode
				props
						.put("log4j.appender.stdout",
								"org.apache.log4j.ConsoleAppender");
				props.put("log4j.appender.stdout.layout",
						"org.apache.log4j.PatternLayout");
				props.put("log4j.appender.stdout.layout.ConversionPattern",
						"%d [%p] %c - %m%n");
			}
			PropertyConfigurator.configure(props);

		}

		return Logger.getLogger(Application.class);
	}

	/**
	 * Precedence is the command-line path first, then log4j.xml in the working directory. It
	 * returns null when neither is found.
	 */
	private String getLog4jPath() {
		/*
		 * First, check to see if the log4j configuration file has been
		 * passed-in on the command line.
		 */
		if (Args.contains(Args.Key.LOG4J)) {
			return Args.get(Args.Key.LOG4J);
		}
		/*
		 * Finally, if no log4j file was specified, then look for a 'log4j.xml'
		 * file in the current folder.
		 */
		File log4j = new File("log4j.xml");
		if (log4j.exists()) {
			return log4j.getAbsolutePath();
		}
		// if we don't find the file that way, return null
		return null;
	}

	/**
	 * SelectionService and DaishoDB are also shut down in the preShutdown of the workbench
	 * advisor, so these shutdown calls run twice on a normal exit.
	 */
	public void stop() {
		/*
		 * Put last minute shutdown activities here.
		 */
		// shutdown the selection service
		SelectionService.getInstance().shutDown();
		// shutdown the database
		DaishoDB.getInstance().shutdown();

	}

}
