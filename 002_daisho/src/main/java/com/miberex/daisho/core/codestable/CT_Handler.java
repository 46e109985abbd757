package com.miberex.daisho.core.codestable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/*****************************************************************
 * This is a simple codestable handler to lookup a Code in 
 * an area of the codestables
 * 
 * It is filled by an initialize_codestables function and
 * the look up is working thru a simple list with a 
 * linear search
 * 
 * The lookup is in static methods to the codestables
 * so they can be easily used in other classes
 * 
 * The class provides methods, which can be inherited to
 * the class providing its own codestables  
 *****************************************************************/
public class CT_Handler {
  
  /**
   * One handler per area name, created lazily and shared by every caller.
   */
  private static Hashtable<String,CT_Handler> instances;
  
  /*****************************************************************
   * Get an instance of the handler with the area given.
   * If the instance does not exist, it will be created
   *****************************************************************/
  public static CT_Handler getInstance(String area) {
    CT_Handler ret = null;
    if (instances == null) {
      instances = new Hashtable<String, CT_Handler>();
    }
    if (instances.containsKey(area)) {
      ret=instances.get(area);
    }
    else
    {
      CT_Handler h = new CT_Handler();
      instances.put(area, h);
      ret = h;
    }
    return ret;
  }
  
  /*****************************************************************
   * Lookup a code in a CT with the area and name specified
   *****************************************************************/
  public static CT_Entry lookup(String ctArea, String ctName,String code) {
    CT_Handler h = CT_Handler.getInstance(ctArea);
    return h.lookup(ctName, code);
  }

  /*****************************************************************
   * Lookup of a codestable "ct_name" there the code is given
   * and the decode is returned
   *****************************************************************/
  public static String lookupDecode(String ctArea, String ctName, String code) {
    CT_Handler h = CT_Handler.getInstance(ctArea);
    return h.lookupDecode(ctName, code);
  }
  
  /*****************************************************************
   * Reverse lookup a decode in a CT with the area and name specified
   *****************************************************************/
  public static CT_Entry reverseLookup(String ctArea, String ctName,String decode) {
    CT_Handler h = CT_Handler.getInstance(ctArea);
    return h.reverseLookup(ctName, decode);
  }

  /*****************************************************************
   * Reverse lookup of a codestable "ct_name" there the decode is given
   * and the code is returned
   *****************************************************************/
  public static String reverseLookupCode(String ctArea, String ctName, String decode) {
    CT_Handler h = CT_Handler.getInstance(ctArea);
    return h.reverseLookupCode(ctName, decode);
  }

  private Hashtable<String,List<CT_Entry>> tables = new Hashtable<String,List<CT_Entry>>();
  
  /*****************************************************************
   * Add a codestable to the collection of codestables with
   * a given name
   *****************************************************************/
  public void addCodestable(String name_of_codestable,
      List<CT_Entry> ct,
      Comparator<CT_Entry> comp)
  {
    // Sorts the caller's list in place; without a comparator entries are ordered by decode.
    if (comp != null) {
      Collections.sort(ct,comp);
    }
    else
    {
      Collections.sort(ct);
    }
    tables.put(name_of_codestable, ct);
  }
  public void addCodestable(String name_of_codestable,
      List<CT_Entry> ct,
      boolean sort)
  {
    if (sort) {
      addCodestable(name_of_codestable, ct, null);
    }
    else
    {
      // The caller's list is stored as is, not copied, so later changes to it show up in lookups.
      tables.put(name_of_codestable, ct);
    }
  }
  
  /*****************************************************************
   * Return the list of the codestable with the given name
   *****************************************************************/
  public List<CT_Entry> getCodestable(String name_of_codestable) {
    if (tables.containsKey(name_of_codestable)) {
      return tables.get(name_of_codestable);
    }
    else
    {
      // Callers of lookup and reverseLookup get a NullPointerException when the name is unknown,
      // because the returned list is iterated without a check.
      return null;
    }
  }
  
  /*****************************************************************
   * Lookup of a codestable "ct_name" there the code is given
   * and the the entry is returned
   *****************************************************************/
  public CT_Entry lookup(String ctName, String code) {
    List<CT_Entry> entries =  getCodestable(ctName);
    Iterator<CT_Entry> iterator = entries.iterator();
    while (iterator.hasNext()) {
      CT_Entry e = iterator.next();
      if (e.getCode().equals(code)) {
        return e;
      }
    }
    return null;
  }

  /*****************************************************************
   * Lookup of a codestable "ct_name" there the code is given
   * and the decode is returned
   *****************************************************************/
  public String lookupDecode(String ctName, String code) {
    CT_Entry entry = lookup(ctName, code);
    if (entry != null) {
      return entry.getDecode();
    }
    else
    {
      return null;
    }
  }
  
  /*****************************************************************
   * Reverse lookup of a codestable "ct_name" there the decode is given
   * and the entry is returned
   *****************************************************************/
  public CT_Entry reverseLookup(String ctName, String decode) {
    List<CT_Entry> entries =  getCodestable(ctName);
    Iterator<CT_Entry> iterator = entries.iterator();
    while (iterator.hasNext()) {
      CT_Entry e = iterator.next();
      if (e.getDecode().equals(decode)) {
        return e;
      }
    }
    return null;
  }

  /*****************************************************************
   * Reverse Lookup of a codestable "ct_name" there the decode is given
   * and the code is returned
   *****************************************************************/
  public String reverseLookupCode(String ctName, String decode) {
    CT_Entry entry = reverseLookup(ctName, decode);
    if (entry != null) {
      return entry.getCode();
    }
    else
    {
      return null;
    }
  }
}
