package com.miberex.daisho.reports.core;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class computes the full path of the report files (<i>report.rptdesign</i>). This information is located at
 * only one place which means that if the developer changes the location of the report files, he has to modify
 * the {@code ReportLocationID} class as this is the only place where the code looks for them.
 * 
 */
public class ReportLocationID {

	/** The reports. */
	public static String reports;

	/** The instance. */
	private static ReportLocationID instance = null;

	static {
		// The bundle lookup runs once, when the class is first loaded, and the path constants
		// below are built from its result, so this block must stay above them.
		try {
			Bundle bundle = Platform.getBundle("com.miberex.daisho.reports");
			Path path = new Path("reports");
			URL fileURL = FileLocator.find(bundle, path, null);
			// FileLocator.toFileURL makes the folder reachable as a plain file path, which report
			// files need. If an IOException is caught, reports stays null and every path below
			// starts with "null/".
			reports = FileLocator.toFileURL(fileURL).getPath();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** The Constant CALENDAR_LIST. */
	public static final String CALENDAR_LIST = reports + "/CalendarList.rptdesign";

	/** The Constant CALENDAR_DETAIL. */
	public static final String CALENDAR_DETAIL = reports + "/CalendarDetails.rptdesign";

	/** The Constant CONTACT_LIST. */
	public static final String CONTACT_LIST = reports + "/ContactList.rptdesign";

	/** The Constant CONTACT_DETAIL. */
	public static final String CONTACT_DETAIL = reports + "/ContactDetails.rptdesign";

	/** The goal list. */
	public static final String GOAL_LIST = reports + "/GoalList.rptdesign";

	/**
	 * Gets the single instance of ReportLocationID.
	 *
	 * @return single instance of ReportLocationID
	 */
	public static ReportLocationID getInstance() {
		// The lazy check is not synchronized, so calls must come from a single thread, such as the
		// UI thread.
		if (instance == null) {
			instance = new ReportLocationID();
		}
		return instance;
	}
}
