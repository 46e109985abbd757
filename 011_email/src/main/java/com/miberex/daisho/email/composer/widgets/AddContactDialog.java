/*
 * Dialog for picking recipients. A search field filters a table of addresses, and the To, Cc and
 * Bcc buttons append the selected address to the matching text field. Each search edit, after
 * LaggingModifyAdapter's delay, rebuilds a filter expression from the typed words and hands it to
 * the table as a FilterChangedEvent. On OK, the three fields are copied into plain strings that
 * the getters return after the dialog has closed. If the dialog is cancelled, those strings stay
 * empty.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_ContactNameType;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog {
	
	private static DO_Email_Type emailType;
	private static DO_Contact_Type contactType;
	private static DA_ContactNameType nameType;
	
	private static DA_DaishoAttrType FIRST_NAME;
	private static DA_DaishoAttrType LAST_NAME;
	private static DA_DaishoAttrType EMAIL_ADDR;
	
	static {
		
		// The attribute types used by the search filter are resolved once, when the class loads.
		// If resolving fails, the exception is only printed and the affected fields stay null.
		try {
			emailType = DO_Email_Type.getInstance();
			contactType = DO_Contact_Type.getInstance();
			// The contact-name attribute type is created from its definition so that its
			// first-name and last-name sub-definitions can supply the attribute IDs looked up
			// below.
			nameType = (DA_ContactNameType)DO_Contact_Type.E_DaishoContactAttr.CONTACT_NAME.def.createAttrType(DO_Contact_Type.getInstance());
			
			FIRST_NAME = contactType.getAttrType( nameType.getFirstNameAttrDef().getAttrID() );
			LAST_NAME = contactType.getAttrType( nameType.getLastNameAttrDef().getAttrID() );
			EMAIL_ADDR = emailType.getAttrType( DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID() );
		} 
		catch (Exception e) {
			//Should never happen
			e.printStackTrace();
		}
	}
	/**
	 * Get the selected TO
	 */
	private String to = ""; //$NON-NLS-1$
	
	/**
	 * get the selected CC
	 */
	private String cc = ""; //$NON-NLS-1$
	/**
	 * Get the selected BCC 
	 */
	private String bcc = ""; //$NON-NLS-1$
	
	/**
	 * Source of the selection for appendSelection and target of every filter() call.
	 */
	private DW_EmailAddressTable addressList;
	private Text toText;
	private Text ccText;
	private Text bccText;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AddContactDialog(Shell parentShell) {
		super(parentShell);
		
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// The left column holds labels and buttons and the right column holds inputs. The address
		// table spans both columns.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		Label searchLabel = new Label(container, SWT.NONE);
		searchLabel.setLayoutData( new GridData (SWT.RIGHT, SWT.CENTER, false, false));
		searchLabel.setText(Messages.getString("AddContactDialog.3")); //$NON-NLS-1$
		
		final Text searchText = new Text( container, SWT.BORDER );
		searchText.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, false, false ));
		
		// Filtering runs only after the lagging adapter fires, not on every keystroke.
		searchText.addModifyListener(new LaggingModifyAdapter() {
			
			@Override
			public void laggingModifyText(ModifyEvent e) {
				filter( searchText.getText() );
				
			}
		});

		addressList = new DW_EmailAddressTable( container, SWT.BORDER );
		// Horizontal span 2 puts the table on its own row, and the grab flags give it the dialog's
		// spare space.
		final GridData gd_addressList = new GridData( GridData.FILL, GridData.FILL, true, true, 2, 1 );
		addressList.setLayoutData(gd_addressList);
		
		Button toButton = new Button(container, SWT.NONE);
		toButton.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		toButton.setText(Messages.getString("AddContactDialog.4")); //$NON-NLS-1$
		
		toText = new Text(container, SWT.BORDER);
		toText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		
		// Each recipient button appends the current table selection to its own field, so one
		// address can be added to several fields.
		toButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				appendSelection( toText );
			}
		});
		
		Button ccButton = new Button(container, SWT.NONE);
		ccButton.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		ccButton.setText(Messages.getString("AddContactDialog.5")); //$NON-NLS-1$
		
		ccText = new Text(container, SWT.BORDER);
		ccText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		
		ccButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				appendSelection(ccText);
			}
		});
		
		Button bccButton = new Button(container, SWT.NONE);
		bccButton.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		bccButton.setText(Messages.getString("AddContactDialog.6")); //$NON-NLS-1$
		
		bccText = new Text(container, SWT.BORDER);
		bccText.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false) );
		
		bccButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				appendSelection(bccText);
			}
		});

		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		
		// The text is copied before super.okPressed, because that call closes the dialog and
		// disposes the Text widgets. The getters then read these strings.
		to = toText.getText();
		cc = ccText.getText();
		bcc = bccText.getText();
		
		
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, leaving room for the three-column address table.
		return new Point(800, 600);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell( newShell );
		newShell.setText(Messages.getString("AddContactDialog.7")); //$NON-NLS-1$
	}

	public String getTo(){
		return to;
	}
	
	
	
	public String getCc() {
		return cc;
	}

	public String getBcc() {
		return bcc;
	}

	/**
	 * Appends the selected address, trimmed and followed by ", ". The prefix depends on what the
	 * field already holds. If nothing is selected, the field is unchanged.
	 */
	private void appendSelection( Text text ){
		String address = addressList.getSelectedAddress();
		if( address != null ){
			address = address.trim();
			// For example, an empty field plus a@x gives "a@x, ". Adding b@y then sees trimmed
			// text ending in a comma and appends " b@y, ", which gives "a@x,  b@y, ".
			if( text.getText().trim().endsWith(",") ){ //$NON-NLS-1$
				text.append( " "+address+", " ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if( text.getText().isEmpty() ){
				text.append( address+", " ); //$NON-NLS-1$
			}
			else{
				// Text with no trailing comma, such as a hand-typed "a@x", becomes "a@x, b@y, ".
				text.append( ", "+address+", " ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Splits the search on single spaces, skipping the empty pieces left by repeated spaces. Each
	 * word must LIKE-match the first name, last name or address, and the words are ANDed together.
	 * For example, "ann smi" first builds (first~ann OR last~ann OR addr~ann). For "smi" it then
	 * builds ((first~smi OR last~smi OR addr~smi) AND the previous filter).
	 */
	private void filter( String string ){
		if( string != null && !string.isEmpty() ){
			FilterComposition filter = null;
			
			String[] subStrings = string.split(" "); //$NON-NLS-1$
			for( String subString : subStrings ){
				if( !subString.isEmpty() ){
					FilterExpr first = new BLeafFilter( FIRST_NAME, E_FilterOp.LIKE, subString );
					FilterExpr last = new BLeafFilter( LAST_NAME, E_FilterOp.LIKE, subString );
					FilterExpr email = new BLeafFilter( EMAIL_ADDR, E_FilterOp.LIKE, subString );
					FilterComposition newFilter = new FilterComposition( first, E_LogOp.OR, last );
					newFilter = new FilterComposition( newFilter, E_LogOp.OR, email );
					if( filter == null){
						filter = newFilter;
					}
					else {
						filter =new FilterComposition( newFilter, E_LogOp.AND, filter);
					}
				}
			}
			
			addressList.filterChanged(new FilterChangedEvent( this, filter ));
		}
		else{
			// A null or empty search sends an event built without a filter expression.
			addressList.filterChanged(new FilterChangedEvent( this ));
		}
		
	}
}
