package com.miberex.daisho.email.views.functions.adapters;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.functions.IEmailFunction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This is an Adapter Pattern that provides the compatibility between the IEmailFunction and an Action, used when
 * creating a new Action which will execute an IEmailFunction subclass.
 * @link IEmailFunction
 */
public abstract class EmailActionFunctionAdapter extends Action
{
	/**
	 * Fixed at construction; run() calls isValidSelection on it without a null check, so it must
	 * not be null.
	 */
	private final IEmailFunction function;
	private final ISelectionProvider selectionProvider;
	
	// Remember the calling shell may be needed by the function
	private Shell shell;
	
	/**
	 * selectionProvider may be null, in which case run() hands the function a null list; shell may
	 * be null and is then looked up lazily.
	 */
	public EmailActionFunctionAdapter(IEmailFunction function, ISelectionProvider selectionProvider, Shell shell)
	{
		super();
		this.function = function;
		this.selectionProvider = selectionProvider;
		this.shell = shell;
	}

	/**
	 * Executes the function on the current selection, without going through a handler.
	 */
	@Override
	public void run()
	{
		List<DO_Mail> mails=null;
		if(selectionProvider!=null)
			mails= getMailList(selectionProvider);
		
		// The function decides whether a null or empty selection is acceptable; execute runs only
		// when it agrees.
		if(function.isValidSelection(mails))
		{
			function.execute(mails,getShell());
		}
	}

	/**
	 * Get a List<DO_Mail> relating to the current selection.
	 */
	private List<DO_Mail> getMailList(ISelectionProvider provider)
	{
		// Throws ClassCastException if the provider returns a selection that is not a
		// StructuredSelection.
		StructuredSelection selection = (StructuredSelection) provider.getSelection();
		// The cast is unchecked, so a non-DO_Mail element only fails later, when the function
		// reads it as a DO_Mail.
		@SuppressWarnings("unchecked")
		List<DO_Mail> mails = selection.toList();
		return mails;
	}
	
	/**
	 * Get the most current shell at the time the run method is invoked.
	 */
	private Shell getShell()
	{
		// Looked up once and then kept, so later runs reuse the first shell even if another window
		// has become active.
		if (shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return shell;
	}
}
