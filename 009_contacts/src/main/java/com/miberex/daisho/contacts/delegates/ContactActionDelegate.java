package com.miberex.daisho.contacts.delegates;

import com.miberex.daisho.contacts.functions.IContactFunction;
import com.miberex.daisho.core.business.obj.DO_Contact;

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
 * Delegate for actions triggered on viewParts (e.g. Contact List View).
 * Requires a function to execute.
 */
public class ContactActionDelegate implements IViewActionDelegate, DisposeListener {

	// shared empty instances
	private static final StructuredSelection EMPTY_SELECTION = StructuredSelection.EMPTY;
	/**
	 * Shared and unmodifiable, so functions receiving an empty selection must not add to it.
	 */
	private static final List<DO_Contact> EMPTY_LIST = Collections.unmodifiableList(new LinkedList<DO_Contact>());

	/** the wrapped function to be executed */
	private final IContactFunction function;
	/**
	 * Both fields stay null until init and are reset to null when the view's shell is disposed.
	 */
	private ISelectionProvider provider;
	private Shell shell;

	/**
	 * Create new Delegate for the given function.
	 * @param function
	 */
	public ContactActionDelegate(IContactFunction function) {
		super();
		this.function = function;
	}

	@Override
	public void run(IAction action) {
		// no shell if the view has not been initialized or its shell was disposed
		if (shell != null) {
			// With no provider this is the shared empty selection, so the function is still asked
			// about an empty list.
			StructuredSelection selection = getSelection();
			List<DO_Contact> selectionList = getSelectionList(selection);

			// only perform execution, if we have a valid selection for the function
			if (function.isValidSelection(selectionList)) {
				function.execute(selectionList, shell);
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection eventSelection) {
		// The cast assumes the provider always supplies a StructuredSelection; any other kind
		// throws ClassCastException.
		StructuredSelection selection = (StructuredSelection) eventSelection;
		List<DO_Contact> selectionList = getSelectionList(selection);

		// The same validity check as in run, so the action is only enabled when run would execute.
		boolean enable = function.isValidSelection(selectionList);

		action.setEnabled(enable);
	}

	/**
	 * Get all selected DO_Contacts as a list based on a StructuredSelection. Returns a shared empty list if the selection is empty.
	 * @param selection
	 * @return all selected DO_Contact
	 */
	private List<DO_Contact> getSelectionList(StructuredSelection selection) {
		if (selection.isEmpty()) {
			return EMPTY_LIST;
		} else {
			// The cast is unchecked; any non-contact element in the selection fails only where the
			// function reads it.
			@SuppressWarnings("unchecked")
			List<DO_Contact> selectionList = selection.toList();
			return selectionList;
		}
	}

	/**
	 * Get the StructuredSelection of the selectionProvider. Returns an empty selection if no provider is attached.
	 * @return selection
	 */
	private StructuredSelection getSelection() {
		if (provider == null) {
			return EMPTY_SELECTION;
		} else {
			// Same cast assumption as in selectionChanged.
			return (StructuredSelection) provider.getSelection();
		}
	}

	/**
	 * Attach selectionProvider and shell based on the viewPart.
	 *
	 * BE AWARE, this method can be called multiple times on the same delegate.
	 */
	@Override
	public void init(IViewPart view) {
		// Each call replaces the cached provider and shell with those of the latest view.
		IWorkbenchPartSite site = view.getSite();
		this.provider = site.getSelectionProvider();
		this.shell = site.getShell();
		// with every init, we bind a new dispose listener
		shell.addDisposeListener(this);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// reset, as local caches
		provider = null;
		// Any later run does nothing until init is called again.
		shell = null;
	}

}
