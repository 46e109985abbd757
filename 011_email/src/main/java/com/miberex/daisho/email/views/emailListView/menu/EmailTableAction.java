/*
 * Runs an email command against the rows currently selected in a viewer. run() first makes sure a
 * shell is available, then reads the selection provider and turns the selection into a list of
 * DO_Mail. It calls execute only when the command's isValidSelection accepts that list. Subclasses
 * supply the command, label and icon, and the selection is read fresh on every run.
 */
package com.miberex.daisho.email.views.emailListView.menu;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.commands.EmailViewActionDelegate;
import com.miberex.daisho.email.views.commands.IEmailCommand;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EmailTableAction extends Action {

	private static final Logger log = Logger.getLogger(EmailViewActionDelegate.class);

	private static final StructuredSelection EMPTY_SELECTION = StructuredSelection.EMPTY;
	
	/**
	 * An empty selection passes this shared unmodifiable list to the command, never null.
	 */
	private static final List<DO_Mail> EMPTY_LIST = Collections.unmodifiableList(new LinkedList<DO_Mail>());

	private final ISelectionProvider selectionProvider;
	
	private final IEmailCommand command;

	/**
	 * This field is not final: run() fills it lazily when the constructor was given null.
	 */
	private Shell shell;

	public EmailTableAction(final IEmailCommand command, final ISelectionProvider selectionProvider, Shell shell) {
		this.command = command;
		this.selectionProvider = selectionProvider;
		this.shell = shell;
	}

	@Override
	public void run() {
		if (shell == null) {
			// The looked-up shell is stored in the field, so later runs reuse the first active
			// window's shell rather than looking it up again.
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
		}

		StructuredSelection selection = getSelection();
		List<DO_Mail> selectedEmails = getSelectedEmails(selection);
		if(command.isValidSelection(selectedEmails)) {
			command.execute(selectedEmails, shell);
		}
	}

	private List<DO_Mail> getSelectedEmails(StructuredSelection selection) {
		if (!selection.isEmpty()) {
			// This is an unchecked conversion; each selected element is assumed to be a DO_Mail.
			return selection.toList();
		} else {
			return EMPTY_LIST;
		}
	}

	private StructuredSelection getSelection() {
		if (selectionProvider != null) {
			// The provider must return a StructuredSelection; any other ISelection type throws
			// ClassCastException here.
			return (StructuredSelection) selectionProvider.getSelection();
		} else {
			return EMPTY_SELECTION;
		}
	}

}
