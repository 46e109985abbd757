/*
 * Lets the user map the columns of a delimited contacts file onto the application's contact fields
 * by dragging entries between two tables, and then starts the import. createControl builds a left
 * table of CSV columns and a right table of mapping rows. populateDataFromFile reads the file
 * chosen in the parent wizard, stores every line back in the wizard, and fills the left table with
 * header names or 1-based column numbers. Any selection change reruns updatePageCompletness.
 * nextPressed copies the mapping rows into the wizard and starts Thread_ImportContactsCvsStoring
 * on the stored lines, so populateDataFromFile has to run before it.
 */
package com.miberex.daisho.mail.csv.contacts.data_import.wizard;

import com.miberex.daisho.core.dsv.DSVLineReader;
import com.miberex.daisho.mail.csv.contacts.data_import.logic.Thread_ImportContactsCvsStoring;
import com.miberex.daisho.mail.csv.contacts.data_import.utils.CsvViewerDragAdaptor;
import com.miberex.daisho.mail.csv.contacts.data_import.utils.CsvViewerDropAdaptor;
import com.miberex.daisho.mail.csv.contacts.data_import.utils.DaishoColumnsLabelProvider;
import com.miberex.daisho.mail.csv.contacts.data_import.utils.DaishoViewerDragAdaptor;
import com.miberex.daisho.mail.csv.contacts.data_import.utils.DaishoViewerDropAdaptor;
import com.miberex.daisho.mail.csv.contacts.utils.MappingColumnsItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Several methods cast the right viewer's untyped input to ArrayList<MappingColumnsItem>, which is
 * why unchecked and raw-type warnings are suppressed.
 */
@SuppressWarnings({"unused", "unchecked", "rawtypes"})
public class WP_ImportContactsCsv_ColumnMapping extends WizardPage
{
	// The left viewer's input is a String array: either the header tokens or the column numbers
	// built in populateDataFromFile.
	private TableViewer csvColumnsViewer;
	// The right viewer's input is the list of MappingColumnsItem rows. updatePageCompletness and
	// nextPressed read that list back as the mapping result.
	private TableViewer daishoColumnsViewer;
	// This is the only column of the left table. populateDataFromFile relabels it depending on
	// whether the file has a header row.
	private TableColumn newColumnTableColumn;
	// This is the second column of the right table, and populateDataFromFile relabels it together
	// with the left header.
	private TableColumn csvTableColumn;
	private Table daishoTable;
	private Table csvTable;
	// nextPressed replaces this with a new thread on every call.
	private Thread_ImportContactsCvsStoring cvsStoringThread;
	// Kept as a field so the confirmation dialog in the button handler can use its shell.
	private Composite container;

	public WP_ImportContactsCsv_ColumnMapping( final String pageName )
	{
		super(pageName);
		setTitle( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.0" ) ); //$NON-NLS-1$
		setDescription( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.1" ) ); //$NON-NLS-1$
		// The page starts incomplete, which keeps Next disabled until at least one row is mapped.
		setPageComplete( false );
	}

	@Override
	public void createControl( final Composite parent )
	{
		container = new Composite( parent, SWT.NONE );
		final GridLayout gridLayout = new GridLayout();
		// The grid has two columns: the explanation label spans both, and the two groups sit side
		// by side below it.
		gridLayout.numColumns = 2;
		container.setLayout( gridLayout );
		setControl( container );

		// Both viewers register drag and drop with only text transfer and DROP_MOVE, so column
		// entries travel between the tables as text.
		final Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

		final Label explainDragAndLabel = new Label( container, SWT.WRAP );
		final GridData gridData_3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		explainDragAndLabel.setLayoutData( gridData_3 );
		explainDragAndLabel.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.13" ) //$NON-NLS-1$
						+ Messages.getString( "WP_ImportContactsCsv_ColumnMapping.14" ) //$NON-NLS-1$
						+ Messages.getString( "WP_ImportContactsCsv_ColumnMapping.15" ) //$NON-NLS-1$
						+ Messages.getString( "WP_ImportContactsCsv_ColumnMapping.16" ) ); //$NON-NLS-1$

		//Mapping from
		final Group fromGroup = new Group( container, SWT.NONE );
		fromGroup.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		fromGroup.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.2" ) ); //$NON-NLS-1$
		final FormLayout formLayout = new FormLayout();
		fromGroup.setLayout( formLayout );

		csvColumnsViewer = new TableViewer( fromGroup, SWT.FULL_SELECTION
						| SWT.HIDE_SELECTION );
		// A selection change in either table rechecks page completeness, so Next reflects the
		// current mapping rows.
		csvColumnsViewer.addSelectionChangedListener( new ISelectionChangedListener()
			{
				@Override
				public void selectionChanged( final SelectionChangedEvent event )
				{
					updatePageCompletness();
				}
			} );
		csvColumnsViewer.setLabelProvider( new TableLabelProvider() );
		csvColumnsViewer.setContentProvider( new ArrayContentProvider() );
		csvTable = csvColumnsViewer.getTable();
		// The left table fills its group with a 5 pixel margin on every side.
		final FormData fd_table_1 = new FormData();
		fd_table_1.left = new FormAttachment( 0, 5 );
		fd_table_1.bottom = new FormAttachment( 100, -5 );
		fd_table_1.right = new FormAttachment( 100, -5 );
		fd_table_1.top = new FormAttachment( 0, 5 );
		csvTable.setLayoutData( fd_table_1 );
		csvTable.setLinesVisible( true );
		csvTable.setHeaderVisible( true );

		newColumnTableColumn = new TableColumn( csvTable, SWT.NONE );
		// At 336 pixels, this single column is roughly as wide as the two 167 pixel columns of the
		// right table together.
		newColumnTableColumn.setWidth( 336 );
		newColumnTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.3" ) ); //$NON-NLS-1$
		// CSV-side drag and drop is handled by the CsvViewer adaptors bound to this viewer.
		csvColumnsViewer.addDragSupport( DND.DROP_MOVE, transfers,
						new CsvViewerDragAdaptor( csvColumnsViewer ) );
		csvColumnsViewer.addDropSupport( DND.DROP_MOVE, transfers,
						new CsvViewerDropAdaptor( csvColumnsViewer ) );


		//Mapping to
		final Group toGroup = new Group( container, SWT.NONE );
		toGroup.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		toGroup.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.4" ) ); //$NON-NLS-1$
		final FormLayout formLayout_1 = new FormLayout();
		toGroup.setLayout( formLayout_1 );

		daishoColumnsViewer = new TableViewer( toGroup, SWT.FULL_SELECTION
						| SWT.HIDE_SELECTION );
		daishoColumnsViewer.addSelectionChangedListener( new ISelectionChangedListener()
			{
				@Override
				public void selectionChanged( final SelectionChangedEvent event )
				{
					updatePageCompletness();
				}
			} );
		daishoColumnsViewer.setLabelProvider( new DaishoColumnsLabelProvider() );
		daishoColumnsViewer.setContentProvider( new ArrayContentProvider() );
		daishoTable = daishoColumnsViewer.getTable();
		// Only left and right are set here. Bottom and top are attached later to the hidden button
		// and the label, because a FormAttachment needs those controls to exist first.
		final FormData fd_table_2 = new FormData();
		fd_table_2.left = new FormAttachment( 0, 5 );
		fd_table_2.right = new FormAttachment( 100, -5 );

		daishoTable.setLayoutData( fd_table_2 );
		daishoTable.setLinesVisible( true );
		daishoTable.setHeaderVisible( true );

		final TableColumn daishoTableColumn = new TableColumn( daishoTable, SWT.LEFT );
		daishoTableColumn.setWidth( 167 );
		daishoTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.5" ) ); //$NON-NLS-1$

		csvTableColumn = new TableColumn( daishoTable, SWT.LEFT );
		csvTableColumn.setWidth( 167 );
		csvTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.6" ) ); //$NON-NLS-1$

		// The right table starts from MappingColumnsItem's empty mapping, and the clear button
		// restores that same starting state.
		daishoColumnsViewer.setInput( MappingColumnsItem.getDaishoEmptyMapping() );
		daishoColumnsViewer.addDragSupport( DND.DROP_MOVE, transfers,
						new DaishoViewerDragAdaptor( daishoColumnsViewer ) );

		final Button clearAllMappingButton = new Button( toGroup, SWT.NONE );
		clearAllMappingButton.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected( final SelectionEvent e )
				{
					// This resets the mapping rows and then rereads the file to rebuild the left
					// table, which also stores the file contents in the wizard again.
					daishoColumnsViewer.setInput( MappingColumnsItem.getDaishoEmptyMapping() );
					// also re-populate the csv columns table
					populateDataFromFile();

					// The page is marked incomplete directly instead of through
					// updatePageCompletness, so this step alone sets no error message.
					setPageComplete( false );

				}

			} );
		final FormData fd_clearAllMappingButton = new FormData();
		fd_clearAllMappingButton.width = 130;
		fd_clearAllMappingButton.left = new FormAttachment( 0, 5 );
		fd_clearAllMappingButton.bottom = new FormAttachment( 100, -5 );
		clearAllMappingButton.setLayoutData( fd_clearAllMappingButton );
		clearAllMappingButton.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.7" ) ); //$NON-NLS-1$

		final Button defaultOutlookMappingButton = new Button( toGroup, SWT.NONE );
		// The button is hidden but still laid out, because the right table's bottom edge is
		// anchored 5 pixels above its top.
		defaultOutlookMappingButton.setVisible( false );
		fd_table_2.bottom = new FormAttachment( defaultOutlookMappingButton,
						-5, SWT.TOP );
		defaultOutlookMappingButton.addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected( final SelectionEvent e )
				{
					final Object mappings = daishoColumnsViewer.getInput();

					// If any row already names a CSV column, the user must confirm before the rows
					// are replaced. The method returns after the first such row, so the dialog
					// appears at most once. If no row is mapped, the replacement runs without
					// asking.
					if( mappings instanceof ArrayList )
					{
						final ArrayList<MappingColumnsItem> mappingsList = (ArrayList<MappingColumnsItem>) mappings;
						for( final MappingColumnsItem mapping : mappingsList )
						{
							if( !mapping.getCsvColumnName().equals( "" ) ) //$NON-NLS-1$
							{
								final boolean cont = MessageDialog.openConfirm( container.getShell(), Messages.getString( "WP_ImportContactsCsv_ColumnMapping.9" ), Messages.getString( "WP_ImportContactsCsv_ColumnMapping.10" ) ); //$NON-NLS-1$ //$NON-NLS-2$
								if( cont )
								{
									setDefaultOutlookMapping();
								}

								return;
							}
						}

						setDefaultOutlookMapping();
					}
				}
			} );
		final FormData fd_defaultOutlookMappingButton = new FormData();
		fd_defaultOutlookMappingButton.left = new FormAttachment( clearAllMappingButton,
						5, SWT.RIGHT );
		fd_defaultOutlookMappingButton.width = 130;
		fd_defaultOutlookMappingButton.top = new FormAttachment( clearAllMappingButton,
						0, SWT.TOP );
		defaultOutlookMappingButton.setLayoutData( fd_defaultOutlookMappingButton );
		defaultOutlookMappingButton.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.11" ) ); //$NON-NLS-1$

		final Label theFollowingTableLabel = new Label( toGroup, SWT.WRAP );
		// This attachment places the right table between this label at the top and the buttons at
		// the bottom.
		fd_table_2.top = new FormAttachment( theFollowingTableLabel, 5,
						SWT.BOTTOM );
		final FormData fd_theFollowingTableLabel = new FormData();
		fd_theFollowingTableLabel.right = new FormAttachment( 100, -5 );
		fd_theFollowingTableLabel.top = new FormAttachment( 0, 5 );
		fd_theFollowingTableLabel.left = new FormAttachment( daishoTable, 0,
						SWT.LEFT );
		theFollowingTableLabel.setLayoutData( fd_theFollowingTableLabel );
		theFollowingTableLabel.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.12" ) ); //$NON-NLS-1$


		// Few options related to the allowed type of the destination fields
		final Group handlingFieldTypesGroup = new Group( container, SWT.NONE );
		handlingFieldTypesGroup.setBounds( 5, 229, 1307, 85 );
		final GridData gd_handlingFieldTypesGroup = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1);
		// With exclude set and the group hidden, the grid layout gives this options group no
		// space. Neither radio button is read anywhere in this class.
		gd_handlingFieldTypesGroup.exclude = true;
		handlingFieldTypesGroup.setLayoutData( gd_handlingFieldTypesGroup );
		handlingFieldTypesGroup.setVisible( false );
		handlingFieldTypesGroup.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.17" ) ); //$NON-NLS-1$
		final FormLayout formLayout_2 = new FormLayout();
		handlingFieldTypesGroup.setLayout( formLayout_2 );


		final Label theCompatabilityOfLabel = new Label( handlingFieldTypesGroup, SWT.WRAP );
		final FormData fd_theCompatabilityOfLabel = new FormData();
		fd_theCompatabilityOfLabel.right = new FormAttachment( 100, -5 );
		fd_theCompatabilityOfLabel.top = new FormAttachment( 0, 5 );
		fd_theCompatabilityOfLabel.left = new FormAttachment( 0, 5 );
		theCompatabilityOfLabel.setLayoutData( fd_theCompatabilityOfLabel );
		theCompatabilityOfLabel.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.18" ) ); //$NON-NLS-1$

		final Button ignoreTypeCheckBtn = new Button( handlingFieldTypesGroup, SWT.RADIO );
		ignoreTypeCheckBtn.setSelection( true );
		final FormData fd_ignoreTypeCheckBtn = new FormData();
		fd_ignoreTypeCheckBtn.top = new FormAttachment( theCompatabilityOfLabel,
						10, SWT.BOTTOM );
		fd_ignoreTypeCheckBtn.left = new FormAttachment( theCompatabilityOfLabel,
						0, SWT.LEFT );
		ignoreTypeCheckBtn.setLayoutData( fd_ignoreTypeCheckBtn );
		ignoreTypeCheckBtn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.19" ) ); //$NON-NLS-1$

		final Button doTypeCheckBtn = new Button( handlingFieldTypesGroup, SWT.RADIO );
		final FormData fd_doTypeCheckBtn = new FormData();
		fd_doTypeCheckBtn.top = new FormAttachment( ignoreTypeCheckBtn, 5, SWT.BOTTOM );
		fd_doTypeCheckBtn.left = new FormAttachment( ignoreTypeCheckBtn, 0,
						SWT.LEFT );
		doTypeCheckBtn.setLayoutData( fd_doTypeCheckBtn );
		doTypeCheckBtn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.20" ) ); //$NON-NLS-1$

		// Drop support for the right table is added last and receives the CSV viewer as well, so
		// the drop adaptor can reach the source table.
		daishoColumnsViewer.addDropSupport( DND.DROP_MOVE, transfers,
						new DaishoViewerDropAdaptor( daishoColumnsViewer,
										csvColumnsViewer ) );


		// The starting rows hold no CSV column names, so this check sets the error message and
		// leaves the page incomplete.
		updatePageCompletness();

		parent.layout();
	}

	// Every column shows the element's toString(). Because the left input is a String array, each
	// cell shows the token or number itself.
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider
		{
			@Override
			public String getColumnText( final Object element, final int columnIndex ) {
				return element.toString();
			};

			@Override
			public Image getColumnImage( final Object element, final int columnIndex ) { return null; };
		}


	// Not implemented; the default Outlook mapping button is hidden
	private void setDefaultOutlookMapping()
	{
	}


	public void populateDataFromFile()
	{
		// The header flag, file path and tokenizer all come from the parent wizard, so earlier
		// pages must have set them before this runs.
		final W_Contacts_Import_Csv parentWizard = (W_Contacts_Import_Csv) this.getWizard();
		final boolean hasHeader = parentWizard.isContainsHeaderRow();
		final String filePath = parentWizard.getFilePath();
		ArrayList<String> fileContents = null;

		try
		{
			// The file is opened once just to check for a byte order mark and then reopened for
			// reading. With the "UTF-16" charset, the reader uses the mark to pick the byte order
			// and skips it. Any other file is decoded with the platform default charset.
			final boolean isUtf16 = isUtf16( filePath );

			final FileInputStream fi = new FileInputStream( filePath );
			final InputStreamReader ir;
			if( isUtf16 )
			{
				ir = new InputStreamReader( fi, "UTF-16" ); //$NON-NLS-1$
			}
			else
			{
				ir = new InputStreamReader( fi );
			}

			final BufferedReader br = new BufferedReader( ir );

			final DSVLineReader reader = new DSVLineReader( br );

			// Each value returned by DSVLineReader.readLine becomes one entry in the list, in file
			// order.
			fileContents = new ArrayList<String>( 20 );
			String currentLine;
			while( (currentLine = reader.readLine()) != null )
			{
				fileContents.add( currentLine );
			}

			br.close();
			ir.close();
			fi.close();


			//The file contents and the rest should not be changed in another wizard page because it should be used in the Thread_ImportContactsCvsStoring
			parentWizard.setFileContents( fileContents );

			// For an empty file, an empty list is still stored in the wizard, but the left table
			// and both column headers keep their previous content.
			if( fileContents.size() > 0 )
			{
				if( hasHeader )
				{
					// With a header, the tokens of the first line become the left table's entries.
					// For example, a first line "Name;Email" tokenized into two strings lists Name
					// and Email.
					final String line = fileContents.get( 0 );
					final String[] header = parentWizard.getTokenizer().tokenize( line );

					csvColumnsViewer.setInput( header );
					newColumnTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.22" ) ); //$NON-NLS-1$
					csvTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.23" ) ); //$NON-NLS-1$
				}
				else
				{
					final String firstLine = fileContents.get( 0 );
					// Without a header the column count comes from splitting the first line with
					// the wizard tokenizer, the same one the storing thread will use.
					final String[] firstLineColumns = parentWizard.getTokenizer().tokenize( firstLine );
					final String[] columnNumbers = new String[firstLineColumns.length];

					// Column numbers start at 1. For example, a first line that splits into 3
					// tokens yields "1", "2", "3".
					for( int i = 1; i <= firstLineColumns.length; i++ )
					{
						columnNumbers[i - 1] = Integer.toString( i );
					}

					csvColumnsViewer.setInput( columnNumbers );
					newColumnTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.26" ) ); //$NON-NLS-1$
					csvTableColumn.setText( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.27" ) ); //$NON-NLS-1$
				}
			}
		}
		catch( final FileNotFoundException e )
		{
			// On either failure, only the error message changes: the left table, the stored
			// contents and page completeness are left as they were.
			setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.28" ) ); //$NON-NLS-1$
		}
		catch( final IOException e )
		{
			setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.29" ) ); //$NON-NLS-1$
		}
	}


	// Reads only the first two bytes. Only FF FE counts as UTF-16. A file shorter than two bytes
	// makes read() return -1 and gives false, as does the big-endian mark FE FF.
	private boolean isUtf16( final String filePath ) throws IOException
	{
		final FileInputStream in = new FileInputStream( filePath );

		final int first = in.read();
		final int second = in.read();

		in.close();

		// UTF-16 little-endian byte order mark
		if( first == 0xFF && second == 0xFE )
		{
			return true;
		}

		return false;
	}


	private void updatePageCompletness()
	{
		// Completion depends only on the right table's rows, not on what the left table still
		// holds.
		final Object mappings = daishoColumnsViewer.getInput();

		if( mappings instanceof ArrayList )
		{
			final ArrayList<MappingColumnsItem> mappingsList = (ArrayList<MappingColumnsItem>) mappings;
			for( final MappingColumnsItem mapping : mappingsList )
			{
				// The first row with a non-empty CSV column name completes the page and clears the
				// error. A null input, a non-list input, or a list with every name empty falls
				// through to the error. Each row must return a non-null name, or equals would
				// fail.
				if( !mapping.getCsvColumnName().equals( "" ) ) //$NON-NLS-1$
				{
					setPageComplete( true );
					setErrorMessage( null );
					return;
				}
			}
		}

		setErrorMessage( Messages.getString( "WP_ImportContactsCsv_ColumnMapping.31" ) ); //$NON-NLS-1$
		setPageComplete( false );
	}


	/**
	 * Action that should be performed when the "Next" button is pressed. This stores the mapping
	 * data in the wizard and starts the thread that stores the imported contacts.
	 */
	public void nextPressed()
	{
		final W_Contacts_Import_Csv parentWizard = (W_Contacts_Import_Csv) this.getWizard();

		// Stores the live viewer input list in the wizard, and the thread then receives that same
		// list back from getMappingData.
		parentWizard.setMappingData( (ArrayList<MappingColumnsItem>) daishoColumnsViewer.getInput() );

		// The thread gets the duplicate and header flags, the mapping, the file lines stored by
		// populateDataFromFile, the importing page looked up by name for progress, and the same
		// tokenizer used to build the left table.
		cvsStoringThread = new Thread_ImportContactsCvsStoring( parentWizard.isCheckForDuplicates(),
						parentWizard.isContainsHeaderRow(),
						parentWizard.getMappingData(),
						parentWizard.getFileContents(), (WP_ImportContactsCsv_Importing) parentWizard.getPage( E_WizardPageNames.CONTACTS_CSV_IMPORT_IMPORTING.getString() ), parentWizard.getTokenizer() );
		// The thread is started immediately, so every call to this method begins another import
		// run.
		cvsStoringThread.start();
	}
}
