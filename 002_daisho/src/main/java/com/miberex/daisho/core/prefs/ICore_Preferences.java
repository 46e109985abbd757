/*
 * Declares the core settings contract: date and time format strings, database path, name, user,
 * password, driver mode and encryption flag, the logging configuration file and the time-entry
 * slot unit. Getters and setters are not paired one to one: print formats are only read, while the
 * time format and command-line parameters are only written.
 */
package com.miberex.daisho.core.prefs;

/**
 * Interface for the core preference store.
 * 
 */
public interface ICore_Preferences {

	public String getDateFormat();

	public String getDateFormatShort();

	public String getDatePrintFormat();

	public String getTimePrintFormat();

	public String getDatePrintFormatShort();

	public String getDateFormatNoYear();

	public String getDbPath();

	public String getDbName();

	public String getDbPassword();

	public String getDbUser();

	public boolean isDbDriverModeEmbedded();

	public String getLog4JConfigFile();

	public E_TimeScalet_Unit getTimeEntry_Timeslot();

	public boolean isDbEncrypted();

	public void setDateFormatShort(String value);

	public void setTimeFormat(String value);

	public void setDateFormat(String value);

	public void setCommandLineParam(String[] value);

	public void setDbPath(String value);

	public void setDbName(String value);

	public void setDbPassword(String value);

	public void setDbUser(String value);

	public void setTimeEntry_Timeslot(E_TimeScalet_Unit value);

	public void setDbEncrypted(boolean isEncrypted);

}
