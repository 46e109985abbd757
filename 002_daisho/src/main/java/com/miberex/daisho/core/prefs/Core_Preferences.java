package com.miberex.daisho.core.prefs;

import com.miberex.daisho.core.Daisho_Core;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.log.LoggingLevel;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.core.prefs.contact.ContactsPreferenceStore;
import com.miberex.daisho.core.startup.DBData;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.i18n.GenericMessages;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Singleton designed to store application wide settings
 */
public class Core_Preferences extends GenericMessages implements ICore_Preferences {

	// //////////////////////////
	// Keys for preferences
	// //////////////////////////

	/* Initialised */
	public static final String INITIALISED = "initialised"; //$NON-NLS-1$

	/* Hide or exit */
	/* Ask the user to specify close behaviour */
	public static final String HIDE_ON_CLOSE_ASK = "show.hide.or.exit.popup"; //$NON-NLS-1$
	/* Hide instead of exiting on close */
	public static final String HIDE_ON_CLOSE = "is.exit.on.close"; //$NON-NLS-1$

	/* Date Formats */
	public static final String DATE_FORMAT = "date.format"; //$NON-NLS-1$
	public static final String DATE_FORMAT_SHORT = "date.format.short"; //$NON-NLS-1$
	public static final String DATE_FORMAT_NO_YEAR = "date.format.no.year"; //$NON-NLS-1$

	public static final String DATE_PRINT_FORMAT = "date.print.format"; //$NON-NLS-1$
	public static final String DATE_PRINT_FORMAT_SHORT = "date.print.format.short"; //$NON-NLS-1$
	public static final String DATE_PRINT_FORMAT_NOYEAR = "date.print.format.no.year"; //$NON-NLS-1$

	public static final String TIME_PRINT_FORMAT = "time.print.format"; //$NON-NLS-1$
	public static final String TIME_FORMAT = "time.format"; //$NON-NLS-1$
	public static final String TIME_ENTRY_TIMESLOT = "time.entry.timeslot"; //$NON-NLS-1$

	/* Path Preferences */
	public static final String DB_PATH = "db.path"; //$NON-NLS-1$
	public static final String DB_NAME = "db.name"; //$NON-NLS-1$
	public static final String DB_USER = "db.username"; //$NON-NLS-1$
	public static final String DB_PASSWORD = "db.password"; //$NON-NLS-1$
	public static final String DB_DRIVER_MODE_EMBEDDED = "db.mode.embedded"; //$NON-NLS-1$
	public static final String DB_ENCRYPTED = "db.encrypted"; //$NON-NLS-1$
	public static final String DB_ENCRYPTION_PASSWORD = "db.encryption.password"; //$NON-NLS-1$
	public static final String DB_AUTOMATIC_LOGIN = "db.login.automatic"; //$NON-NLS-1$
	private static final String IS_CREATED_NEW = "db.creation.is_created_new"; //$NON-NLS-1$

	public static final String LOG4J_CONFIG_FILE = "log4j.config.file"; //$NON-NLS-1$
	public static final String RESTORE_LAYOUT = "restore.layout"; //$NON-NLS-1$
	public static final String LOGGING_LEVEL = "log4j.level"; //$NON-NLS-1$
	public static final String NETBOOK_MODE = "netbook.mode"; //$NON-NLS-1$
	public static final String NETBOOK_RES_CHECK = "netbook.check"; //$NON-NLS-1$
	public static final String START_FIRST_TIME_WIZARD = "start.first.time.wizard"; //$NON-NLS-1$
	public static final String SHOW_LICENSE_DIALOG = "show.license.dialog"; //$NON-NLS-1$
	/* defines whether to activate the tips after restoring the perspective */
	public static final String ACTIVE_RESTORE_TIPS = "active.restore.tips"; //$NON-NLS-1$

	// ////////////////////////////
	// Default Values
	// ////////////////////////////
	public static final String DEFAULT_DATE_FORMAT = "DD.MM.YYYY"; //$NON-NLS-1$
	public static enum TimeType {
		TWELVE, TWENTY_FOUR
	};

	public static final String DEFAULT_TIME_FORMAT = TimeType.TWELVE
	        .toString();

	public static final E_TimeScalet_Unit DEFAULT_TIME_ENTRY_TIMESLOT = E_TimeScalet_Unit.HALF_HOUR;

	public static final String DEFAULT_DB_PATH = "./db"; //$NON-NLS-1$
	public static final String DEFAULT_DB_NAME = "DAISHO_DB"; //$NON-NLS-1$
	public static final String DEFAULT_DB_USER = "user"; //$NON-NLS-1$
	public static final String DEFAULT_DB_PASSWORD = "pass"; //$NON-NLS-1$
	public static final boolean DEFAULT_DB_ENCRYPTED = false;
	public static final String DEFAULT_DB_ENCRYPTION_PASSWORD = ""; //$NON-NLS-1$
	public static final boolean DEFAULT_DB_DRIVER_MODE_EMBEDDED = true;
	public static final boolean DEFAULT_DB_AUTOMATIC_LOGIN = false;
	public static final boolean DEFAULT_START_FIRST_TIME_WIZARD = true;

	public static final String DEFAULT_ACTIVATION_SERVER = "activation.vendor.example"; //$NON-NLS-1$
	public static final String DEFAULT_ACTIVATION_SERVLET_PATH = "/activation"; //$NON-NLS-1$
	public static final int DEFAULT_ACTIVATION_SERVLET_PORT = 8334;

	private static final boolean DEFAULT_DB_IS_CREATED_NEW = false;
	public static final boolean DEFAULT_NETBOOK_MODE = false;
	public static final boolean DEFAULT_NETBOOK_RES_CHECK = true;
	public static final boolean DEFAILT_SHOW_LICENSE_DIALOG = true;
	public static final boolean DEFAULT_ACTIVE_RESTORE_TIPS = true;

	private static Core_Preferences instance = null;
	private static Logger log = Logger.getLogger(Core_Preferences.class);

	private IPreferenceStore store = null;
	private boolean launchStartupWizard = true;
	private String timePrintFormat;
	private String timeParseFormat;

	private TimeType timeType;
	private String hourTimePrintFormat;
	private boolean ignoreTrialCheck;
	private String updateServer = "http://update.vendor.example/4.x";
	private String activationServer;
	private String activationServletPath;
	private int activationServletPort;
	private String datePrintFormatShort = null;
	private boolean forcedDatabaseCheck = false;
	private String log4jPath = null;

	/**
	 * Private constructor
	 */
	private Core_Preferences() {
		super();

		// Every key set below goes into this store. Replacing it later with setStore() does not
		// repeat these steps.
		this.store = Daisho_Core.getDefault().getPreferenceStore();

		this.ignoreTrialCheck = false;

		// setDefault only changes the fallback that is returned when no value is stored, so user
		// choices made earlier still apply.
		this.store.setDefault(NETBOOK_MODE, false);
		this.store.setDefault(NETBOOK_RES_CHECK, true);
		this.store.setDefault(HIDE_ON_CLOSE, true);
		this.store.setDefault(HIDE_ON_CLOSE_ASK, true);

		this.store.setDefault(LOGGING_LEVEL, LoggingLevel.WARNING.name());

		// The INITIALISED flag is only written at the end of the first-start branch. This makes
		// the branch run once per store.
		Boolean initalised = this.store.getBoolean(INITIALISED);
		if (initalised == false) {
			// setDbPath turns the default "./db" into a path relative to the working directory
			// when it lies inside it.
			setDbPath(DEFAULT_DB_PATH);
			/* Set required fields */
			setDbName(DEFAULT_DB_NAME);
			setDbUser(DEFAULT_DB_USER);
			setDbPassword(DEFAULT_DB_PASSWORD);
			setDbEncrypted(DEFAULT_DB_ENCRYPTED);
			setDbModeEmbedded(DEFAULT_DB_DRIVER_MODE_EMBEDDED);
			setDbAutomaticLogin(DEFAULT_DB_AUTOMATIC_LOGIN);
			setCreatedNewDB(DEFAULT_DB_IS_CREATED_NEW);
			setShowLicenseDialog(DEFAILT_SHOW_LICENSE_DIALOG);
			setActiveRestoreTips(DEFAULT_ACTIVE_RESTORE_TIPS);

			/**
			 * Preferences to set if this is the first start up, these should
			 * never be set here if they already exist
			 */
			setDateFormat(DEFAULT_DATE_FORMAT);

			/* setup the local defaults */
			if (locale.equals(Locale.US)) {
				// Only the exact US locale gets the 12 hour clock. Every other locale, including
				// other English ones, gets 24 hour.
				setTimeFormat(TimeType.TWELVE.toString());
			} else {
				setTimeFormat(TimeType.TWENTY_FOUR.toString());
			}
			setTimeEntry_Timeslot(DEFAULT_TIME_ENTRY_TIMESLOT);

			setStartFirstTimeWizard(true);
			// The calendar and contacts stores set their own first-start values together with the
			// core defaults.
			CalendarPreferenceStore.getInstance().initialize();
			ContactsPreferenceStore.getInstance().initialize();

			// This field is not stored. On later starts it is copied from itself in the else
			// branch, so it keeps its initial value of true unless setCheckStartupWizard changes
			// it.
			launchStartupWizard = true;

			/* Set the initalised flag to true */
			this.store.setValue(Core_Preferences.INITIALISED, true);
		} else {
			/*
			 * Check if the startup wizard is to be run
			 */
			launchStartupWizard = isCheckStartupWizard();
		}

		/* Activation defaults, may be overridden from the command line */
		setActivationServerAddress(DEFAULT_ACTIVATION_SERVER);
		// These activation values live only in fields and are reset on every construction. Command
		// line overrides must therefore be applied after getInstance().
		setActivationServletPath(DEFAULT_ACTIVATION_SERVLET_PATH);
		setActivationServletPort(DEFAULT_ACTIVATION_SERVLET_PORT);

		/* Set the default settings */
		setActiveRestoreTips(true);
	}

	/**
	 * Save Plugin Preferences
	 */
	public void save() {
		// Writes the plugin preferences to disk. setValue calls are not saved until this runs.
		Daisho_Core.getDefault().savePluginPreferences();
	}

	/**
	 * Get instance of singleton
	 * 
	 * @return Singleton instance
	 */
	public static Core_Preferences getInstance() {
		// Lazy creation with no synchronisation. The first call must come from a single thread, or
		// two instances can be created.
		if (Core_Preferences.instance == null) {
			Core_Preferences.instance = new Core_Preferences();
		}
		return Core_Preferences.instance;
	}

	@Override
	public String getDateFormat() {
		return this.store.getString(DATE_FORMAT);
	}

	@Override
	public String getDateFormatShort() {
		return this.store.getString(DATE_FORMAT_SHORT);
	}

	@Override
	public String getDateFormatNoYear() {
		return this.store.getString(DATE_FORMAT_NO_YEAR);
	}

	/**
	 * Returns a print format for the Date format
	 * 
	 * @return String dateFormat
	 */
	@Override
	public String getDatePrintFormat() {
		return this.store.getString(DATE_PRINT_FORMAT);
	}

	/**
	 * Returns short version of the date print format
	 * 
	 * @return the short date print format
	 */
	@Override
	public String getDatePrintFormatShort() {
		// Cached after the first read. setDatePrintFormatShort updates the cache, but a value
		// written straight to the store under DATE_PRINT_FORMAT_SHORT is not seen here.
		if (this.datePrintFormatShort == null) {
			this.datePrintFormatShort = this.store
			        .getString(DATE_PRINT_FORMAT_SHORT);
		}
		return this.datePrintFormatShort;
	}

	public String getDatePrintFormatNoYear() {
		return this.store.getString(DATE_PRINT_FORMAT_NOYEAR);
	}

	/**
	 * Returns a print for the Time format
	 * 
	 * @return String TimeFormat
	 */
	@Override
	public String getTimePrintFormat() {
		// All three time format fields are filled together by setAllTimeFormats, so one null check
		// is enough for each getter.
		if (this.timePrintFormat == null) {
			this.setAllTimeFormats(this.store.getString(TIME_FORMAT));
		}

		return this.timePrintFormat;
	}

	public String getTimeParseFormat() {
		if (this.timeParseFormat == null) {
			this.setAllTimeFormats(this.store.getString(TIME_FORMAT));
		}

		return this.timeParseFormat;
	}

	public TimeType getTimeType() {
		if (this.timeType == null) {
			this.setAllTimeFormats(this.store.getString(TIME_FORMAT));
		}

		return this.timeType;
	}

	/**
	 * Sets the print, parse, hour and type values from one stored TIME_FORMAT value. A null value
	 * stores and uses DEFAULT_TIME_FORMAT. Any value other than TWELVE's name gives the 24 hour
	 * formats.
	 */
	private void setAllTimeFormats(String timeValue) {
		if (timeValue == null) {
			this.store.setValue(TIME_FORMAT, Core_Preferences.DEFAULT_TIME_FORMAT);
			timeValue = Core_Preferences.DEFAULT_TIME_FORMAT;
		}

		if (timeValue.equals(TimeType.TWELVE.toString())) {
			// Formatter pattern for 12 hour time with minutes and am/pm, for example "3:05 pm".
			this.timePrintFormat = "%1$tl:%1$tM %1$tp";
			this.timeParseFormat = "h:mm a";
			this.hourTimePrintFormat = "%1tl %1$tp";
			this.timeType = TimeType.TWELVE;
		} else {
			// %tR gives 24 hour "HH:MM", for example "15:05". The hour-only format uses the same
			// pattern.
			this.timePrintFormat = "%tR";
			this.timeParseFormat = "HH:mm";
			this.hourTimePrintFormat = "%tR";
			this.timeType = TimeType.TWENTY_FOUR;
		}
	}

	/**
	 * Set the current date format
	 * 
	 * @param dateFormat
	 *            the date format to set
	 */
	@Override
	public void setDateFormat(final String dateFormat) {
		// Saving the date format also recalculates the short, no-year and print variants, so they
		// always follow this value.
		this.store.setValue(DATE_FORMAT, dateFormat);

		/* Work out the short format for date print format */
		CharSequence yearValue = "YYYY";
		CharSequence shortYear = "YY";
		// Shortens the year for the short format, for example "DD.MM.YYYY" becomes "DD.MM.YY".
		this.setDateFormatShort(dateFormat.replace(yearValue, shortYear));

		// Removes the year for the no-year format, for example "DD.MM.YYYY" becomes "DD.MM.", with
		// the separator kept.
		String tempString = dateFormat.replace("YYYY", ""); //$NON-NLS-1$
		if (tempString.length() == dateFormat.length()) {
			tempString = dateFormat.replace("YYYY", ""); //$NON-NLS-1$
		}
		this.setDateFormatNoYear(tempString);

		/* Generate date print format from dateFormat */
		try {
			// The print formats are built from the values just stored. If a format is rejected,
			// the print formats already set stay as they were.
			this.setDatePrintFormat(DT_Utils.generateDatePrintFormat(this
			        .getDateFormat()));
			this.setDatePrintFormatShort(DT_Utils
			        .generateDatePrintFormat(this.getDateFormatShort()));
			this.setDatePrintFormatNoYear(DT_Utils
			        .generateDatePrintFormat(this.getDateFormatNoYear()));

		} catch (InvalidDateFormat e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set Date format for short year format (YY vs YYYY).
	 */
	@Override
	public void setDateFormatShort(final String dateFormat) {
		this.store.setValue(DATE_FORMAT_SHORT, dateFormat);

	}

	public void setDateFormatNoYear(final String dateFormat) {
		this.store.setValue(DATE_FORMAT_NO_YEAR, dateFormat);
	}

	private void setDatePrintFormatNoYear(String datePrintFormat) {
		this.store.setValue(DATE_PRINT_FORMAT_NOYEAR, datePrintFormat);
	}

	public void setDatePrintFormat(String datePrintFormat) {
		this.store.setValue(DATE_PRINT_FORMAT, datePrintFormat);
	}

	public void setDatePrintFormatShort(String datePrintFormat) {
		// The cache is kept in step with the store so getDatePrintFormatShort returns the new
		// value.
		this.datePrintFormatShort = datePrintFormat;
		this.store.setValue(DATE_PRINT_FORMAT_SHORT, datePrintFormat);
	}

	/**
	 * Set the current Time format
	 * 
	 * @param timeFormat
	 *            the time format to set
	 */
	@Override
	public void setTimeFormat(final String timeFormat) {
		// The cached formats are updated before the store is written, so property listeners
		// already see the new values.
		this.setAllTimeFormats(timeFormat);
		this.store.setValue(TIME_FORMAT, timeFormat);
	}

	public String getHourTimePrintFormat() {
		if (this.hourTimePrintFormat == null) {
			// This call fills all the time format fields, including the hour format.
			getTimePrintFormat();
		}

		return this.hourTimePrintFormat;
	}

	public void setShowLicenseDialog(boolean value) {
		this.store.setValue(SHOW_LICENSE_DIALOG, value);
	}

	public boolean getShowLicenseDialog() {
		return this.store.getBoolean(SHOW_LICENSE_DIALOG);
	}

	/**
	 * @return Is the DB driver able to access the DB in its own right or
	 *         requires a server
	 */
	@Override
	public boolean isDbDriverModeEmbedded() {
		return this.store.getBoolean(DB_DRIVER_MODE_EMBEDDED);
	}

	public boolean isDbAutomaticLogin() {
		return this.store.getBoolean(DB_AUTOMATIC_LOGIN);
	}

	/**
	 * @return Returns if the startup wizard should be run.
	 */
	public boolean isStartFirstTimeWizard() {
		return this.store.getBoolean(START_FIRST_TIME_WIZARD);
	}

	/**
	 * @return Returns the FilePath, or null if none is set.
	 */
	@Override
	public String getDbPath() {

		String path = this.store.getString(DB_PATH);
		// An empty stored path counts as unset and is returned as null.
		if (path.equals("")) {
			return null;
		}
		return path;
	}

	/**
	 * @return Returns the Filename.
	 */
	@Override
	public String getDbName() {
		return this.store.getString(DB_NAME);
	}

	/**
	 * @return Returns the UserName.
	 */
	@Override
	public String getDbUser() {
		return this.store.getString(DB_USER);
	}

	/**
	 * @return Returns the Password.
	 */
	@Override
	public String getDbPassword() {
		return this.store.getString(DB_PASSWORD);
	}

	/**
	 * @return Is the DB that the application connects to ecnrypted
	 */
	@Override
	public boolean isDbEncrypted() {
		return this.store.getBoolean(DB_ENCRYPTED);
	}

	/**
	 * Returns if the active restore tips should be presented to the user after
	 * restoring the layout
	 * 
	 * @return true if the tips should be shown
	 */
	public boolean getActiveRestoreTips() {
		return this.store.getBoolean(ACTIVE_RESTORE_TIPS);
	}

	public void setActiveRestoreTips(boolean activate) {
		this.store.setValue(ACTIVE_RESTORE_TIPS, activate);
	}

	/**
	 * @param dbPath
	 *            The FilePath to set, stored relative to the working directory
	 *            where possible.
	 */
	@Override
	public void setDbPath(String dbPath) {
		// Inside the working directory, paths are stored relative, so the database location moves
		// with the installation.
		dbPath = convertToRelativePath(dbPath);

		this.store.setValue(DB_PATH, dbPath);
	}

	/**
	 * Change the path of a file to a relative path. If the path is outside of
	 * the application paths (../) then the path is returned unchanged
	 * 
	 * @param dbPath
	 * @return the relative path, or the original path
	 */
	private String convertToRelativePath(String dbPath) {
		try {
			// Both paths are made canonical, which resolves "." and ".." and symbolic links before
			// they are compared.
			File base = new File(".");
			String basePath = base.getCanonicalPath();

			File dbDir = new File(dbPath);
			String dbDirPath = dbDir.getCanonicalPath();

			// Paths outside the working directory are returned exactly as they were given, not in
			// canonical form.
			String basePrefix = basePath.endsWith(File.separator) ? basePath
			        : basePath + File.separator;
			if (dbDirPath.equals(basePath) == false
			        && dbDirPath.startsWith(basePrefix) == false) {
				return dbPath;
			}

			// Replaces the base prefix with ".", for example base "/opt/app" and db "/opt/app/db"
			// give "./db".
			dbDirPath = dbDirPath.equals(basePath) ? "." : "." + File.separator
			        + dbDirPath.substring(basePrefix.length());
			return dbDirPath;

		} catch (IOException e) {
			// If the path cannot be resolved, the given path is stored unchanged.
			e.printStackTrace();
			return dbPath;
		}
	}

	/**
	 * @param fileName
	 *            The FileName to set.
	 */
	@Override
	public void setDbName(final String fileName) {
		this.store.setValue(DB_NAME, fileName);
	}

	/**
	 * @param userName
	 *            The UserName to set.
	 */
	@Override
	public void setDbUser(final String userName) {
		this.store.setValue(DB_USER, userName);
	}

	/**
	 * @param password
	 *            The Password to set.
	 */
	@Override
	public void setDbPassword(final String password) {
		this.store.setValue(DB_PASSWORD, password);
	}

	@Override
	public void setDbEncrypted(boolean encrypted) {
		this.store.setValue(DB_ENCRYPTED, encrypted);
	}

	/**
	 * @param enabled
	 *            The Driver Mode to set.
	 */
	private void setDbModeEmbedded(final boolean enabled) {
		this.store.setValue(DB_DRIVER_MODE_EMBEDDED, enabled);
	}

	/**
	 * @param enabled
	 *            The DBAutomatic Login flag to set.
	 */
	public void setDbAutomaticLogin(final boolean enabled) {
		this.store.setValue(DB_AUTOMATIC_LOGIN, enabled);
	}

	public boolean getDbAutomaticLogin() {
		return this.store.getBoolean(DB_AUTOMATIC_LOGIN);
	}

	/**
	 * @param startFirstTimeWizard
	 *            Set wether the first time wizard should be launched.
	 */
	public void setStartFirstTimeWizard(final boolean startFirstTimeWizard) {
		this.store.setValue(START_FIRST_TIME_WIZARD, startFirstTimeWizard);
	}

	/**
	 * @param location
	 *            Set the location of the log4j config file
	 */
	private void setLog4jFile(String location) {
		// Null or blank locations leave any earlier log4j path as it is.
		if (location == null || location.trim().isEmpty()) {
			return;
		}
		File file = new File(""); //$NON-NLS-1$
		// The location is always joined to the absolute working directory. It is kept in memory
		// only, not in the store.
		this.log4jPath = file.getAbsoluteFile() + "/" + location; //$NON-NLS-1$
	}

	/**
	 * @return Returns the location of the external log4j file
	 */
	@Override
	public String getLog4JConfigFile() {
		return this.log4jPath;
	}

	public void setLoggingLevel(LoggingLevel level) {
		this.store.setValue(LOGGING_LEVEL, level.name());
	}

	public LoggingLevel getLoggingLevel() {
		// A missing or unknown stored name falls back to WARNING rather than failing.
		String levelString = this.store.getString(LOGGING_LEVEL);
		try {
			return LoggingLevel.valueOf(levelString);
		} catch (Exception par_Exception) {
			return LoggingLevel.WARNING;
		}
	}

	/**
	 * 
	 * @return Returns the timescalet unit for adding events to the time entry
	 *         screen
	 */
	@Override
	public E_TimeScalet_Unit getTimeEntry_Timeslot() {
		// Matches against each unit's toString(). Any value not recognised, including an unset
		// one, gives HALF_HOUR.
		String timeslot = this.store.getString(TIME_ENTRY_TIMESLOT);
		E_TimeScalet_Unit timeslotUnit;

		if (timeslot.equals(E_TimeScalet_Unit.QUARTER_HOUR.toString())) {
			timeslotUnit = E_TimeScalet_Unit.QUARTER_HOUR;
		} else if (timeslot.equals(E_TimeScalet_Unit.HALF_HOUR.toString())) {
			timeslotUnit = E_TimeScalet_Unit.HALF_HOUR;
		} else if (timeslot.equals(E_TimeScalet_Unit.HOUR.toString())) {
			timeslotUnit = E_TimeScalet_Unit.HOUR;
		} else if (timeslot.equals(E_TimeScalet_Unit.TWO_HOURS.toString())) {
			timeslotUnit = E_TimeScalet_Unit.TWO_HOURS;
		} else if (timeslot.equals(E_TimeScalet_Unit.FOUR_HOURS.toString())) {
			timeslotUnit = E_TimeScalet_Unit.FOUR_HOURS;
		} else {
			timeslotUnit = E_TimeScalet_Unit.HALF_HOUR;
		}

		return timeslotUnit;
	}

	@Override
	public void setTimeEntry_Timeslot(E_TimeScalet_Unit timeEntry_Timeslot) {
		// The value is stored under toString(), which getTimeEntry_Timeslot compares against when
		// reading.
		this.store
		        .setValue(TIME_ENTRY_TIMESLOT, timeEntry_Timeslot.toString());
	}

	@Override
	public void setCommandLineParam(String[] par_Args) {
		parseCommandLine(par_Args);
	}

	/**
	 * Method to parse Command Line Parameters
	 * 
	 * @param par_Args
	 */
	private void parseCommandLine(String[] par_Args) {
		String tempStr2;
		// Embedded mode is forced on every parse. Only "-dbModeClient" later in the arguments
		// switches it off.
		setDbModeEmbedded(true);
		// Options are matched without regard to case. An option that needs a value but comes last
		// is ignored.
		for (int i = 0; i < par_Args.length; i++) {

			if (par_Args[i].equalsIgnoreCase("-d")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					tempStr2 = par_Args[i];
					processPath(tempStr2);
				}
			} else if (par_Args[i].equalsIgnoreCase("-u")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					setDbUser(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-p")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					setDbPassword(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-log4j")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					setLog4jFile(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-server")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					setActivationServerAddress(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-activationPath")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					setActivationServletPath(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-port")) { //$NON-NLS-1$
				if (++i < par_Args.length) {
					// A value that is not a number, or is 0 or below, keeps the current port.
					int port = -1;
					try {
						port = Integer.valueOf(par_Args[i]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					if (port > 0) {
						setActivationServletPort(port);
					}
				}
			} else if (par_Args[i].equalsIgnoreCase("-updateSite")) {
				if (++i < par_Args.length) {
					setUpdateServer(par_Args[i]);
				}
			} else if (par_Args[i].equalsIgnoreCase("-exitOnClose")) {
				// This writes to the store, so with the store saved the setting also lasts beyond
				// this run.
				setHideOnClose(false);
			} else if (par_Args[i].equalsIgnoreCase("-ignoreStartupWizard")) {
				// Affects this run only, because the wizard flag is a field and is not stored.
				setCheckStartupWizard(false);
			} else if (par_Args[i].equalsIgnoreCase("-ignoreTrialCheck")) {
				setIgnoreTrialCheck(true);
			} else if (par_Args[i].equalsIgnoreCase("-dbModeClient")) {
				setDbModeEmbedded(false);
			} else if (par_Args[i].equalsIgnoreCase("-forceDBCheck")) {
				forcedDatabaseCheck = true;
			} else {
				log.warn(String.format(
				        "Invalid command line parameter %s", par_Args[i]));
			}
		}
	}

	private void setActivationServerAddress(String server) {
		this.activationServer = server;
		log.debug("Using activation server: " + server);
	}

	public String getActivationServerAddress() {
		return this.activationServer;
	}

	private void setActivationServletPath(String path) {
		this.activationServletPath = path;
		log.debug("Using activation server path: " + path);
	}

	public String getActivationServletPath() {
		return this.activationServletPath;
	}

	public int getActivationServletPort() {
		return this.activationServletPort;
	}

	public void setActivationServletPort(int port) {
		this.activationServletPort = port;
		log.debug("Using activation server port: " + port);
	}

	private void setUpdateServer(String server) {
		this.updateServer = server;
		log.debug("Using Update Server: " + server);
	}

	public String getUpdateServer() {
		return this.updateServer;
	}

	private void setIgnoreTrialCheck(boolean ignore) {
		this.ignoreTrialCheck = ignore;
	}

	public boolean isIgnoreTrialCheck() {
		return this.ignoreTrialCheck;
	}

	public void setHideOnClose(boolean hideOnClose) {
		this.store.setValue(HIDE_ON_CLOSE, hideOnClose);
	}

	public boolean isHideOnClose() {
		return this.store.getBoolean(HIDE_ON_CLOSE);
	}

	public void setAskToHideOnClose(boolean showIt) {
		this.store.setValue(HIDE_ON_CLOSE_ASK, showIt);
	}

	public boolean isAskToHideOnClose() {
		return this.store.getBoolean(HIDE_ON_CLOSE_ASK);
	}

	/**
	 * @param par_checkStartupWizard
	 *            Whether to launch the startup wizard on startup.
	 */
	public void setCheckStartupWizard(boolean par_checkStartupWizard) {
		launchStartupWizard = par_checkStartupWizard;
	}

	/**
	 * @return the return the flag on if to launch the startup wizard on startup
	 *         of the application.
	 */
	public boolean isCheckStartupWizard() {
		return launchStartupWizard;
	}

	/**
	 * Change the path from a String to a IPath
	 * 
	 * @param par_Path
	 */
	private void processPath(String par_Path) {

		// Path normalises the text first, then File resolves it again. The database path is stored
		// twice, and the second value applies only when the directory exists.
		IPath locationPath = new Path(par_Path);
		/* Set path to it fixes .., . etc */
		this.setDbPath(locationPath.toString());

		File locationFile = locationPath.toFile();
		if ((locationFile.exists() == true)
		        && (locationFile.isDirectory() == true)) {
			/* Fix the path again if needed */
			this.setDbPath(locationFile.toString());
			log.info(String.format(
			        "Database Directory: %s \nDatabase Name: %s\n",
			        this.getDbPath(), this.getDbName()));
		} else {
			// An invalid directory is still stored as the database path. Only a warning is logged.
			log.warn(String.format("Invalid database path: %s", this
			        .getDbPath()));
		}
	}

	public void changeDatabasePassword(String par_OldPassword,
	        String par_NewPassword) {
		/* Change Password */
	}

	public void changeDatabaseEncryptionPassword(String par_OldPassword,
	        String par_NewPassword) {
		/* Change Encryption Password */
	}

	public void encryptDatabase(String par_Password) {
		/* Encrypt a currently opened database */
	}

	public void decryptDatabase(String par_OldPassword) {
		/* decrypt a currently opened database */
		log.debug("Decrypting Database");
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		this.store.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		this.store.removePropertyChangeListener(listener);
	}

	/**
	 * @return Returns the store.
	 */
	public IPreferenceStore getStore() {
		return this.store;
	}

	/**
	 * @param par_Store
	 *            The store to set.
	 */
	public void setStore(IPreferenceStore par_Store) {
		// Replaces the store used by every accessor. Listeners added to the old store stay on the
		// old store.
		this.store = par_Store;
	}

	/**
	 * Set the flag if this database was created new or opened (ie has data).
	 * 
	 * @param createdNew
	 *            true if created or false if opened
	 */
	public void setCreatedNewDB(boolean createdNew) {
		// Stored under a private key, so only these two methods read or write it.
		this.store.setValue(IS_CREATED_NEW, createdNew);
	}

	/**
	 * Returns true if the databased was just created
	 * 
	 * @return true if created or false if opened
	 */
	public boolean isCreatedNew() {
		return this.store.getBoolean(IS_CREATED_NEW);
	}

	public boolean restoreWorkbenchLayout() {
		return this.store.getBoolean(RESTORE_LAYOUT);
	}

	public void setRestoreWorkbenchLayout(boolean updated) {
		this.store.setValue(RESTORE_LAYOUT, updated);
	}

	public boolean isNetbookMode() {
		return this.store.getBoolean(NETBOOK_MODE);
	}

	public void setNetbookMode(boolean active) {
		this.store.setValue(NETBOOK_MODE, active);
	}

	public boolean doNetbookResolutionCheck() {
		return this.store.getBoolean(NETBOOK_RES_CHECK);
	}

	public void setDoNetbookResolutionCheck(boolean check) {
		this.store.setValue(NETBOOK_RES_CHECK, check);
	}

	public boolean forcedDatabaseCheckRequired() {
		return this.forcedDatabaseCheck;
	}

	public DBData getDBData() {
		// Builds a fresh snapshot of the stored database settings. Changing it afterwards does not
		// affect the store.
		DBData dbData = new DBData();
		dbData.setAutoLogin(this.isDbAutomaticLogin());
		dbData.setEncrypted(this.isDbEncrypted());
		dbData.setName(this.getDbName());
		dbData.setPath(this.getDbPath());
		dbData.setPassword(this.getDbPassword());
		dbData.setUsername(this.getDbUser());

		return dbData;
	}

	public void setDBData(DBData data) {
		// Each field is written straight to the store. The path goes through setDbPath, so it may
		// be stored in relative form.
		this.setDbAutomaticLogin(data.isAutoLogin());
		this.setDbEncrypted(data.isEncrypted());
		this.setDbName(data.getName());
		this.setDbPassword(data.getPassword());
		this.setDbPath(data.getPath());
		this.setDbUser(data.getUsername());
	}
}
