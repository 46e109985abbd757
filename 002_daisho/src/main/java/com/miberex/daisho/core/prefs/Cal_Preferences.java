/*
 * Serves calendar settings through one lazily created shared instance: date and time formats are
 * read from and written to Core_Preferences, work start and end hours come from
 * CalendarPreferenceStore, and the other values are fixed in this class. Callers reach it only
 * through getInstance, since the constructor is private.
 */
package com.miberex.daisho.core.prefs;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;

// TODO TOGLIEREMO
@Deprecated
public class Cal_Preferences {

  private static Cal_Preferences			instance				= null;

  private static Core_Preferences			core_prefs				= Core_Preferences.getInstance();
  
  private static CalendarPreferenceStore            cal_prefs_store         = CalendarPreferenceStore.getInstance();

  public static Cal_Preferences getInstance() {
    if (instance == null) {
      instance = new Cal_Preferences();
    }

    return instance;
  }
  
  
  /**
   * These three flags are final, so their getters always return true, true and false.
   */
  private final boolean OmitHolidays              = true;
  private final boolean SplitSurroundingTimeslots = true;
  private final boolean OmitsWeekendsByDefault    = false;  

  /**
   * 60*60*1000 = 3,600,000, so this duration is in milliseconds, not minutes.
   */
  private int           minTSDuartion=60*60*1000;          // minimum 1 ora


  public String getDateFormat() {
    return core_prefs.getDateFormat();
  }

  public void setDateFormat(String format) {
    core_prefs.setDateFormat(format);
  }

  public String getDatePrintFormat() {
    return core_prefs.getDatePrintFormat();
  }
  
  
  private Cal_Preferences() {}

  public String getTimePrintFormat() {
    return core_prefs.getTimePrintFormat();
  }

  /**
   * Fixed at 30 and not read from any store.
   */
  public int getTimeRoundMinutes() {
    return 30;
  }
  
  /**
   * The argument is a numeric type code in text form, and Integer.parseInt throws
   * NumberFormatException on non-numeric text. A code that matches none of the listed types gives
   * 0. A day event gets 24*60-1 = 1439 minutes, so one starting at 00:00 ends at 23:59 of the same
   * day.
   */
  public int getDefaultDuration_minutes(String E_Action_Entry_TypeString){

     int ret=0;
     
     Integer code = Integer.parseInt(E_Action_Entry_TypeString);
     
     if (code == E_Action_Entry_Type.MEETING.code())
       ret=60;
     else if (code == E_Action_Entry_Type.TODO.code())
       ret=30;
     else if (code == E_Action_Entry_Type.CALL.code())
       ret=10;
     else if (code == E_Action_Entry_Type.DAY_EVENT.code())
       ret=24*60-1;
     else
       ret=0;

     return ret;
  }

  /**
   * La store formato abbreviato data
   */
  public String getDatePrintFormatShort() {
    return core_prefs.getDatePrintFormatShort();
  }

  /**
   * Imposta la stringa di formattazione ridotta data
   */
  public void setDateFormatShort(String par_format) {
    core_prefs.setDateFormatShort(par_format);
  }

    /**
   * La store formato stampa data senza anno
   */
  public String getDateFormatNoYear() {
    return core_prefs.getDateFormatNoYear();
  }


  public boolean getOmitHolidays() {
    return OmitHolidays;
  }

  public boolean getOmitsWeekendsByDefault() {
    return OmitsWeekendsByDefault;
  }

  public boolean getSplitSurroundingTimeslots() {
    return SplitSurroundingTimeslots;
  }

  public int getHoursPerWorweek() {
    return 40;
  }

  public int getHoursPerWeekend() {
    return 5; // in ore
  }

  /**
   * Start and end hours are read from the store on each call rather than cached here, so values
   * saved by the preference page are seen at once.
   */
  public Integer getStartHour() {
    
    return cal_prefs_store.getWorkStartTime();
  }

  public Integer getEndHour() {

    return cal_prefs_store.getWorkEndTime();
  }

  public int getMinTSDuration() {
    return this.minTSDuartion;

  }

  public String getDatePrintFormatNoYear()
  {
    return core_prefs.getDatePrintFormatNoYear();
  }
}
