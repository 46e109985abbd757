/*
 * Preference page for date and time formats, weekly working-hour budgets, the working day's start
 * and end hours, calendar-week display and alarm defaults. createContents builds the widgets, then
 * initializeValues fills them from the core and calendar preference stores. Nothing is written
 * back until performApply or performOk calls storeValues. The hour combos hold formatted strings,
 * so their selection index is the hour minus one, and their text is parsed back to an hour by
 * convertTo24H. Two listeners mark the page invalid while the start hour is not before the end
 * hour.
 */
package com.miberex.daisho.cal.prefs;

import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.E_DateFormats;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.gui_core.widgets.DW_Combo_CT_Fix;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CalendarPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Combo endHour_combo;
	private Combo startHour_combo;
	private Combo dateFormatCombo;
	private Spinner weekdayWorkingHoursSpinner;
	private Spinner weekendWorkingHoursSpinner;
	private Button twelveHourTimeButton;
	private Button twentyFourHourTimeButton;
	private Button showCalendarWeekButton;

	Logger log = Logger.getLogger(CalendarPreferencePage.class);
	/**
	 * Time print format from the core preferences; createHours formats each hour with it, so it
	 * must be set before the hour combos are filled.
	 */
	private String timeFormat;

	private DW_Combo_CT_Fix wCT_AlarmOffset;
	private Button silentButton;

	/**
	 * Integer code of the alarm offset last picked in the combo; a negative code disables the
	 * silent checkbox.
	 */
	protected int minutesBefore;

	public CalendarPreferencePage() {
	}

	@Override
	protected Control createContents(Composite parent) {
		// Get time print-format for display
		timeFormat = Core_Preferences.getInstance().getTimePrintFormat();

		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		Group dateTimeGroup = new Group(container, SWT.NONE);
		dateTimeGroup.setLayout(new GridLayout(2,false));
		dateTimeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				 false));
		dateTimeGroup.setText(Messages.getString("CalendarPreferencePage.11")); //$NON-NLS-1$

		Label dateFormatLabel = new Label(dateTimeGroup, SWT.NONE);
		dateFormatLabel.setText(Messages.getString("CalendarPreferencePage.12")); //$NON-NLS-1$

		dateFormatCombo = new Combo(dateTimeGroup, SWT.READ_ONLY);
		dateFormatCombo
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		dateFormatCombo.setItems(E_DateFormats.getAllDisplayFormats());

		Label timeFormatLabel = new Label(dateTimeGroup, SWT.NONE);
		timeFormatLabel.setText(Messages.getString("CalendarPreferencePage.17")); //$NON-NLS-1$

		// Both radio buttons share one parent, so SWT keeps only one of them selected at a time.
		twelveHourTimeButton = new Button(dateTimeGroup, SWT.RADIO);
		twelveHourTimeButton.setText(Messages.getString("CalendarPreferencePage.18")); //$NON-NLS-1$

		// This empty cell fills the label column, so the 24-hour radio lines up under the 12-hour
		// one in the two-column grid.
		new Label(dateTimeGroup, SWT.NONE);

		twentyFourHourTimeButton = new Button(dateTimeGroup, SWT.RADIO);
		twentyFourHourTimeButton.setText(Messages.getString("CalendarPreferencePage.19")); //$NON-NLS-1$

		Group workingHourGroup = new Group(container, SWT.NONE);
		workingHourGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		workingHourGroup.setText(Messages.getString("CalendarPreferencePage.0")); //$NON-NLS-1$
		workingHourGroup.setLayout(new GridLayout(2, false));

		Label workdayHoursLabel = new Label(workingHourGroup, SWT.RIGHT);
		workdayHoursLabel.setText(Messages.getString("CalendarPreferencePage.1")); //$NON-NLS-1$
		workdayHoursLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));

		weekdayWorkingHoursSpinner = new Spinner(workingHourGroup, SWT.BORDER);
		weekdayWorkingHoursSpinner.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		Label workdayHoursLabel_1 = new Label(workingHourGroup, SWT.RIGHT);
		workdayHoursLabel_1.setText(Messages.getString("CalendarPreferencePage.2")); //$NON-NLS-1$
		workdayHoursLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));

		weekendWorkingHoursSpinner = new Spinner(workingHourGroup, SWT.BORDER);
		weekendWorkingHoursSpinner.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		Group workingHoursGroup = new Group(container, SWT.NONE);
		workingHoursGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		workingHoursGroup.setText(Messages.getString("CalendarPreferencePage.3")); //$NON-NLS-1$
		workingHoursGroup.setLayout(new GridLayout(2, false));

		Label startWorkingHourLabel = new Label(workingHoursGroup, SWT.RIGHT);
		startWorkingHourLabel.setText(Messages.getString("CalendarPreferencePage.9")); //$NON-NLS-1$
		startWorkingHourLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));

		startHour_combo = new Combo(workingHoursGroup, SWT.READ_ONLY);
		startHour_combo.setText(Messages.getString("CalendarPreferencePage.4")); //$NON-NLS-1$
		startHour_combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Rechecks the pair whenever the start changes. For example, start 17 with end 9 gives 17
		// >= 9, so an error shows and OK is disabled; a later valid choice in either combo clears
		// it.
		startHour_combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int startHour = convertTo24H(startHour_combo.getText());
				int endHour = convertTo24H(endHour_combo.getText());

				if (startHour >= endHour) {
					setErrorMessage(Messages
							.getString("CalendarPreferencePage.5")); //$NON-NLS-1$
					setValid(false);
				} else {
					setErrorMessage(null);
					setValid(true);
				}
			}

		});
		// Hours run from 1 to 23 only, so midnight is not offered and index i holds hour i + 1.
		startHour_combo.setItems(createHours());

		Label startWorkingHourLabel_1 = new Label(workingHoursGroup, SWT.RIGHT);
		startWorkingHourLabel_1.setText(Messages
				.getString("CalendarPreferencePage.10")); //$NON-NLS-1$
		startWorkingHourLabel_1.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false));

		endHour_combo = new Combo(workingHoursGroup, SWT.READ_ONLY);
		endHour_combo.setText(Messages.getString("CalendarPreferencePage.6")); //$NON-NLS-1$
		endHour_combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// Applies the same rule as the start listener from the end side, so a change in either
		// combo can clear the error.
		endHour_combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int startHour = convertTo24H(startHour_combo.getText());
				int endHour = convertTo24H(endHour_combo.getText());

				if (endHour <= startHour) {
					setErrorMessage(Messages
							.getString("CalendarPreferencePage.8")); //$NON-NLS-1$
					setValid(false);
				} else {
					setErrorMessage(null);
					setValid(true);
				}
			}

		});
		endHour_combo.setItems(createHours());

		Group showCalendarWeekGroup = new Group(container, SWT.NONE);
		showCalendarWeekGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		showCalendarWeekGroup.setText(Messages.getString("CalendarPreferencePage.16")); //$NON-NLS-1$
		showCalendarWeekGroup.setLayout(new GridLayout());

		showCalendarWeekButton = new Button(showCalendarWeekGroup, SWT.CHECK);
		showCalendarWeekButton.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		showCalendarWeekButton.setText(Messages
				.getString("CalendarPreferencePage.20")); //$NON-NLS-1$

		Group grpAlarmSettings = new Group(container, SWT.NONE);
		grpAlarmSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1,1));
		grpAlarmSettings.setText(Messages.getString("CalendarPreferencePage.grpAlarmSettings.text")); //$NON-NLS-1$
		// Four columns: label, offset combo, silent checkbox and a filler label.
		grpAlarmSettings.setLayout(new GridLayout(4, false));
		
		Label lblMinutesBefore = new Label(grpAlarmSettings, SWT.NONE);
		lblMinutesBefore.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMinutesBefore.setText(Messages.getString("CalendarPreferencePage.lblMinutesBefore.text")); //$NON-NLS-1$
		
		wCT_AlarmOffset = new DW_Combo_CT_Fix(grpAlarmSettings, SWT.BORDER);
		wCT_AlarmOffset.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The offset choices come from the action_alarm codes table, and each entry's integer code
		// is the value that gets stored.
		wCT_AlarmOffset
				.setCodestable(Cal_Codestables.getInstance().getCodestable("action_alarm")); //$NON-NLS-1$
		wCT_AlarmOffset.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				minutesBefore = wCT_AlarmOffset.getSelectedObj().getIntCode();
				// A negative code disables the silent option; zero or more enables it.
				silentButton.setEnabled(minutesBefore >= 0);
			}
		});
		
		silentButton = new Button(grpAlarmSettings, SWT.CHECK);
		silentButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		silentButton.setText(Messages.getString("CalendarPreferencePage.21")); //$NON-NLS-1$
		new Label(grpAlarmSettings, SWT.NONE);
		
		// Values are loaded last, once every widget they write to exists.
		initializeValues();
		
		return container;
	}

	/**
	 * Builds 23 labels for hours 1 to 23, each formatted from a calendar whose minutes, seconds
	 * and milliseconds are zero. The label for hour i goes to index i - 1, so hour 9 lands at
	 * index 8.
	 */
	private String[] createHours() {
		String[] ret = new String[23];

		GregorianCalendar dt = new GregorianCalendar();
		dt.set(Calendar.MINUTE, 0);
		dt.set(Calendar.SECOND, 0);
		dt.set(Calendar.MILLISECOND, 0);

		for (int i = 1; i < 24; i++) {
			dt.set(Calendar.HOUR_OF_DAY, i);
			ret[i - 1] = String.format(timeFormat, dt);
		}

		return ret;
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Selects the radio that matches a TimeType name; any other string leaves both buttons as they
	 * are.
	 */
	private void setTimeFormat(String format) {
		if (format.equals(Core_Preferences.TimeType.TWELVE.toString())) {
			twelveHourTimeButton.setSelection(true);
			twentyFourHourTimeButton.setSelection(false);
		} else if (format.equals(Core_Preferences.TimeType.TWENTY_FOUR.toString())) {
			twelveHourTimeButton.setSelection(false);
			twentyFourHourTimeButton.setSelection(true);
		}
	}

	/**
	 * Anything other than a selected 12-hour radio is saved as 24-hour, including the case where
	 * neither is selected.
	 */
	private String getTimeFormat() {
		if (twelveHourTimeButton.getSelection())
			return Core_Preferences.TimeType.TWELVE.toString();
		else
			return Core_Preferences.TimeType.TWENTY_FOUR.toString();
	}

	/**
	 * Resets only the widgets to built-in defaults; the stores change only if the user then
	 * applies or presses OK.
	 */
	private void initializeDefaults() {
		//Core
		dateFormatCombo.setText(E_DateFormats
				.getDisplayFormat("DD.MM.YYYY")); //$NON-NLS-1$
		weekdayWorkingHoursSpinner.setSelection(40);
		weekendWorkingHoursSpinner.setSelection(0);
		setTimeFormat(Core_Preferences.DEFAULT_TIME_FORMAT);
		
		//Cal
		Integer hours = CalendarPreferenceStore.DEFAULT_WORK_START_TIME;
		// Stored hours map to the combo one-based, so a stored hour of 8 selects index 7.
		startHour_combo.select(hours - 1);
		hours = CalendarPreferenceStore.DEFAULT_WORK_END_TIME;
		endHour_combo.select(hours - 1);
		showCalendarWeekButton.setSelection(true);
		wCT_AlarmOffset.setKey(CalendarPreferenceStore.DEFAULT_ALARM_OFFSET);
		silentButton.setSelection(true);
	}

	/**
	 * Copies stored preferences into the widgets; start and end hours map to combo index hour - 1,
	 * matching the layout createHours builds.
	 */
	private void initializeValues() {
		CalendarPreferenceStore cal_prefs = CalendarPreferenceStore
				.getInstance();
		Core_Preferences core_prefs = Core_Preferences.getInstance();

		//Core
		dateFormatCombo.setText(E_DateFormats.getDisplayFormat(core_prefs
				.getDateFormat()));
		weekdayWorkingHoursSpinner.setSelection(cal_prefs
				.getWeekdayWorkBudget());
		weekendWorkingHoursSpinner
				.setSelection(cal_prefs.getWeekendWorkBudget());

		startHour_combo.select(cal_prefs.getWorkStartTime() - 1);
		endHour_combo.select(cal_prefs.getWorkEndTime() - 1);
		// The enum's string form is passed so setTimeFormat can compare it with the TimeType
		// constants.
		setTimeFormat(core_prefs.getTimeType().toString());
		
		//Cal
		showCalendarWeekButton.setSelection(cal_prefs.getCalendarWeek());
		wCT_AlarmOffset.setKey(cal_prefs.getAlarmOffset());
		silentButton.setSelection(cal_prefs.getAlarmSilent());
	}

	/**
	 * Writes every widget back to the two stores. The date combo's display text is turned back
	 * into its internal format, and the hours are parsed from the combo text.
	 */
	private void storeValues() {
		CalendarPreferenceStore cal_prefs = CalendarPreferenceStore
				.getInstance();
		Core_Preferences core_prefs = Core_Preferences.getInstance();

		//Core
		core_prefs
				.setDateFormat(E_DateFormats.getInternalFormat(dateFormatCombo
						.getText()));
		core_prefs.setTimeFormat(getTimeFormat());
		cal_prefs.setWeekdayWorkBudget(weekdayWorkingHoursSpinner
				.getSelection());
		cal_prefs
				.setWeekendWorkBudget(weekendWorkingHoursSpinner.getSelection());
		cal_prefs.setWorkStartTime(convertTo24H(startHour_combo.getText()));
		cal_prefs.setWorkEndTime(convertTo24H(endHour_combo.getText()));

		//Cal
		cal_prefs.setCalendarWeek(showCalendarWeekButton.getSelection());
		// Saves the integer code of the selected alarm table entry.
		cal_prefs.setAlarmOffset(wCT_AlarmOffset.getSelectedObj().getIntCode());
		
		cal_prefs.setAlarmSilent(silentButton.getSelection());
	}

	/**
	 * Takes one or two leading digits after an optional space, so "9 PM" gives 9 and "17:00" gives
	 * 17.
	 */
	static Pattern p = Pattern.compile(" ?(\\d{1,2}+).*");
	/**
	 * Matches any text that contains p or P followed by m or M, which marks an afternoon hour.
	 */
	static Pattern pam = Pattern.compile(".*([p|P][m|M]).*");

	/**
	 * Returns 0 when the text does not start with digits. It adds 12 only to pm hours from 1 to
	 * 11, so "9 PM" becomes 21 while "12 PM" stays 12.
	 */
	private Integer convertTo24H(String text) {
		Integer ret = 0;

		Matcher m = p.matcher(text);
		if (m.matches())
			ret = Integer.parseInt(m.group(1));

		m = pam.matcher(text);
		if (m.matches() && (ret < 12) && (ret > 0))
			ret += 12;

		return ret;
	}

	@Override
	protected void performDefaults() {
		// The widgets are reset before the superclass runs its own default handling.
		initializeDefaults();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Stores the values first, then returns whatever the superclass's performOk returns.
		performApply();
		return super.performOk();
	}

	@Override
	protected void performApply() {
		// Saving happens here, so both Apply and OK write to the stores.
		storeValues();
	}
}
