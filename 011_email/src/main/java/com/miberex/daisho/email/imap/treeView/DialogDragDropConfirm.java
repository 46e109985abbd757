/*
 * Confirmation dialog shown before a drag and drop goes ahead. It lists the given nodes in a
 * table, offers a checkbox to stop asking, and sets the title, message and shell text from message
 * keys. When OK is pressed with the box ticked, it turns off the drag-and-drop confirmation
 * preference and then runs the normal OK handling.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.email.pref.EmailPreferenceStore;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class DialogDragDropConfirm extends TitleAreaDialog {
	
	/**
	 * Set as the table input through ArrayContentProvider, so each array element becomes one row;
	 * with no label provider set, the viewer's default labels are used.
	 */
	private Object[] nodes;
	private Button dontShowThisButton;
	
	public DialogDragDropConfirm(Shell parentShell, Object[] nodes) {
		super(parentShell);
		this.nodes = nodes;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		TableViewer tableViewer = new TableViewer(container, SWT.BORDER);
		
		Table table = tableViewer.getTable();
		// The table fills and grabs both directions, so it takes whatever space the checkbox row
		// leaves.
		GridData table_gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(table_gd);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);
		
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(nodes);

		
		// This field is read in buttonPressed, so the dialog area must be created before any
		// button can be pressed, which the dialog lifecycle ensures.
		dontShowThisButton = new Button(container, SWT.CHECK);
		{
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
			dontShowThisButton.setLayoutData(gd);
			dontShowThisButton.setText(Messages.getString("DialogDragDropConfirm.4"));	 //$NON-NLS-1$
		}
		
		
		setMessage(Messages.getString("DialogDragDropConfirm.1")); //$NON-NLS-1$
		setTitle(Messages.getString("DialogDragDropConfirm.5")); //$NON-NLS-1$
		setDefaultOrientation(SWT.NONE);
		
		return area;
	}
	
	
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		
		// Create OK button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);

		// Create Cancel button
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		
		// Packs the shell only after both buttons exist, so their size is included.
		getShell().pack();
	}
		


	@Override
	protected void buttonPressed(int buttonId) {
		try {
			if (buttonId == OK) {
				// The preference changes only on OK with the box ticked; Cancel, or OK with the
				// box clear, leaves it as it was.
				if(dontShowThisButton.getSelection()) {
					EmailPreferenceStore.getInstance().setDragAndDropConfirmation(false);
				}
				super.buttonPressed(buttonId);
				
			} else {
				super.buttonPressed(buttonId);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fixed starting size of 500 by 375 pixels, whatever the number of nodes.
	 */
	protected Point getInitialSize() {
		return new Point(500, 375);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("DialogDragDropConfirm.0")); //$NON-NLS-1$
	}
	
}
