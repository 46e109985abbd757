/*
 * Address table that adds first-name, last-name and address columns. It fills them for each
 * DO_Email row from the contact linked to the email's dataset.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Email;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DW_EmailAddressTable extends DW_SimpleEmailAddressTable {

	
	public DW_EmailAddressTable(Composite parent, int style) {
		super(parent, style);
		
		// The columns are added after the superclass has built the viewer. Their order matches
		// indexes 0–2 in getColumnText.
		Table table = tableViewer.getTable();
		
		TableColumn nameColumn1 = new TableColumn( table, SWT.NONE );
		nameColumn1.setWidth( 150 );
		nameColumn1.setText(Messages.getString("DW_EmailAddressTable.0")); //$NON-NLS-1$
		
		TableColumn nameColumn2 = new TableColumn( table, SWT.NONE );
		nameColumn2.setWidth( 150 );
		nameColumn2.setText(Messages.getString("DW_EmailAddressTable.1")); //$NON-NLS-1$
		
		TableColumn nameColumn3 = new TableColumn( table, SWT.NONE );
		nameColumn3.setWidth( 200 );
		nameColumn3.setText(Messages.getString("DW_EmailAddressTable.2")); //$NON-NLS-1$

		table.setHeaderVisible( true );
	}

	@Override
	protected String getColumnText(Object element, int columnIndex) {

		// Rows that are not DO_Email objects, and column indexes above 2, give null.
		if( element instanceof DO_Email ){
		
			DO_Email email = (DO_Email)element;
			DO_Contact contact = email.getDaishoDataset().getDaishoContact();
			
			// Without a contact, the name columns fall through to the address
			switch (columnIndex) {
	
				// A row without a contact shows its address in all three columns. A contact with a
				// null first name still returns that null here instead of falling through.
				case 0:
				{
					if( contact != null ){
						return contact.getFirstName();
					}
				}
				case 1:
				{
					if( contact != null ){
						return contact.getLastName();
					}
				}
				case 2:
				{
					return email.getEmailAddress();
				}
				default:
				{
					return null;
				}
			}
		}
		
		return null;
	}

	@Override
	public void dispose(){
		
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	
	}
	
}
