package com.miberex.daisho.email.views.functions.adapters;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.functions.IEmailFunction;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Base for command handlers that run an IEmailFunction; subclasses create the function in
 * initFunction and gather the mails and shell it needs.
 */
public abstract class EmailFunctionHandlerAdapter extends AbstractHandler
{
	/**
	 * Shared by every execute call on this handler instance; once set, getShell() keeps returning
	 * it.
	 */
	protected Shell shell;

	// Most of the handlers which are derived from this are dependent on the email detail view selection, however they may be dependent on more classes as well.
	protected EmailDetailView detailView;
	protected EmailListView listView; 
	
	/**
	 * Null until initFunction has run, so subclasses must call initFunction before using it.
	 */
	protected IEmailFunction function;
	

	/**
	 * Acquire a reference to the View Part that holds the information required by Function, so in order to retrieve it, it will
	 * show the Mail Detail View if not already active.
	 * 
	 * @throws WorkbenchException
	 */
	protected EmailDetailView getEmailDetailView() throws WorkbenchException
	{
		// Opens the detail view in the email perspective if needed, so calling this can change
		// what the user sees.
		IViewPart part = WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_DETAIL);

		if (part instanceof EmailDetailView)
			detailView = (EmailDetailView) part;
		
		// A previously cached view is kept if this lookup returns something else, so a non-null
		// result may be an older part.
		if(detailView==null)
			throw new WorkbenchException("Contact Detail View does not exist now");

		return detailView;
	}

	/**
	 * Acquire a reference to the View Part that holds the information required by Function, so in order to retrieve it, it will
	 * show the Mail List View if not already active.
	 * 
	 * @throws WorkbenchException
	 */
	protected EmailListView getEmailListView() throws WorkbenchException
	{
		// Opens the list view in the email perspective if needed, as a side effect of fetching it.
		IViewPart part = WorkbenchUtils.showView(E_Perspective.EMAIL, E_View.EMAIL_LIST);
		
		if(part instanceof EmailListView)
			listView = (EmailListView) part;

		// As with the detail view, a previously cached list view is reused when the lookup does
		// not return one.
		if(listView==null)
			throw new WorkbenchException("Contact Detail View does not exist now");
		
		return listView;
	}
	
	/**
	 * Retrieve the shell from the provided part. This could be from either a detail view or a mail
	 * list view.
	 * 
	 * @param part
	 * 
	 * @return null if cannot get from the part,otherwise it will return the shell.
	 */
	protected Shell getShell(IViewPart part)
	{
		if(null==part)
			return null;
		
		return part.getSite().getShell();
	}
	
	/**
	 * Get a List<DO_Mail> relating to the current selection.
	 */
	protected List<DO_Mail> getMailList(ISelectionProvider provider) throws NullPointerException
	{
		// Fails fast with a message instead of an anonymous NullPointerException from
		// getSelection.
		if(null==provider)
			throw new NullPointerException("No Selection Provider is provided");
		
		// Throws ClassCastException if the selection is not structured; the element cast to
		// DO_Mail is unchecked.
		StructuredSelection selection = (StructuredSelection) provider.getSelection();
		@SuppressWarnings("unchecked")
		List<DO_Mail> mails = selection.toList();
		return mails;
	}
	
	/**
	 * All producers must initialize the command pattern. The concrete instance of the Command will be
	 * either a singleton or a new instance created for each request. After creating a function, it can be invoked by
	 * using 'this.function'; 
	 */
	protected abstract void initFunction();
	
	/**
	 * Get the most current shell at the time the run method is invoked.
	 */
	protected Shell getShell()
	{
		// Resolved once per handler instance and then reused; a value already assigned by a
		// subclass wins over the active window.
		if (shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return shell;
	}
}
