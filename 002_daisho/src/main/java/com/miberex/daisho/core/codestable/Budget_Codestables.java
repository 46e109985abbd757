/*
 * Builds the budget unit codestable once and registers it in the shared CT_Handler for its area.
 * getInstance fetches or creates that area's handler through CT_Handler.getInstance and fills it
 * only on its first call. Static lookups against the area therefore find the table only after
 * getInstance has run at least once.
 */
package com.miberex.daisho.core.codestable;

import com.miberex.daisho.core.interfaces.E_Budget_Entry_Type;

import java.util.ArrayList;
import java.util.List;

public class Budget_Codestables extends CT_Handler {
	
  /**
   * The area key is read through Messages rather than written as a literal, so it is whatever that
   * key resolves to.
   */
  private static String CT_AREA = Messages.getString("Budget_Codestables.0");
  
  // Publics
  public static final String UNIT = Messages.getString("Budget_Codestables.1");
  
  private static CT_Handler instance = null;
  
  /**
   * The check is on this class's own cached field, not the shared map, so the table is filled once
   * per class load.
   */
  public static CT_Handler getInstance() {
    if (instance == null) {
      instance = CT_Handler.getInstance(CT_AREA);
      initialize_codestables();
    }
    return instance;
  }
  
  private static void initialize_codestables() {
    List<CT_Entry> single_list = new ArrayList<CT_Entry>(15);
    
    fill_unit(single_list);
    // With sort false the list is stored as given, keeping the order in which fill_unit adds the
    // entries.
    instance.addCodestable(UNIT, single_list, false);
   
  }

  /*****************************************************************
   * Fill the table of units
   *****************************************************************/
  private static void fill_unit(List<CT_Entry> single_list) {
    // Each code comes from the enum's code(), so stored codes match the E_Budget_Entry_Type
    // values.
    single_list.add(new CT_Entry(E_Budget_Entry_Type.WEEK.code(), Messages.getString("Budget_Codestables.2")));
    single_list.add(new CT_Entry(E_Budget_Entry_Type.MONTH.code(), Messages.getString("Budget_Codestables.3")));
    single_list.add(new CT_Entry(E_Budget_Entry_Type.WORK_WEEK.code(), Messages.getString("Budget_Codestables.4")));
    single_list.add(new CT_Entry(E_Budget_Entry_Type.WORK_MONTH.code(), Messages.getString("Budget_Codestables.5")));
    single_list.add(new CT_Entry(E_Budget_Entry_Type.WEEKEND.code(), Messages.getString("Budget_Codestables.6")));
  }
  
  /**
   * Delegates to CT_Handler unchanged.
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
