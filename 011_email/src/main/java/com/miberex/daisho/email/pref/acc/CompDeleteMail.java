/*
 * Edits how an email account keeps mail on the server, through an int attribute and an optional
 * boolean attribute, using three check boxes and a day spinner. attachAttribute picks up each
 * attribute by its runtime type. loadFromAttr turns the int into check box and spinner states.
 * storeInAttr turns those states back into the int. widgetSelected keeps the dependent controls
 * consistent after every click and at the end of each load. Load and store both skip any attribute
 * that was never attached.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.attributes.DA_Boolean;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class CompDeleteMail extends Composite implements IDaishoWidget, SelectionListener
{
	private final Button leaveMessagesButton;
	private final Button deleteAfterButton;
	private final Spinner daysSpinner;
	private final Label daysLabel;
	private final Button deleteIfDeletedLocallyButton;
	/**
	 * Stays null until attachAttribute receives a DA_Int, and while null, loading and storing
	 * ignore the day setting.
	 */
	private DA_Int leaveMessagesAttr = null;
	private DA_Boolean syncDeletedAttr = null;
	
	public CompDeleteMail(Composite parent, int style)
	{
		super(parent, style);
		
		// Three columns so that the delete-after box, the spinner and its label share one row,
		// while the other two check boxes span the full width.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		
		leaveMessagesButton = new Button(this, SWT.CHECK);
		leaveMessagesButton.addSelectionListener(this);
		leaveMessagesButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		leaveMessagesButton.setText(Messages.getString("CompDeleteMail.0")); //$NON-NLS-1$
		
		deleteAfterButton = new Button(this, SWT.CHECK);
		deleteAfterButton.addSelectionListener(this);
		deleteAfterButton.setText(Messages.getString("CompDeleteMail.1")); //$NON-NLS-1$
		
		daysSpinner = new Spinner(this, SWT.BORDER);
		// The spinner accepts 0 to 365, so a stored day count outside that range cannot be shown
		// as is and is written back as the adjusted value.
		daysSpinner.setMinimum(0);
		daysSpinner.setMaximum(365);
		
		daysLabel = new Label(this, SWT.NONE);
		daysLabel.setText(Messages.getString("CompDeleteMail.2")); //$NON-NLS-1$
		
		// This box has no selection listener, so toggling it never reruns widgetSelected.
		deleteIfDeletedLocallyButton = new Button(this, SWT.CHECK);
		deleteIfDeletedLocallyButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		deleteIfDeletedLocallyButton.setText(Messages.getString("CompDeleteMail.3")); //$NON-NLS-1$
		
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass()
	{
	}

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType
	{
		// Dispatch is by runtime type, so a second attribute of the same type replaces the first;
		// a null attr fails both tests and reaches attr.get(), raising NullPointerException.
		if(attr instanceof DA_Int)
		{
			leaveMessagesAttr = (DA_Int)attr;
		}
		else if(attr instanceof DA_Boolean)
		{
			syncDeletedAttr = (DA_Boolean)attr;
		}
		else
			throw new Err_InvalidAttrType(attr.get());
	}

	public void loadFromAttr()
	{
		if(syncDeletedAttr != null)
		{
			// The sync flag also sets the leave box, but when the int attribute is attached the
			// branches below overwrite that box.
			boolean sync = syncDeletedAttr.getBoolean();
			
			deleteIfDeletedLocallyButton.setSelection(sync);
			leaveMessagesButton.setSelection(sync);
		}
		if(leaveMessagesAttr != null)
		{
			int days = leaveMessagesAttr.getInt();
			
			// Example mapping: -1 gives leave checked, delete-after unchecked, spinner 0; 0 clears
			// everything; 14 checks both boxes with the spinner at 14.
			if(days < 0)
			{
				leaveMessagesButton.setSelection(true);
				deleteAfterButton.setSelection(false);
				daysSpinner.setSelection(0);
			}
			else if(days == 0)
			{
				leaveMessagesButton.setSelection(false);
				deleteAfterButton.setSelection(false);
				daysSpinner.setSelection(0);
			}
			else
			{
				leaveMessagesButton.setSelection(true);
				deleteAfterButton.setSelection(true);
				daysSpinner.setSelection(days);
			}
		}
		
		// Reapplies the enable rules to the freshly loaded state; the event argument is never
		// read, so null is accepted.
		widgetSelected(null);
	}

	public void storeInAttr()
	{
		if(leaveMessagesAttr != null)
		{
			boolean leaveMessages = leaveMessagesButton.getSelection();
			
			// Inverse of the load mapping: leave unchecked stores 0; leave checked without
			// delete-after stores -1; both checked with the spinner at 30 stores 30.
			if(leaveMessages)
			{
				if(deleteAfterButton.getSelection())
				{
					leaveMessagesAttr.set(daysSpinner.getSelection());
				}
				else
					leaveMessagesAttr.set(-1);
				
				// The sync flag is only written while leave is checked; with leave unchecked it
				// keeps its previous value.
				if(syncDeletedAttr != null)
					syncDeletedAttr.set(deleteIfDeletedLocallyButton.getSelection());
			}
			else
				leaveMessagesAttr.set(0);
		}
		else if(syncDeletedAttr != null)
			syncDeletedAttr.set(deleteIfDeletedLocallyButton.getSelection());
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e)
	{
		// Unchecking leave clears delete-after, the local-delete box and the spinner; with leave
		// checked, the days label follows delete-after and the spinner drops to 0 whenever
		// delete-after is off.
		boolean leaveMessages = leaveMessagesButton.getSelection();
		
		if(leaveMessages)
		{
			boolean deleteAfter = deleteAfterButton.getSelection();
			
			if(!deleteAfter)
				daysSpinner.setSelection(0);
			daysSpinner.setEnabled(deleteAfter);
			daysLabel.setEnabled(deleteAfter);
		}
		else
		{
			deleteAfterButton.setSelection(false);
			deleteIfDeletedLocallyButton.setSelection(false);
			daysSpinner.setSelection(0);
		}

		// Runs in both branches, so the dependent controls are disabled exactly when leave is
		// unchecked.
		deleteAfterButton.setEnabled(leaveMessages);
		daysSpinner.setEnabled(leaveMessages);
		deleteIfDeletedLocallyButton.setEnabled(leaveMessages);
	}
}
