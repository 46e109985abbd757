package com.miberex.daisho.mail.logic;

import com.miberex.daisho.core.codestable.Cal_Codestables;
import com.miberex.daisho.core.interfaces.E_DaishoCalendar_DaysOfWeek;
import com.miberex.daisho.core.codestable.CT_Entry;
import com.miberex.daisho.mail.interfaces.E_Outlook_DaysOfWeek;
import com.miberex.daisho.mail.interfaces.E_Outlook_Importance;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Class for all mappings e.g. between outlook constants and daisho constants
 * 
 * 
 */
public class ConstantMappings {

  /**
   * Converts outlook build-in importance codes to daisho's importance codes
   * (from codestable)
   * 
   * @param outlookImportanceType
   *          importance code from outlook
   * @return importance code from daisho
   */
  public static int convertImportance_OutlookToDaisho(ImportanceType outlookImportanceType) {
    // High maps to 2, low to 0 and anything else (normal) to 1; the reverse method looks these
    // codes up in the "action_priority" codestable rather than assuming them.
    if (outlookImportanceType.isHigh())
      return 2;
    if (outlookImportanceType.isLow())
      return 0;
    return 1;
  }

  /**
   * Converts daisho action importance (coming from codestable) to outlook build-
   * in importance codes.
   * 
   * @param importance
   *          importance value from daisho
   * @return importance value understandable by outlook
   */
  public static ImportanceType convertImportance_DaishoToOutlook(int importance) {
    // The codestable is read on every call, so codestable changes take effect without a restart.
    List<CT_Entry> l = Cal_Codestables.getInstance().getCodestable("action_priority");
    // need to find entry with this code
    for (int i = 0; i < l.size(); i++) {
      CT_Entry entry = l.get(i);
      // Every code in "action_priority" must parse as an integer; a non-numeric code throws
      // NumberFormatException before any later entry is checked.
      if (Integer.parseInt(entry.getCode()) == importance) {
        // found matching entry,
        // now we have to find which field of enum E_Outlook_Importance we have
        if (entry.getDecode().toLowerCase()
            .equals(E_Outlook_Importance.olImportanceLow.getDecode().toLowerCase())) {
          // The decode text is compared case-insensitively with the decode of each
          // E_Outlook_Importance constant, so codestable decodes must spell the same words.
          return ImportanceType.LOW;
        } else if (entry.getDecode().toLowerCase()
            .equals(E_Outlook_Importance.olImportanceNormal.getDecode().toLowerCase())) {
          return ImportanceType.NORMAL;

        } else if (entry.getDecode().toLowerCase().equals(
            E_Outlook_Importance.olImportanceHigh.getDecode().toLowerCase())) {
          // A code whose decode matches none of the three leaves the loop going, so a later entry
          // with the same code can still match.
          return ImportanceType.HIGH;
        }
      }
    }
    // no matching entry found, default to null
    return null;
  }

  /**
   * Converts Outlook constant value for Days (e.g.
   * outlook/mapi/olItems.olFriday) to Day coding in calendar (e.g.
   * calendar/DaysOfWeek.FRIDAY)
   * 
   * @param outlookDays
   *          outlook day value
   * @return daisho calendar attribute value
   */
  public static int convertDays_OutlookToDaisho(int outlookDays) {
    // Each Outlook day flag found in the input adds the matching Daisho day code; the result is
    // only a proper bit set if every Daisho day code is a distinct single bit.
    int daishoDays = 0;
    // compare whether the value of the outlook day is present in the OR'd value
    // holding info about all the days
    if ((outlookDays & E_Outlook_DaysOfWeek.olFriday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.FRIDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olSaturday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.SATURDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olSunday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.SUNDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olMonday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.MONDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olTuesday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.TUESDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olWednesday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code();
    }
    if ((outlookDays & E_Outlook_DaysOfWeek.olThursday.getCode().intValue()) != 0) {
      daishoDays += E_DaishoCalendar_DaysOfWeek.THURSDAY.code();
    }
    return daishoDays;
  }

  /**
   * Converts daisho day coding (from daisho calendar) to outlook constant value
   * for days.
   * 
   * @param daishoDays
   *          days coded in daisho calendar logic
   * @return value which outlook understands
   */
  public static int convertDays_DaishoToOutlook(int daishoDays) {

    // Mirror of convertDays_OutlookToDaisho; a round trip keeps only the seven day flags and loses
    // any other bits.
    int outlookDays = 0;
    // compare whether the value of the daisho day is present in the OR'd value
    // holding info about all the days

    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.FRIDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olFriday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.SATURDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olSaturday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.SUNDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olSunday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.MONDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olMonday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.TUESDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olTuesday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.WEDNESDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olWednesday.getCode().intValue();
    }
    if ((daishoDays & E_DaishoCalendar_DaysOfWeek.THURSDAY.code()) != 0) {
      outlookDays += E_Outlook_DaysOfWeek.olThursday.getCode().intValue();
    }
    return outlookDays;
  }

  /**
   * Converts normal (computer) month number to Gregoraian calendar month number
   * 
   * @param normalMonthNumber
   *          normal 1.-12.
   * @return gregorian 0.-11.
   */
  public static int convertMonth_NormalToGregorianCalendarMonth(int normalMonthNumber) {
    // Example: 1 returns GregorianCalendar.JANUARY (0) and 12 returns DECEMBER (11).
    switch (normalMonthNumber) {
    case 1:
      return GregorianCalendar.JANUARY;
    case 2:
      return GregorianCalendar.FEBRUARY;
    case 3:
      return GregorianCalendar.MARCH;
    case 4:
      return GregorianCalendar.APRIL;
    case 5:
      return GregorianCalendar.MAY;
    case 6:
      return GregorianCalendar.JUNE;
    case 7:
      return GregorianCalendar.JULY;
    case 8:
      return GregorianCalendar.AUGUST;
    case 9:
      return GregorianCalendar.SEPTEMBER;
    case 10:
      return GregorianCalendar.OCTOBER;
    case 11:
      return GregorianCalendar.NOVEMBER;
    case 12:
      return GregorianCalendar.DECEMBER;
    }
    // Anything outside 1-12 returns -1, which callers must check before passing it to a Calendar.
    return -1;
  }

  /**
   * Converts Gregoraian calendar month number to normal (computer) month number
   * 
   * @param gregorianCalendarMonth
   *          gregorian 0.-11.
   * @return normal 1.-12.
   */
  public static int convertMonth_GregorianCalendarMonthToNormal(int gregorianCalendarMonth) {
    // Example: GregorianCalendar.MARCH (2) returns 3.
    switch (gregorianCalendarMonth) {
    case GregorianCalendar.JANUARY:
      return 1;
    case GregorianCalendar.FEBRUARY:
      return 2;
    case GregorianCalendar.MARCH:
      return 3;
    case GregorianCalendar.APRIL:
      return 4;
    case GregorianCalendar.MAY:
      return 5;
    case GregorianCalendar.JUNE:
      return 6;
    case GregorianCalendar.JULY:
      return 7;
    case GregorianCalendar.AUGUST:
      return 8;
    case GregorianCalendar.SEPTEMBER:
      return 9;
    case GregorianCalendar.OCTOBER:
      return 10;
    case GregorianCalendar.NOVEMBER:
      return 11;
    case GregorianCalendar.DECEMBER:
      return 12;
    }
    // Values outside the calendar constants, including UNDECEMBER, return -1.
    return -1;
  }

}
