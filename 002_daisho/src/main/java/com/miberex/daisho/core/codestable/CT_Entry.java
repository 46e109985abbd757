package com.miberex.daisho.core.codestable;

/*****************************************************************
 * This is a class for keeping data entries in Codestables
 * 
 * The Code is kept as a String, optionally holding an Integer
 *****************************************************************/
public class CT_Entry implements Comparable<CT_Entry>{
  
  public static int MAX_CODELENGTH=6;
  public static int MAX_DECODELENGTH=50;
  
  /**
   * Code is cut to MAX_CODELENGTH characters and decode to MAX_DECODELENGTH, e.g. "1234567" is
   * stored as "123456"; a null argument throws.
   */
  public CT_Entry(String code, String decode) {
    this.code = code.substring(0, Math.min(code.length(),MAX_CODELENGTH)) ;
    this.decode = decode.substring(0, Math.min(decode.length(),MAX_DECODELENGTH)) ;
  }

  public CT_Entry(int code, String decode) {
    this(String.valueOf(code), decode);
  }

  private String code;
  private String decode;
  
  public String getCode() {
    return code;
  }
  public String getDecode() {
    return decode;
  }
  /**
   * A code that is not numeric yields 0, so a non-numeric code cannot be told apart from the code
   * "0".
   */
  public int getIntCode() {
    try {
      return Integer.valueOf(code);
    }
    catch (NumberFormatException e) {
      return 0;
    }    
  }
  
  /*****************************************************************
   * Compare codestable entry to this; the natural order of the class
   * is the decode of the entry
   *****************************************************************/
  public int compareTo(CT_Entry entry) {
    return this.decode.compareTo(entry.decode);
  }
}
