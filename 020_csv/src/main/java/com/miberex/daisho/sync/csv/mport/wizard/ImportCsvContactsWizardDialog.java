package com.miberex.daisho.sync.csv.mport.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog class for the Contacts CSV import.
 * 
 */
public class ImportCsvContactsWizardDialog extends WizardDialog {
  
  /**
   * Instantiates the {@link ImportCsvContactsWizardDialog}.
   * 
   * @param parentShell the parent shell
   * @param newWizard the wizard
   */
  public ImportCsvContactsWizardDialog ( Shell parentShell, IWizard newWizard ) {
    super( parentShell, newWizard );
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.wizard.WizardDialog#nextPressed()
   */
  @Override
  protected void nextPressed() {

    // Pages are told apart by name, so each page must be created with the matching string from
    // E_WizardPageNames or its own handling is skipped and only the default step runs.
    if ( getCurrentPage().getName().equals( E_WizardPageNames.CONTACTS_CSV_IMPORT_FIRSTPAGE.getString() ) ) {
      WP_ImportContactsCsv_FirstPage currentPage = (WP_ImportContactsCsv_FirstPage)getCurrentPage();
      currentPage.nextPressed();
    }
    else if ( getCurrentPage().getName().equals( E_WizardPageNames.CONTACTS_CSV_IMPORT_COLUMN_MAPPING.getString() ) ) {
      WP_ImportContactsCsv_ColumnMapping currentPage = (WP_ImportContactsCsv_ColumnMapping)getCurrentPage();
      currentPage.nextPressed();
    }
    // The page's own handling runs before the page changes, so the column mapping page starts its
    // storing thread while the importing page is not yet shown.
    super.nextPressed();
  }
}
