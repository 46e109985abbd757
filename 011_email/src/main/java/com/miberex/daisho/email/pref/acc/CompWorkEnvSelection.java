/*
 * Lets the user add an email account to a work environment chosen from a read-only combo, with
 * check boxes for default, send and receive. The three-argument constructor builds the widgets
 * through the two-argument one, fills the combo from the shared handler, selects the current
 * environment and presets the boxes. selectionChanged keeps the default box in step with whether
 * the chosen environment already has a default account. store() adds the account to the selected
 * environment with the box states and persists it through the handler; without an account it saves
 * nothing.
 */
package com.miberex.daisho.email.pref.acc;

import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.core.business.obj.RelationshipException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CompWorkEnvSelection extends Composite implements
		ISelectionChangedListener
{
	/**
	 * A single handler instance is shared by every instance of this composite for listing,
	 * querying and storing environments.
	 */
	private static final DH_WorkEnvironment_Handler envHandler = DH_WorkEnvironment_Handler
			.getInstance();
	private final ComboViewer workEnvCombo;
	private final Button defaultButton;
	private final Button sendButton;
	private final Button receiveButton;
	/**
	 * Stays null when only the two-argument constructor is used, which turns store() into a no-op
	 * that reports success.
	 */
	private DO_EmailAccount account = null;

	public CompWorkEnvSelection(Composite parent, int style,
			DO_EmailAccount account)
	{
		// Runs first so the combo and buttons exist before they are filled below.
		this(parent, style);

		try
		{
			this.account = account;

			List<DO_DaishoObject> objects = envHandler.getAll();

			workEnvCombo.setInput(objects.toArray());

			DO_WorkEnvironment env = envHandler.getCurrentWorkEnvironment();
			workEnvCombo.setSelection(new StructuredSelection(env));

			// The default box is only turned on here, when the current environment has no default
			// account, so a new account becomes its default.
			DO_EmailAccount defaultAccount = env.getDefaultEmailAccount();

			if (defaultAccount == null)
				defaultButton.setSelection(true);

			// Send and receive both start checked.
			sendButton.setSelection(true);
			receiveButton.setSelection(true);
		}
		catch (DaishoDB_Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public CompWorkEnvSelection(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());

		Group workEnvGroup = new Group(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		workEnvGroup.setLayout(gridLayout);
		workEnvGroup.setText(Messages.getString("CompWorkEnvSelection.1")); //$NON-NLS-1$

		workEnvCombo = new ComboViewer(workEnvGroup, SWT.READ_ONLY);
		workEnvCombo.setLabelProvider(new WorkEnvLabelProvider());
		workEnvCombo.setContentProvider(new ArrayContentProvider());
		workEnvCombo.addSelectionChangedListener(this);

		defaultButton = new Button(workEnvGroup, SWT.CHECK);
		defaultButton
				.setText(Messages.getString("CompWorkEnvSelection.2")); //$NON-NLS-1$
		// Disabled, so only selectionChanged and the constructor ever change the default flag.
		defaultButton.setEnabled(false);

		sendButton = new Button(workEnvGroup, SWT.CHECK);
		sendButton.setText(Messages.getString("CompWorkEnvSelection.3")); //$NON-NLS-1$

		receiveButton = new Button(workEnvGroup, SWT.CHECK);
		receiveButton
				.setText(Messages.getString("CompWorkEnvSelection.4")); //$NON-NLS-1$
	}

	/**
	 * Does nothing without an account, as with the two-argument constructor. A failure is shown,
	 * and false is returned.
	 */
	public boolean store()
	{
		if (account != null)
		{
			DO_WorkEnvironment env = getWorkEnv();
			// With nothing selected in the combo, store() saves nothing and still reports success.
			if (env == null)
				return true;

			boolean isDefault = defaultButton.getSelection();
			boolean isSend = sendButton.getSelection();
			boolean isReceive = receiveButton.getSelection();

			try
			{
				// The account is linked to the environment in memory first, and the following
				// store call persists the change; both failure kinds report under the group's
				// heading text.
				env.addEmailAccount(account, isDefault, isSend, isReceive);
				envHandler.store(env, null);
			}
			catch (RelationshipException e)
			{
				e.printStackTrace();
				MessageDialog.openError(getShell(), Messages.getString("CompWorkEnvSelection.1"), e.toString()); //$NON-NLS-1$
				return false;
			}
			catch (DaishoDB_Exception e)
			{
				e.printStackTrace();
				MessageDialog.openError(getShell(), Messages.getString("CompWorkEnvSelection.1"), e.toString()); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	private DO_WorkEnvironment getWorkEnv()
	{
		StructuredSelection selection = (StructuredSelection) workEnvCombo
				.getSelection();
		// Returns null for an empty selection; the cast assumes the combo holds only work
		// environments, as the constructor supplies.
		return (DO_WorkEnvironment) selection.getFirstElement();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass()
	{
	}

	private class WorkEnvLabelProvider extends LabelProvider
	{
		public String getText(Object element)
		{
			if (element instanceof DO_WorkEnvironment)
			{
				DO_WorkEnvironment env = (DO_WorkEnvironment) element;
				return env.getName();
			}

			// Elements that are not work environments get no label text.
			return null;
		}
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		DO_WorkEnvironment env = (DO_WorkEnvironment) selection
				.getFirstElement();

		// The default box is checked exactly when the newly selected environment has no default
		// account yet.
		DO_EmailAccount defaultAccount = env.getDefaultEmailAccount();

		defaultButton.setSelection(defaultAccount == null);
	}
}
