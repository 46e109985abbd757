/*
 * Shows a titled dialog that lists the given nodes in a bordered table, with a check box under the
 * table and OK and Cancel buttons. The title, the message, the check box text and the window
 * caption all come from Messages by key. If OK is pressed with the box ticked, the drag-and-drop
 * confirmation preference in EmailPreferenceStore is switched off. If OK is pressed with the box
 * clear, or Cancel is pressed, the preference is left alone, and either button then goes on to the
 * standard dialog handling.
 */
package com.miberex.daisho.email.views.filterTreeView;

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

public class DialogDragDropConfirm extends TitleAreaDialog
{
	/**
	 * These are the rows for the table, handed to the viewer as its input array. No label provider
	 * is set, so the viewer's default one supplies the text of each row.
	 */
	private Object[] nodes;
	private Button dontShowThisButton;


	public DialogDragDropConfirm(Shell parentShell, 
								 Object[] nodes)
	{
		super(parentShell);
		this.nodes = nodes;
	}


	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		TableViewer tableViewer = new TableViewer(container, SWT.BORDER);
		final Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(false);
		table.setHeaderVisible(false);
		
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setInput(this.nodes);

		dontShowThisButton = new Button(container, SWT.CHECK);
		dontShowThisButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		String message = Messages.getString("DialogDragDropConfirm.4");
		dontShowThisButton.setText(message);

		message = Messages.getString("DialogDragDropConfirm.1");
		setMessage(message);

		String title = Messages.getString("DialogDragDropConfirm.5");
		setTitle(title);
		
		setDefaultOrientation(SWT.NONE);
		
		return area;
	}
	
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		getShell().pack();
	}


	protected void buttonPressed(int buttonId)
	{
		try
		{
			if(buttonId == IDialogConstants.OK_ID)
			{
				// The box can only turn the preference off, since nothing here turns it back on.
				// The box is not read at all when Cancel is pressed.
				if(dontShowThisButton.getSelection() == true)
				{
					EmailPreferenceStore.getInstance().setDragAndDropConfirmation(false);
				}

				super.buttonPressed(buttonId);
			}
			else
			{
				super.buttonPressed(buttonId);
			}
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}


	protected Point getInitialSize()
	{
		// Sets a fixed starting size in pixels, 500 wide by 375 high.
		return new Point(500, 375);
	}


	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		String title = Messages.getString("DialogDragDropConfirm.0");
		newShell.setText(title);
	}
}
