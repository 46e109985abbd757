/*
 * Builds the calendar codestables and registers them under the area "Cal" in the shared
 * CT_Handler. The first getInstance call fetches or creates that area's handler and runs
 * initialize_codestables. That method fills a fresh list for each table with one fill method and
 * stores it under its public name constant. Codes are given as ints or enum codes, turned into
 * strings by CT_Entry and cut to six characters; decodes mostly come from Messages and are cut to
 * fifty. Every table is stored unsorted, so its entries keep the order in which they are added.
 */
package com.miberex.daisho.core.codestable;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.core.interfaces.E_ActionPriority;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

import java.util.ArrayList;
import java.util.List;

public class Cal_Codestables extends CT_Handler {
  
  /**
   * Area key under which CT_Handler keeps these tables; the static lookup methods must be called
   * with this same value.
   */
  private static String CT_AREA = "Cal"; //$NON-NLS-1$
  
  // Publics
  public static final String ACTION_ENTRY_TYPES     = "action_entry_type"; //$NON-NLS-1$
  public static final String ACTION_DURATION        = "action_duration"; //$NON-NLS-1$
  public static final String ACTION_ALARM           = "action_alarm"; //$NON-NLS-1$
  public static final String ACTION_PRIORITY        = "action_priority"; //$NON-NLS-1$
  public static final String GOAL_WEIGHT            = "goal_weight"; //$NON-NLS-1$
  public static final String REPEAT_TYPE            = "repeat_type"; //$NON-NLS-1$
  public static final String REPEAT_MONTHLY_OCCURANCE  = "rpt_month_occ"; //$NON-NLS-1$
  public static final String WEEKDAYS_FROM_MONDAY   = "weekdays_from_monday"; //$NON-NLS-1$
  /**
   * Unlike the other names, this key is read through Messages when the class loads, so the table
   * name is whatever Messages returns for it.
   */
  public static final String MONTHS   = Messages.getString("Cal_Codestables.9"); //$NON-NLS-1$
  public static final String MEETING_PARTICIPANT_ROLES  = "meet_part_roles"; //$NON-NLS-1$
  public static final String MEETING_PARTICIPANT_STATUS = "meet_part_status";
  public static final String MEETING_INVITATION_CHANNEL = "meet_invit_channel";
  public static final String TIME_BEFORE_AFTER   = "time_before_after";
	
	/**
	 * Code of the first alarm entry; CT_Entry stores it as "-1", which keeps it distinct from the
	 * alarm entry with code 0.
	 */
	public static final Integer NO_ALARM = -1;
  
  private static CT_Handler instance = null;
  
  /**
   * Only the first call fills the tables. Before that, static CT_Handler lookups for "Cal" find an
   * empty handler whose getCodestable returns null.
   */
  public static CT_Handler getInstance() {
    if (instance == null) {
      instance = CT_Handler.getInstance(CT_AREA);
      initialize_codestables();
    }
    return instance;
  }
  
  /**
   * Private, so the class is used only through its static members.
   */
  private Cal_Codestables() {
  }
  
  private static void initialize_codestables() {
    // Each table gets its own list because addCodestable stores the list object itself, not a
    // copy, so reusing one list would make tables share entries. 15 is only the initial capacity.
    List<CT_Entry> single_list = new ArrayList<CT_Entry>(15);
    
    fill_action_types(single_list);
    // false keeps insertion order; true would sort by decode through CT_Entry.compareTo and
    // reorder tables such as the weekdays.
    instance.addCodestable(ACTION_ENTRY_TYPES, single_list, false);
    
    single_list = new ArrayList<CT_Entry>(15);
    fill_action_duration(single_list);
    instance.addCodestable(ACTION_DURATION, single_list, false);
    
    single_list = new ArrayList<CT_Entry>(15);
    fill_action_alarm(single_list);
    instance.addCodestable(ACTION_ALARM, single_list, false);
    
    single_list = new ArrayList<CT_Entry>(15);
    fill_action_priority(single_list);
    instance.addCodestable(ACTION_PRIORITY, single_list, false);
    
    single_list = new ArrayList<CT_Entry>(15);
    fill_goal_weight(single_list);
    instance.addCodestable(GOAL_WEIGHT, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_reapeat_type(single_list);
    instance.addCodestable(REPEAT_TYPE, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_monthly_occurance(single_list);
    instance.addCodestable(REPEAT_MONTHLY_OCCURANCE, single_list, false);
    
    single_list = new ArrayList<CT_Entry>(15);
    fill_weekdays_from_monday(single_list);
    instance.addCodestable(WEEKDAYS_FROM_MONDAY, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_months(single_list);
    // Stored under the Messages-derived key, so lookups must use the MONTHS constant rather than a
    // literal name.
    instance.addCodestable(MONTHS, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_meeting_roles(single_list);
    instance.addCodestable(MEETING_PARTICIPANT_ROLES, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_meeting_status(single_list);
    instance.addCodestable(MEETING_PARTICIPANT_STATUS, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_invitation_channel(single_list);
    instance.addCodestable(MEETING_INVITATION_CHANNEL, single_list, false);

    single_list = new ArrayList<CT_Entry>(15);
    fill_time_before_after(single_list);
    instance.addCodestable(TIME_BEFORE_AFTER, single_list, false);
    
  }

  
  /***************************************************************************
   * Fill the codestable for the time mapping used to indicate before and after
   */
  private static void fill_time_before_after(List<CT_Entry> single_list) {
	  // Codes are numbers written as text by CT_Entry(int, String), so lookupDecode must be given
	  // "15" exactly, since the search compares codes with String.equals.
	  single_list.add(new CT_Entry(0,""));
	  single_list.add(new CT_Entry(15,Messages.getString("Cal_Codestables.15"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(30,Messages.getString("Cal_Codestables.16"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(60,Messages.getString("Cal_Codestables.8"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(90,Messages.getString("Cal_Codestables.18"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(120,Messages.getString("Cal_Codestables.19"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(180,Messages.getString("Cal_Codestables.20"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(240,Messages.getString("Cal_Codestables.21"))); //$NON-NLS-1$
  }

  /**************************************************************************************
   * Table mapping the channel how to invite
   */
  private static void fill_invitation_channel(List<CT_Entry> single_list) {
	  single_list.add(new CT_Entry(0,Messages.getString("Cal_Codestables.22"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(1,Messages.getString("Cal_Codestables.23"))); //$NON-NLS-1$
  }

  /**************************************************************************************
   * Table containing the Status	for participation in meetings (short)
   */
  private static void fill_meeting_status(List<CT_Entry> single_list) {
	  // Literal decodes, not read from Messages, and short enough that the fifty-character cut
	  // leaves them whole.
	  single_list.add(new CT_Entry(0,"Not invi."));
	  single_list.add(new CT_Entry(1,"Invi."));
	  single_list.add(new CT_Entry(2,"Accep."));
	  single_list.add(new CT_Entry(3,"Rejec."));
  }

  /**************************************************************************************
   * Table containing the roles for participation in meetings (short)
   */
  private static void fill_meeting_roles(List<CT_Entry> single_list) {
	  single_list.add(new CT_Entry(0,"Req."));
	  single_list.add(new CT_Entry(1,"Opt."));
	  single_list.add(new CT_Entry(2,"Cha."));
	  single_list.add(new CT_Entry(3,"Non."));
  }

  /**************************************************************************************
   * Table containing Months from Calendar class
   */
  private static void fill_months(List<CT_Entry> single_list) {
	  // Codes 0 to 11 follow java.util.Calendar's zero-based month numbering, where January is 0
	  // and December is 11.
	  single_list.add(new CT_Entry(0, Messages.getString("Cal_Codestables.29"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(1, Messages.getString("Cal_Codestables.30"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(2, Messages.getString("Cal_Codestables.31"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(3, Messages.getString("Cal_Codestables.32"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(4, Messages.getString("Cal_Codestables.33"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(5, Messages.getString("Cal_Codestables.34"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(6, Messages.getString("Cal_Codestables.35"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(7, Messages.getString("Cal_Codestables.36"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(8, Messages.getString("Cal_Codestables.37"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(9, Messages.getString("Cal_Codestables.38"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(10, Messages.getString("Cal_Codestables.39"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(11, Messages.getString("Cal_Codestables.40"))); //$NON-NLS-1$
  }

  /**************************************************************************************
   * Table containing the weekdays starting from Monday
   */
  private static void fill_weekdays_from_monday(List<CT_Entry> single_list) {
	  // Codes follow java.util.Calendar's day numbering, where Sunday is 1 and Monday is 2.
	  // Listing 2 to 7 first and 1 last puts Monday at the top while every code still matches
	  // Calendar, and the unsorted storage preserves that order.
	  single_list.add(new CT_Entry(2, Messages.getString("Cal_Codestables.41"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(3, Messages.getString("Cal_Codestables.42"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(4, Messages.getString("Cal_Codestables.43"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(5, Messages.getString("Cal_Codestables.44"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(6, Messages.getString("Cal_Codestables.45"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(7, Messages.getString("Cal_Codestables.46"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(1, Messages.getString("Cal_Codestables.47"))); //$NON-NLS-1$
  }

  /**************************************************************************************
   * Table for Monthly occurrence. Repeat_occurrence
   */
  private static void fill_monthly_occurance(List<CT_Entry> single_list) {
	  single_list.add(new CT_Entry(1,Messages.getString("Cal_Codestables.48"))); // First occurrence in month //$NON-NLS-1$
	  single_list.add(new CT_Entry(2,Messages.getString("Cal_Codestables.49"))); // Second occurrence in month //$NON-NLS-1$
	  single_list.add(new CT_Entry(3,Messages.getString("Cal_Codestables.50"))); // Third occurrence in month //$NON-NLS-1$
	  single_list.add(new CT_Entry(4,Messages.getString("Cal_Codestables.51"))); // Fourth occurrence in month //$NON-NLS-1$
	  single_list.add(new CT_Entry(5,Messages.getString("Cal_Codestables.52"))); // Last occurrence in month //$NON-NLS-1$
  }

  /**************************************************************************************
   * Table for Repeat type codes based on java constants defined as enum
   */
  private static void fill_reapeat_type(List<CT_Entry> single_list) {
	  // Codes are taken from the enum's getID, so an entry found by code corresponds to the repeat
	  // type whose ID produced it.
	  single_list.add(new CT_Entry(DA_RepeatEntry.E_RepeatType.DAILY.getID(), Messages.getString("Cal_Codestables.53"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(DA_RepeatEntry.E_RepeatType.WEEKLY.getID(), Messages.getString("Cal_Codestables.54"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(DA_RepeatEntry.E_RepeatType.MONTHLY.getID(), Messages.getString("Cal_Codestables.55"))); //$NON-NLS-1$
	  single_list.add(new CT_Entry(DA_RepeatEntry.E_RepeatType.ANNUALLY.getID(), Messages.getString("Cal_Codestables.56"))); //$NON-NLS-1$
}
  
  /**************************************************************************************
   * Table for Goal weight codes
   */
  private static void fill_goal_weight(List<CT_Entry> single_list) {
    // Three weights with codes 1, 2 and 3, stored in that order.
    single_list.add(new CT_Entry(1,Messages.getString("Cal_Codestables.80"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(2,Messages.getString("Cal_Codestables.81"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(3,Messages.getString("Cal_Codestables.82"))); //$NON-NLS-1$
  }
  
  /**************************************************************************************
   * Table for Action durations codes
   */
  private static void fill_action_duration(List<CT_Entry> single_list) {
    // Codes are kept as strings, so 480 becomes "480", three of the six allowed characters, and
    // getIntCode parses it back to 480.
    single_list.add(new CT_Entry(5,Messages.getString("Cal_Codestables.57"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(10,Messages.getString("Cal_Codestables.58"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(15,Messages.getString("Cal_Codestables.59"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(30,Messages.getString("Cal_Codestables.60"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(60,Messages.getString("Cal_Codestables.61"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(90,Messages.getString("Cal_Codestables.62"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(120,Messages.getString("Cal_Codestables.63"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(180,Messages.getString("Cal_Codestables.64"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(480,Messages.getString("Cal_Codestables.65"))); //$NON-NLS-1$
  }
  
  /**************************************************************************************
   * Table for Action alarm codes
   */
  private static void fill_action_alarm(List<CT_Entry> single_list) {
	  // NO_ALARM is an Integer and is unboxed here, so the int constructor turns it into the code
	  // "-1".
	  single_list.add(new CT_Entry(NO_ALARM.intValue(),Messages.getString("Cal_Codestables.66"))); //$NON-NLS-1$ 
    single_list.add(new CT_Entry(0,Messages.getString("Cal_Codestables.67"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(5,Messages.getString("Cal_Codestables.68"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(10,Messages.getString("Cal_Codestables.69"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(15,Messages.getString("Cal_Codestables.70"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(30,Messages.getString("Cal_Codestables.71"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(60,Messages.getString("Cal_Codestables.72"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(90,Messages.getString("Cal_Codestables.73"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(120,Messages.getString("Cal_Codestables.74"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(180,Messages.getString("Cal_Codestables.75"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(480,Messages.getString("Cal_Codestables.76"))); //$NON-NLS-1$
  }
  
  /**************************************************************************************
   * Table for Priority codes
   */
  private static void fill_action_priority(List<CT_Entry> single_list) {
    // Priority codes are read from the enum's code field, while the action types below call its
    // code() method.
    single_list.add(new CT_Entry(E_ActionPriority.LOW.code,Messages.getString("Cal_Codestables.77"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(E_ActionPriority.NORMAL.code,Messages.getString("Cal_Codestables.78"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(E_ActionPriority.HIGH.code,Messages.getString("Cal_Codestables.79"))); //$NON-NLS-1$
  }
  
  /*****************************************************************
   * Fill the table of entry types
   *****************************************************************/
  private static void fill_action_types(List<CT_Entry> single_list) {
    // Each entry type's code comes from E_Action_Entry_Type.code(), keeping this table in step
    // with that enum.
    single_list.add(new CT_Entry(E_Action_Entry_Type.MEETING.code(), Messages.getString("Cal_Codestables.83"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(E_Action_Entry_Type.TODO.code(), Messages.getString("Cal_Codestables.84"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(E_Action_Entry_Type.CALL.code(), Messages.getString("Cal_Codestables.85"))); //$NON-NLS-1$
    single_list.add(new CT_Entry(E_Action_Entry_Type.DAY_EVENT.code(), Messages.getString("Cal_Codestables.86"))); //$NON-NLS-1$
  }  
  
  /**
   * Delegates to CT_Handler unchanged, as does getCodestable below.
   */
  @Override
  public void addCodestable(String name_of_codestable,
      List<CT_Entry> ct,
      boolean sort)
  {
    super.addCodestable(name_of_codestable, ct, sort);
  }
  
  @Override
  public List<CT_Entry> getCodestable(String name_of_codestable) {
    return super.getCodestable(name_of_codestable);
  }
}
