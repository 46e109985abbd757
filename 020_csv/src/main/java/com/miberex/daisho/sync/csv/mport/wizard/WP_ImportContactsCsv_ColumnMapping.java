/*
 * Lets the user map CSV columns onto Daisho fields by dragging items between two tables, then
 * starts the background storing of the contacts. populateDataFromFile reads every line of the
 * chosen file into the wizard and fills the left table with the header names or with 1-based
 * column numbers. Selection changes in either table call updatePageCompletness, which enables Next
 * once any Daisho field has a CSV column name. When the dialog's Next is pressed, nextPressed
 * saves the mapping in the wizard and gives it, with the file lines stored earlier by
 * populateDataFromFile, to a new storing thread.
 */
package com.miberex.daisho.sync.csv.mport.wizard;

import com.miberex.daisho.core.dsv.DSVLineReader;
import com.miberex.daisho.sync.csv.mport.logic.Thread_ImportContactsCvsStoring;
import com.miberex.daisho.sync.csv.mport.utils.CsvViewerDragAdaptor;
import com.miberex.daisho.sync.csv.mport.utils.CsvViewerDropAdaptor;
import com.miberex.daisho.sync.csv.mport.utils.DaishoColumnsLabelProvider;
import com.miberex.daisho.sync.csv.mport.utils.DaishoViewerDragAdaptor;
import com.miberex.daisho.sync.csv.mport.utils.DaishoViewerDropAdaptor;
import com.miberex.daisho.sync.csv.utils.MappingColumnsItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The column mapping page of the wizard for importing Contacts from CSV files.
 * 
 */
public class WP_ImportContactsCsv_ColumnMapping extends WizardPage {

  /**
   * The Class TableLabelProvider.
   */
  class TableLabelProvider extends LabelProvider implements
      ITableLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
      // Each row of the CSV table is a single String (a header name or a column number), so the
      // text is the element itself and the column index is ignored.
      return element.toString();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {

      // The CSV table shows text only, so no column gets an image.
      return null;
    }
  }

  /** The csv columns viewer. */
  private TableViewer csvColumnsViewer;

  /** The daisho columns viewer. */
  private TableViewer daishoColumnsViewer;

  /** The csv storing thread. */
  private Thread_ImportContactsCvsStoring cvsStoringThread;

  /**
   * Instantiates a new column mapping page of the wizard.
   * 
   * @param pageName the page name
   */
  public WP_ImportContactsCsv_ColumnMapping ( String pageName ) {
    // The title and description come from the wizard's message bundle, so a missing key shows as
    // the key wrapped in exclamation marks.
    super( pageName );
    setTitle( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.0" ) ); //$NON-NLS-1$
    setDescription( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.1" ) ); //$NON-NLS-1$
    // The page starts incomplete, so Next stays disabled until at least one Daisho field has been
    // mapped.
    setPageComplete( false );
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl( Composite parent ) {
    final Composite container = new Composite( parent, SWT.NULL );
    // Two grid columns: the CSV group on the left and the Daisho group on the right, while the
    // explanation label spans both.
    container.setLayout( new GridLayout( 2, false ) );
    setControl( container );

    // The transfer used in both table views
    Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

    // Explain the drag and drop
    Label explainDragAndLabel = new Label( container, SWT.WRAP );
    // The horizontal span of 2 puts the explanation on its own row above both groups.
    explainDragAndLabel.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER,
                                                     true, false, 2, 1 ) );
    explainDragAndLabel.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.13" ) + //$NON-NLS-1$
                                 Messages.getString( "WP_ImportContactsCsv_ColumnMapping.14" ) + //$NON-NLS-1$
                                 Messages.getString( "WP_ImportContactsCsv_ColumnMapping.15" ) + //$NON-NLS-1$
                                 Messages.getString( "WP_ImportContactsCsv_ColumnMapping.16" ) ); //$NON-NLS-1$

    // The group containing the CSV fields
    Group fromGroup = new Group( container, SWT.NONE );
    fromGroup.setLayoutData( new GridData( GridData.FILL_BOTH ) );
    fromGroup.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.2" ) ); //$NON-NLS-1$
    fromGroup.setLayout( new GridLayout() );

    // The viewer containing the CSV fields
    csvColumnsViewer = new TableViewer( fromGroup, SWT.BORDER | SWT.FULL_SELECTION );
    // Any selection change rechecks whether the page is complete.
    csvColumnsViewer.addSelectionChangedListener( new ISelectionChangedListener() {
      @Override
      public void selectionChanged( SelectionChangedEvent event ) {
        updatePageCompletness();
      }
    } );
    csvColumnsViewer.setLabelProvider( new TableLabelProvider() );
    // ArrayContentProvider accepts the String array that populateDataFromFile sets as input.
    csvColumnsViewer.setContentProvider( new ArrayContentProvider() );

    Table csvTable = csvColumnsViewer.getTable();
    csvTable.setLayoutData( new GridData( GridData.FILL_BOTH ) );
    csvTable.setLinesVisible( true );
    csvTable.setHeaderVisible( true );
    TableColumn newColumnTableColumn = new TableColumn( csvTable, SWT.NONE );
    newColumnTableColumn.setWidth( 336 );
    newColumnTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.3" ) ); //$NON-NLS-1$

    // The CSV table is both a drag source and a drop target for move operations, using the same
    // text transfer as the Daisho table so items can pass between them.
    csvColumnsViewer.addDragSupport( DND.DROP_MOVE, transfers,
                                     new CsvViewerDragAdaptor( csvColumnsViewer ) );

    csvColumnsViewer.addDropSupport( DND.DROP_MOVE, transfers,
                                     new CsvViewerDropAdaptor( csvColumnsViewer ) );

    // The group containing the Daisho fields
    Group toGroup = new Group( container, SWT.NONE );
    toGroup.setLayoutData( new GridData( GridData.FILL_BOTH ) );
    toGroup.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.4" ) ); //$NON-NLS-1$
    toGroup.setLayout( new GridLayout() );

    Label theFollowingTableLabel = new Label( toGroup, SWT.WRAP );
    theFollowingTableLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    theFollowingTableLabel.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.12" ) ); //$NON-NLS-1$

    // The viewer containing the Daisho fields
    daishoColumnsViewer = new TableViewer( toGroup, SWT.BORDER | SWT.FULL_SELECTION );
    daishoColumnsViewer.addSelectionChangedListener( new ISelectionChangedListener() {
      @Override
      public void selectionChanged( SelectionChangedEvent event ) {
        updatePageCompletness();
      }
    } );
    daishoColumnsViewer.setLabelProvider( new DaishoColumnsLabelProvider() );
    daishoColumnsViewer.setContentProvider( new ArrayContentProvider() );

    Table daishoTable = daishoColumnsViewer.getTable();
    daishoTable.setLayoutData( new GridData( GridData.FILL_BOTH ) );
    daishoTable.setLinesVisible( true );
    daishoTable.setHeaderVisible( true );
    // The Daisho table has two columns: the Daisho field and the CSV column mapped onto it.
    TableColumn daishoTableColumn = new TableColumn( daishoTable, SWT.LEFT );
    daishoTableColumn.setWidth( 200 );
    daishoTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.5" ) ); //$NON-NLS-1$

    TableColumn csvTableColumn = new TableColumn( daishoTable, SWT.LEFT );
    csvTableColumn.setWidth( 200 );
    csvTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.6" ) ); //$NON-NLS-1$

    // The initial input is the empty mapping list, which updatePageCompletness and nextPressed
    // both treat as an ArrayList of MappingColumnsItem.
    daishoColumnsViewer.setInput( MappingColumnsItem.getDaishoEmptyMapping() );

    daishoColumnsViewer.addDragSupport( DND.DROP_MOVE, transfers,
                                        new DaishoViewerDragAdaptor( daishoColumnsViewer ) );

    Button clearAllMappingButton = new Button( toGroup, SWT.NONE );
    clearAllMappingButton.addSelectionListener( new SelectionAdapter() {
      /* (non-Javadoc)
       * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
       */
      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Clearing resets the mapping and rereads the file, so the CSV table again lists every
        // column, and the page is forced back to incomplete.
        daishoColumnsViewer.setInput( MappingColumnsItem.getDaishoEmptyMapping() );
        populateDataFromFile();
        setPageComplete( false );
      }
    } );
    clearAllMappingButton.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.7" ) ); //$NON-NLS-1$

    // The drop adaptor also gets the CSV viewer, because a drop on the Daisho table involves items
    // from that table.
    daishoColumnsViewer.addDropSupport( DND.DROP_MOVE, transfers,
                                        new DaishoViewerDropAdaptor( daishoColumnsViewer,
                                                                     csvColumnsViewer ) );

    // Runs the check once, so the error message and the Next button match the initial empty
    // mapping.
    updatePageCompletness();
  }

  /**
   * Copy the data from the file into the table.
   */
  public void populateDataFromFile() {
    W_Contacts_Import_Csv parentWizard = (W_Contacts_Import_Csv)this.getWizard();
    // Whether the first line is a header decides how the CSV table's rows are named below.
    boolean hasHeader = parentWizard.isContainsHeaderRow();

    String filePath = parentWizard.getFilePath();
    ArrayList<String> currentFileContent = null;
    try {
      FileInputStream fi = new FileInputStream( filePath );
      // The file is decoded with the encoding chosen in the wizard, and DSVLineReader supplies one
      // line per readLine call until it returns null.
      InputStreamReader ir = new InputStreamReader( fi, parentWizard.getEncoding() );
      BufferedReader br = new BufferedReader( ir );
      DSVLineReader reader = new DSVLineReader( br );

      String currentLine;
      currentFileContent = new ArrayList<String>( 20 );
      while ( ( currentLine = reader.readLine() ) != null ) {
        currentFileContent.add( currentLine );
      }

      br.close();
      ir.close();
      fi.close();
      // The wizard receives every line, the header line included, and the storing thread later
      // gets these lines together with the header flag.
      parentWizard.setFileContents( currentFileContent );

      // For an empty file the CSV table keeps whatever input it had before.
      if ( currentFileContent.size() > 0 ) {

        if ( hasHeader ) {
          String line = currentFileContent.get( 0 );
          // The tokens of the header line become the names listed in the CSV table.
          String[] header = parentWizard.getTokenizer().tokenize( line );
          csvColumnsViewer.setInput( header );
        }
        else {
          // Without a header row, the columns are named by their number
          String[] firstLine = parentWizard.getTokenizer().tokenize( currentFileContent.get( 0 ) );
          // The column count comes only from the first line; for example, a first line that splits
          // into 3 fields gives the names "1", "2" and "3".
          String[] columnNumbers = new String[firstLine.length];
          for ( int i = 1; i <= firstLine.length; i++ ) {
            columnNumbers[i - 1] = i + "";
          }
          csvColumnsViewer.setInput( columnNumbers );
        }
      }
    }
    catch ( FileNotFoundException e ) {
      // An unreadable path shows an error message and leaves both the CSV table and the wizard's
      // file contents unchanged.
      setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.28" ) ); //$NON-NLS-1$
    }
    catch ( IOException e ) {
      // A read failure shows an error message; the stored file contents are not updated either.
      setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.29" ) ); //$NON-NLS-1$
    }
  }

  /**
   * Update page completeness.
   */
  private void updatePageCompletness() {

    Object mappings = daishoColumnsViewer.getInput();

    // Any input that is not an ArrayList skips the loop and falls through to the incomplete case.
    if ( mappings instanceof ArrayList ) {

      @SuppressWarnings("unchecked")
      ArrayList<MappingColumnsItem> mappingsList = (ArrayList<MappingColumnsItem>)mappings;

      for ( MappingColumnsItem mapping : mappingsList ) {

        // An empty CSV column name marks a Daisho field as unmapped, so the first item with a name
        // ends the search.
        if ( !mapping.getCsvColumnName().equals( "" ) ) {
          // If at least one daisho field is mapped, this is enough
          this.setPageComplete( true );
          setErrorMessage( null );
          return;
        }
      }
    }

    // Reached when no item has a CSV column name, which shows the error message and disables Next.
    setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.31" ) ); //$NON-NLS-1$
    setPageComplete( false );
  }

  /**
   * Things to do when hitting the next button.
   */
  @SuppressWarnings("unchecked")
  public void nextPressed() {
    W_Contacts_Import_Csv parentWizard = (W_Contacts_Import_Csv)this.getWizard();
    // The unchecked cast relies on the Daisho viewer's input being the list set in createControl
    // or by the clear button.
    parentWizard.setMappingData( (ArrayList<MappingColumnsItem>)this.daishoColumnsViewer.getInput() );

    // The storing thread gets the importing page, looked up by the name held in the enum, so it
    // can report to that page while it runs.
    cvsStoringThread = new Thread_ImportContactsCvsStoring(
                                                            parentWizard.isCheckForDuplicates(),
                                                            parentWizard.isContainsHeaderRow(),
                                                            parentWizard.getMappingData(),
                                                            parentWizard.getFileContents(),
                                                            (WP_ImportContactsCsv_Importing)parentWizard
                                                                .getPage( E_WizardPageNames.CONTACTS_CSV_IMPORT_IMPORTING
                                                                    .getString() ),
                                                            parentWizard.getTokenizer() );

    // The thread runs on its own, so this method returns at once and the dialog's own nextPressed
    // then moves on to the importing page.
    cvsStoringThread.start();
  }
}
