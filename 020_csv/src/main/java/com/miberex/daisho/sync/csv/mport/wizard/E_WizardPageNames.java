package com.miberex.daisho.sync.csv.mport.wizard;

/**
 * The Enum defining the page names.
 * 
 */
public enum E_WizardPageNames {

  /** The first page. */
  CONTACTS_CSV_IMPORT_FIRSTPAGE ( "Contacts_Csv_Import_FirstPage" ),
  
  /** The column mapping */
  CONTACTS_CSV_IMPORT_COLUMN_MAPPING ( "Contacts_Csv_Import_ColumnMapping" ),
  
  /** The importing */
  CONTACTS_CSV_IMPORT_IMPORTING ( "Contacts_Csv_Import_Importing" );
  
  /** The string representation of the enumerator. */
  private String decode;

  /**
   * Instantiates a new enumeration.
   * 
   * @param ts the string representation
   */
  E_WizardPageNames(final String ts) {
    // The string is the page name given to the wizard page constructor; the dialog compares page
    // names with it, so it must stay unique and match what the pages are created with.
    this.decode = ts;
  }

  /**
   * Gets the string representation of the enumerator.
   * 
   * @return the string representation
   */
  protected String getString() {
    return this.decode;
  }
}
