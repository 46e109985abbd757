/*
 * init takes the selection provider and shell from the view site and registers for the shell's
 * disposal, which clears both again. selectionChanged enables the action only when the command
 * accepts the new selection. run reads the provider's current selection and asks the command again
 * before executing it, and does nothing once the shell is gone.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Bridges a view action to an IEmailFunction: it checks the selection to enable the action and runs
 * the command on the current selection.
 */
public class EmailViewActionDelegate implements IViewActionDelegate,
		DisposeListener {
	private static final StructuredSelection EMPTY_SELECTION = StructuredSelection.EMPTY;
	/**
	 * Shared read-only empty list, so an empty selection reaches the command as a list of size
	 * zero rather than null.
	 */
	private static final List<DO_Mail> EMPTY_LIST = Collections.unmodifiableList(new LinkedList<DO_Mail>());

	protected final IEmailFunction command;

	private ISelectionProvider selectionProvider = null;
	private Shell shell = null;

	protected EmailViewActionDelegate(IEmailFunction command) {
		this.command = command;
	}

	/**
	 * Validates again the selection read from the provider, not the one last passed to
	 * selectionChanged.
	 */
	public void run(IAction action) {
		if (shell != null) {
			StructuredSelection selection = getSelection();
			List<DO_Mail> emails = getSelectedEmails(selection);
			if (command.isValidSelection(emails)) {
				command.execute(emails, shell);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected List<DO_Mail> getSelectedEmails(StructuredSelection selection) {
		if (!selection.isEmpty()) {
			// The unchecked cast does not inspect the elements, so an element that is not a
			// DO_Mail only fails when the command reads it.
			return (List<DO_Mail>) selection.toList();
		} else {
			return EMPTY_LIST;
		}
	}

	private StructuredSelection getSelection() {
		if (selectionProvider != null) {
			return (StructuredSelection) selectionProvider.getSelection();
		} else {
			return EMPTY_SELECTION;
		}
	}

	/**
	 * With an empty selection the command sees EMPTY_LIST. For example, MarkAsRead returns false
	 * for it, which disables the action.
	 */
	public void selectionChanged(IAction action, ISelection iselection) {
		StructuredSelection selection = (StructuredSelection) iselection;
		List<DO_Mail> emails = getSelectedEmails(selection);
		boolean enable = command.isValidSelection(emails);
		action.setEnabled(enable);
	}

	public void init(IViewPart view) {
		IWorkbenchPartSite site = view.getSite();
		selectionProvider = site.getSelectionProvider();
		shell = site.getShell();
		// Once the shell is disposed, widgetDisposed clears both references and run returns
		// without acting.
		shell.addDisposeListener(this);
	}

	public void widgetDisposed(DisposeEvent e) {
		shell = null;
		selectionProvider = null;
	}

}
