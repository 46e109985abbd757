/*
 * Builds a workbench preference page for the date format, 12- or 24-hour time, weekday and weekend
 * work-hour budgets, work start and end hours, and a calendar-week checkbox. createContents lays
 * out the widgets and then fills them from Core_Preferences and CalendarPreferenceStore through
 * initializeValues. The hour combos mark the page invalid while the start is not before the end.
 * Nothing is written back until performApply or performOk calls storeValues, which turns the hour
 * labels back into numbers with convertTo24H. performDefaults only resets the widgets, so defaults
 * must also be applied to be saved.
 */
package com.miberex.daisho.core.prefs.cal;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.E_DateFormats;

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

/**
 * Pagina preferenze calendario
 */
public class CalendarPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  Logger                          log               = Logger.getLogger(CalendarPreferencePage.class);

  private Combo                   dateFormatCombo;

  private Spinner                 weekdayWorkingHoursSpinner;

  private Spinner                 weekendWorkingHoursSpinner;

  private Combo                   startHour_combo;

  private Combo                   endHour_combo;

  private Button                  twelveHourTimeButton;

  private Button                  twentyFourHourTimeButton;

  /**
   * createHours passes this to String.format, so the hour labels keep the format read at build
   * time for the life of the page, even if the radio selection changes.
   */
  private String timeFormat;

  private Button                    showCalendarWeekButton;

  protected Control createContents(Composite parent) {

    // Must be read before createHours runs further down, because the labels are formatted with it.
    timeFormat = Core_Preferences.getInstance().getTimePrintFormat();
    
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout());

    Group dateTimeGroup = new Group(container, SWT.NONE);

    dateTimeGroup.setLayout(new GridLayout(2, false));

    GridData dateTimeGroupGridData = new GridData(SWT.FILL, SWT.FILL, false, false);

    dateTimeGroup.setLayoutData(dateTimeGroupGridData);
    dateTimeGroup.setText(Messages.getString("CalendarPreferencePage.11"));

    Label dateFormatLabel = new Label(dateTimeGroup, SWT.NONE);
    dateFormatLabel.setText(Messages.getString("CalendarPreferencePage.12"));

    // Read-only, so the user can pick only the display formats that E_DateFormats lists;
    // storeValues maps the chosen one back to its internal format.
    dateFormatCombo = new Combo(dateTimeGroup, SWT.READ_ONLY);
    dateFormatCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    dateFormatCombo.setItems(E_DateFormats.getAllDisplayFormats());

    Label timeFormatLabel = new Label(dateTimeGroup, SWT.NONE);
    timeFormatLabel.setText(Messages.getString("CalendarPreferencePage.17"));

    twelveHourTimeButton = new Button(dateTimeGroup, SWT.RADIO);
    twelveHourTimeButton.setText(Messages.getString("CalendarPreferencePage.18"));

    // Empty filler for the first column of the two-column grid, so the 24-hour radio button sits
    // under the 12-hour one in the second column.
    new Label(dateTimeGroup, SWT.NONE);

    twentyFourHourTimeButton = new Button(dateTimeGroup, SWT.RADIO);
    twentyFourHourTimeButton.setText(Messages.getString("CalendarPreferencePage.19"));

    Group workingHourGroup = new Group(container, SWT.NONE);

    GridData workingHoursGridData = new GridData(SWT.FILL, SWT.FILL, true, false);

    workingHourGroup.setLayoutData(workingHoursGridData);
    workingHourGroup.setText(Messages.getString("CalendarPreferencePage.0"));
    workingHourGroup.setLayout(new GridLayout(2, false));

    Label workdayHoursLabel = new Label(workingHourGroup, SWT.RIGHT);
    workdayHoursLabel.setText(Messages.getString("CalendarPreferencePage.1"));
    GridData workHoursLabelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    workdayHoursLabel.setLayoutData(workHoursLabelGridData);

    weekdayWorkingHoursSpinner = new Spinner(workingHourGroup, SWT.BORDER);

    GridData weekdayWorkingHoursGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    weekdayWorkingHoursSpinner.setLayoutData(weekdayWorkingHoursGridData);

    Label weekendHoursLabel = new Label(workingHourGroup, SWT.RIGHT);
    weekendHoursLabel.setText(Messages.getString("CalendarPreferencePage.2"));
    GridData weekendHoursLabelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    weekendHoursLabel.setLayoutData(weekendHoursLabelGridData);

    weekendWorkingHoursSpinner = new Spinner(workingHourGroup, SWT.BORDER);

    GridData weekendWorkingHoursGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    weekendWorkingHoursSpinner.setLayoutData(weekendWorkingHoursGridData);

    Group workingHoursGroup = new Group(container, SWT.NONE);

    GridData workingHoursGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);

    workingHoursGroup.setLayoutData(workingHoursGroupGridData);
    workingHoursGroup.setText(Messages.getString("CalendarPreferencePage.3"));
    workingHoursGroup.setLayout(new GridLayout(2, false));

    Label startWorkingHourLabel = new Label(workingHoursGroup, SWT.RIGHT);
    startWorkingHourLabel.setText(Messages.getString("CalendarPreferencePage.9"));
    GridData startWorkingHourLabelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    startWorkingHourLabel.setLayoutData(startWorkingHourLabelGridData);

    startHour_combo = new Combo(workingHoursGroup, SWT.READ_ONLY);
    startHour_combo.setText(Messages.getString("CalendarPreferencePage.4"));

    GridData startHour_comboGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    startHour_combo.setLayoutData(startHour_comboGridData);
    // Rechecks the pair on every start-hour choice: a start equal to or later than the end shows
    // an error and marks the page invalid, which keeps OK disabled; any valid pair clears the
    // error. For example, start 9 and end 9 give 9 >= 9, so the page is invalid.
    startHour_combo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int startHour = convertTo24H(startHour_combo.getText());
        int endHour = convertTo24H(endHour_combo.getText());

        if (startHour >= endHour) {
          setErrorMessage(Messages.getString("CalendarPreferencePage.5"));
          setValid(false);
        }
        else {
          setErrorMessage(null);
          setValid(true);
        }
      }
    });

    startHour_combo.setItems(createHours());

    Label endWorkingHourLabel = new Label(workingHoursGroup, SWT.RIGHT);
    endWorkingHourLabel.setText(Messages.getString("CalendarPreferencePage.10"));
    GridData endWorkingHourLabelGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    endWorkingHourLabel.setLayoutData(endWorkingHourLabelGridData);

    endHour_combo = new Combo(workingHoursGroup, SWT.READ_ONLY);
    endHour_combo.setText(Messages.getString("CalendarPreferencePage.6"));

    GridData endHour_comboGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    endHour_combo.setLayoutData(endHour_comboGridData);
    // Same check from the end combo's side with its own message key; endHour <= startHour is the
    // same condition as startHour >= endHour.
    endHour_combo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int startHour = convertTo24H(startHour_combo.getText());
        int endHour = convertTo24H(endHour_combo.getText());

        if (endHour <= startHour) {
          setErrorMessage(Messages.getString("CalendarPreferencePage.8"));
          setValid(false);
        }
        else {
          setErrorMessage(null);
          setValid(true);
        }
      }
    });
    endHour_combo.setItems(createHours());

    
    Group showCalendarWeekGroup = new Group(container, SWT.NONE);

    GridData showCalendarWeekGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);

    showCalendarWeekGroup.setLayoutData(showCalendarWeekGroupGridData);
    showCalendarWeekGroup.setText(Messages.getString("CalendarPreferencePage.16"));
    showCalendarWeekGroup.setLayout(new GridLayout());

    showCalendarWeekButton = new Button(showCalendarWeekGroup, SWT.CHECK);
    GridData showCalendarWeekDatesGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    showCalendarWeekButton.setLayoutData(showCalendarWeekDatesGridData);
    showCalendarWeekButton.setText(Messages.getString("CalendarPreferencePage.20"));

    initializeValues();
    return container;
  }

  // hour labels from 1 to 23, formatted with the current time format
  private String[] createHours() {

    // Hour h goes to index h-1, which is why the initialize methods call select(hours - 1);
    // midnight (hour 0) has no entry.
    String[] ret=new String[23];
    GregorianCalendar dt=new GregorianCalendar();
    // Minutes, seconds and milliseconds are zeroed once, and only the hour changes in the loop, so
    // each label shows a whole hour.
    dt.set(GregorianCalendar.MINUTE,0);
    dt.set(GregorianCalendar.SECOND,0);
    dt.set(GregorianCalendar.MILLISECOND,0);
    
    for (int i=1; i<24; i++){
      dt.set(GregorianCalendar.HOUR_OF_DAY,i);
      ret[i-1]=String.format(timeFormat, dt);
    }
    return ret;
  }

  public void init(IWorkbench workbench) {}


  /**
   * Selects the radio button whose TimeType name matches; any other string leaves both buttons as
   * they were.
   */
  private void setTimeFormat(String format){
    if (format.equals(Core_Preferences.TimeType.TWELVE.toString())){
      twelveHourTimeButton.setSelection(true);
      twentyFourHourTimeButton.setSelection(false);
    }
    else if (format.equals(Core_Preferences.TimeType.TWENTY_FOUR.toString())){
      twelveHourTimeButton.setSelection(false);
      twentyFourHourTimeButton.setSelection(true);
    }
    
  }
  
  /**
   * Any state other than the 12-hour button being selected, including neither button selected,
   * counts as 24-hour.
   */
  private String getTimeFormat(){
    if (twelveHourTimeButton.getSelection()){
      return Core_Preferences.TimeType.TWELVE.toString();
    }
    else{
      return Core_Preferences.TimeType.TWENTY_FOUR.toString();
    }
    
  }
  
  /**
   * Only resets the widgets; the stores keep their values until storeValues runs.
   */
  private void initializeDefaults() {

    dateFormatCombo.setText(E_DateFormats.getDisplayFormat("DD.MM.YYYY"));

    weekdayWorkingHoursSpinner.setSelection(40);
    
    weekendWorkingHoursSpinner.setSelection(0);

    setTimeFormat(Core_Preferences.DEFAULT_TIME_FORMAT);

    Integer hours= CalendarPreferenceStore.DEFAULT_WORK_START_TIME;
    // The default hour maps to index hour-1, so 9 would select index 8, the label for 9. SWT's
    // Combo.select ignores out-of-range indices, so an hour of 0 would leave nothing selected.
    startHour_combo.select(hours - 1);
   
    hours= CalendarPreferenceStore.DEFAULT_WORK_END_TIME;
    endHour_combo.select(hours - 1);
    
    showCalendarWeekButton.setSelection(true);
    
  }

  /**
   * Loads the stored values into the widgets; it runs at the end of createContents, once every
   * widget exists.
   */
  private void initializeValues() {
    
    CalendarPreferenceStore cal_prefs = CalendarPreferenceStore.getInstance();
    Core_Preferences core_prefs = Core_Preferences.getInstance();
    
    // The stored internal format is converted to its display form so that it matches one of the
    // combo's items.
    dateFormatCombo.setText(E_DateFormats.getDisplayFormat(core_prefs.getDateFormat()));

    weekdayWorkingHoursSpinner.setSelection(cal_prefs.getWeekdayWorkBudget());
    weekendWorkingHoursSpinner.setSelection(cal_prefs.getWeekendWorkBudget());

    Integer hours= cal_prefs.getWorkStartTime();
    
    // Same rule as createHours: hour h sits at index h-1.
    startHour_combo.select(hours-1);
    
    hours=cal_prefs.getWorkEndTime();
    endHour_combo.select(hours-1);
    
    setTimeFormat(core_prefs.getTimeType().toString());
    
    showCalendarWeekButton.setSelection(cal_prefs.getCalendarWeek());

  }

  /**
   * Writes every widget back to the two stores; performApply calls it, and performOk reaches it
   * through performApply.
   */
  private void storeValues() {

    CalendarPreferenceStore cal_prefs = CalendarPreferenceStore.getInstance();
    Core_Preferences core_prefs       = Core_Preferences.getInstance();
    
    core_prefs.setDateFormat(E_DateFormats.getInternalFormat(dateFormatCombo.getText()));
    core_prefs.setTimeFormat(getTimeFormat());
    
    cal_prefs.setWeekdayWorkBudget(weekdayWorkingHoursSpinner.getSelection());
    cal_prefs.setWeekendWorkBudget(weekendWorkingHoursSpinner.getSelection());

    // The combos hold formatted labels, not numbers, so each hour is parsed back from its text.
    Integer hours = convertTo24H(startHour_combo.getText());
    cal_prefs.setWorkStartTime(hours);
    
    hours = convertTo24H(endHour_combo.getText());
    cal_prefs.setWorkEndTime(hours);
    
    cal_prefs.setCalendarWeek(showCalendarWeekButton.getSelection());
  }

  /**
   * Captures one or two leading digits after an optional space and ignores the rest of the label.
   */
  static Pattern p=Pattern.compile(" ?(\\d{1,2}+).*");
  /**
   * Matches any text that contains a p followed by an m in either case, such as "PM".
   */
  static Pattern pam=Pattern.compile(".*([p|P][m|M]).*");
  
  /**
   * Returns 0 when the text has no leading digits, for example an empty combo. Hours 1 to 11 that
   * carry a PM marker get 12 added, so "3 PM" gives 3, then 15. "12 PM" stays 12 because it is not
   * below 12, and text without a PM marker keeps its number.
   */
  private Integer convertTo24H(String text) {

    Integer ret=0;
    Matcher m=p.matcher(text);
    if (m.matches()){
      ret= Integer.parseInt(m.group(1));
    };
    
    // The PM test runs on the whole text, independently of whether the digit pattern matched.
    m= pam.matcher(text);
    if (m.matches())  // TODO SOLO IN LINGUA INGLESE: quite ugly
      if (ret < 12)
        if (ret > 0)
          ret+=12;
    
    return ret;
  }

  @Override
  protected void performDefaults() {
    // Resets the widgets before the superclass runs its own default handling.
    initializeDefaults();
    super.performDefaults();
  }

  @Override
  public boolean performOk() {
    // Saves through performApply before the superclass finishes OK, so OK and Apply store values
    // the same way.
    performApply();
    return super.performOk();
  }

  protected void performApply() {
    storeValues();
  }
}
