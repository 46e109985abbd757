/*
 * Wraps the plug-in's JFace preference store in a lazily created singleton for calendar settings.
 * Working hours, weekly work budgets, calendar-week display and alarm settings are read and
 * written under fixed keys. Colors, the minimum timeslot duration and several flags are fixed in
 * code. initialize() writes every stored default. The alarm getters check a flag that the alarm
 * setters raise, and fall back to code defaults while it is false. Listeners registered here go
 * straight to the shared store.
 */
package com.miberex.daisho.core.prefs.cal;

import com.miberex.daisho.core.Daisho_Core;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.prefs.core.E_Daisho_Color;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

/**
 * Wrapper for the preference store for calendar parameters.
 * 
 */

public class CalendarPreferenceStore {

	/**
	 * Keys for the working-day bounds, stored as whole hours; the defaults give 8 to 20.
	 */
	public final static String WORK_START_TIME = "WORK_START_TIME";
	public final static String WORK_END_TIME = "WORK_END_TIME";
	public final static Integer DEFAULT_WORK_START_TIME = 8;
	public final static Integer DEFAULT_WORK_END_TIME = 20;

	public final static String WEEKDAY_WORK_BUDGET = "WEEKDAY_WORK_BUDGET";
	public final static String WEEKEND_WORK_BUDGET = "WEEKEND_WORK_BUDGET";

	/**
	 * Default budgets written by initialize(): 40 on weekdays and 0 on weekends.
	 */
	public final static int DEFAULT_WEEKDAY_WORK_BUDGET = 40;
	public final static int DEFAULT_WEEKEND_WORK_BUDGET = 0;

	public final static String CALENDAR_WEEK = "CALENDAR_WEEK";
	public final static boolean DEFAULT_CALENDAR_WEEK = true;

	private final static String ALARM_OFFSET = "ALARM_OFFSET";
	/**
	 * Raised by either public alarm setter; while false, getAlarmOffset and getAlarmSilent ignore
	 * stored values and return the defaults below.
	 */
	private final static String ALARM_IS_NOT_DEFAULT = "ALARM_IS_NOT_DEFAULT";
	private final static String ALARM_SILENT = "ALARM_SILENT";
	public final static Integer DEFAULT_ALARM_OFFSET = -1;
	public final static boolean DEFAULT_IS_ALARM_SILENT = true;

	/**
	 * Every getter and setter works through this store, which is the one owned by the Daisho_Core
	 * plug-in and is set once in the constructor.
	 */
	private IPreferenceStore store = null;
	/**
	 * Created on the first getInstance() call; every later call returns the same object.
	 */
	private static CalendarPreferenceStore instance = null;

	private Color activeSashColor = null;
	/**
	 * These flags are constants and are not persisted, so their getters always return these
	 * values.
	 */
	private final boolean OmitHolidays = true;
	private final boolean SplitSurroundingTimeslots = true;
	private final boolean OmitsWeekendsByDefault = false;

	/**
	 * Minimum timeslot length in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
	 */
	private int minTSDuartion = 60 * 60 * 1000;

	private CalendarPreferenceStore() {
		super();
		this.store = Daisho_Core.getDefault().getPreferenceStore();
	}

	public static CalendarPreferenceStore getInstance() {
		if (instance == null)
			instance = new CalendarPreferenceStore();
		return instance;
	}

	/**
	 * Overwrites the stored calendar values with the defaults. The alarm flag is reset last
	 * because setAlarmOffset and setAlarmSilent each set it to true. Without that final step, the
	 * stored defaults would count as user choices.
	 */
	public void initialize() {
		setWeekdayWorkBudget(DEFAULT_WEEKDAY_WORK_BUDGET);
		setWeekendWorkBudget(DEFAULT_WEEKEND_WORK_BUDGET);
		setWorkStartTime(DEFAULT_WORK_START_TIME);
		setWorkEndTime(DEFAULT_WORK_END_TIME);
		setCalendarWeek(DEFAULT_CALENDAR_WEEK);
		setAlarmOffset(DEFAULT_ALARM_OFFSET);
		setAlarmSilent(DEFAULT_IS_ALARM_SILENT);
		setAlarmIsNotDefault(false);
	}

	private void setAlarmIsNotDefault(boolean alarmIsNotDefault) {
		store.setValue(ALARM_IS_NOT_DEFAULT, alarmIsNotDefault);
	}

	public void setAlarmSilent(boolean isAlarmSilent) {
		store.setValue(ALARM_SILENT, isAlarmSilent);
		store.setValue(ALARM_IS_NOT_DEFAULT, true);
	}

	public void setAlarmOffset(Integer alarmOffset) {
		store.setValue(ALARM_OFFSET, alarmOffset.intValue());
		store.setValue(ALARM_IS_NOT_DEFAULT, true);
	}

	public static int getDefaultDuration_minutes(String typeCode) {
		int ret = 0;
		Integer code = Integer.parseInt(typeCode);
		if (code == E_Action_Entry_Type.MEETING.code()) {
			ret = 60;
		} else if (code == E_Action_Entry_Type.TODO.code()) {
			ret = 30;
		}else if (code == E_Action_Entry_Type.CALL.code()) {
			ret = 10;
		}else {
			ret = 0;
		}
		return ret;
	}

	public int getWeekdayWorkBudget() {
		return store.getInt(WEEKDAY_WORK_BUDGET);
	}

	public int getWeekendWorkBudget() {
		return store.getInt(WEEKEND_WORK_BUDGET);
	}

	public Integer getWorkStartTime() {
		return store.getInt(WORK_START_TIME);
	}

	public Integer getWorkEndTime() {
		return store.getInt(WORK_END_TIME);
	}

	public boolean getCalendarWeek() {
		return store.getBoolean(CALENDAR_WEEK);
	}

	public void setWorkEndTime(Integer value) {
		this.store.setValue(WORK_END_TIME, value.intValue());
	}

	public void setWorkStartTime(Integer value) {
		this.store.setValue(WORK_START_TIME, value.intValue());
	}

	public void setWeekendWorkBudget(int value) {
		this.store.setValue(WEEKEND_WORK_BUDGET, value);
	}

	public void setWeekdayWorkBudget(int value) {
		this.store.setValue(WEEKDAY_WORK_BUDGET, value);
	}

	public void setCalendarWeek(boolean value) {
		this.store.setValue(CALENDAR_WEEK, value);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		this.store.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		this.store.removePropertyChangeListener(listener);
	}

	/**
	 * Fetched from the current workbench theme on first use and cached afterwards, so a later
	 * theme change is not picked up. A running workbench is required.
	 */
	public Color getActiveSashColor() {
		if (activeSashColor == null) {
			ITheme theme = PlatformUI.getWorkbench().getThemeManager()
					.getCurrentTheme();
			ColorRegistry colorRegistry = theme.getColorRegistry();
			activeSashColor = colorRegistry
					.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
		}
		return activeSashColor;
	}

	public Color getInactiveSashColor() {
		return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}

	public Color getHighlight_BackgroundColor() {
		return E_Daisho_Color.MEDIUM_BROWN.getColor();
	}

	public Color getHighlight_ForegroundColor() {
		return E_Daisho_Color.BLACK.getColor();
	}

	public Color getColor_Movetracker() {
		return E_Daisho_Color.LIGHT_ROSE.getColor();
	}

	public Color getWrapTimeColor() {
		return SWTResourceManager.getColor(20);
	}

	public Color getMainTimeColor() {
		return SWTResourceManager.getColor(19);
	}

	public Color getPrepTimeColor() {
		return SWTResourceManager.getColor(20);
	}

	/**
	 * While the flag is false this returns -1 even if an offset was stored.
	 */
	public Integer getAlarmOffset() {
		if (store.getBoolean(ALARM_IS_NOT_DEFAULT))
			return store.getInt(ALARM_OFFSET);
		else
			return DEFAULT_ALARM_OFFSET;
	}

	public boolean getAlarmSilent() {
		if (store.getBoolean(ALARM_IS_NOT_DEFAULT))
			return store.getBoolean(ALARM_SILENT);
		else
			return DEFAULT_IS_ALARM_SILENT;
	}

	/**
	 * @return the omitHolidays
	 */
	public boolean getOmitHolidays() {
		return OmitHolidays;
	}

	/**
	 * @return the omitsWeekendsByDefault
	 */
	public boolean getOmitsWeekendsByDefault() {
		return OmitsWeekendsByDefault;
	}

	public int getMinTSDuration() {
		return minTSDuartion;
	}

	public boolean getSplitSurroundingTimeslots() {
		return SplitSurroundingTimeslots;
	}

	public int getHoursPerWorweek() {
		return 40;
	}

	public int getHoursPerWeekend() {
		return 5;
	}

}
