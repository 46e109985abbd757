/*
 * Base class for email actions that read mails from a selection provider fixed at construction.
 * getSelectedEmail takes the first selected mail and loads it again by primary key through
 * DH_Mail_Handler. getSelectedEmailList returns the whole selection when its first element is a
 * mail. getEmailAccount falls back to the current work environment's default account, and getShell
 * finds a shell once and caches it. Subclasses implement run(), and the workbench entry point
 * run(IAction) forwards to it.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_WorkEnvironment;
import com.miberex.daisho.email.NoEmailAccountException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * An abstract base class for the ißemail actions
 *  
 */
public abstract class AbstractEmailAction extends Action 
		implements 
			IWorkbenchWindowActionDelegate {

	/**
	 * One shared unmodifiable empty list is returned whenever the selection holds no mails, so
	 * callers always get a non-null list but must not add to it.
	 */
	private static final List<DO_Mail> EMPTY_LIST=Collections.unmodifiableList(new ArrayList<DO_Mail>());
	private final ISelectionProvider provider;
	/**
	 * Filled lazily by getShell and reused after that; getEmailAccount reads this field directly
	 * rather than through getShell.
	 */
	private Shell shell=null;
	
	public AbstractEmailAction(ISelectionProvider provider){
		this.provider = provider;
	}
	
	/**
	 * @return the selected email from the current selection
	 */
	protected DO_Mail getSelectedEmail() {
		// An empty selection gives null. Otherwise the first mail is loaded again by its primary
		// key, so the caller gets the stored object instead of the instance held by the view. A
		// database error is printed and also gives null.
		ISelection selection = provider.getSelection();
		if (selection.isEmpty())
			return null;
		try {
			DO_Mail ret = getSelectedEmail(selection);
			ret = (DO_Mail) DH_Mail_Handler.getInstance().getOne(
					ret.getPrimaryKey());
			return ret;
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @return the selected email from the given selection
	 */

	protected DO_Mail getSelectedEmail(ISelection iSelection) {
		// Only a StructuredSelection whose first element is a DO_Mail gives a result; any other
		// selection type, an empty selection or a non-mail first element gives null, and later
		// elements are ignored.
		if(iSelection instanceof StructuredSelection){
			StructuredSelection selection = (StructuredSelection)iSelection;
			if (selection.isEmpty())
				return null;
			Object object = selection.getFirstElement();
			if (object instanceof DO_Mail)
				return (DO_Mail) object;
		}
		return null;
	}

	protected DO_EmailAccount getEmailAccount(DO_Mail mail) throws NoEmailAccountException {
		// A mail without its own account uses the current work environment's default account, and
		// the user is told so in a dialog. If there is no default either, NoEmailAccountException
		// is thrown before any dialog opens.
		DO_EmailAccount account = mail.getEmailAccount();
		if (account == null) {
			DO_WorkEnvironment env = DH_WorkEnvironment_Handler.getInstance()
					.getCurrentWorkEnvironment();
			account = env.getDefaultEmailAccount();
			if (account == null)
				throw new NoEmailAccountException();

			MessageDialog
					.openInformation(shell, Messages
							.getString("AbstractEmailAction.1"), Messages
							.getString("AbstractEmailAction.2")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return account;
	}
	
	@SuppressWarnings("unchecked")
	protected List<DO_Mail> getSelectedEmailList(){
		
		ISelection iSelection = provider.getSelection();
		return getSelectedEmailList(iSelection);
	}
	
	protected List<DO_Mail> getSelectedEmailList(ISelection iSelection){
		// Only the first element is type-checked; once it is a DO_Mail, the whole selection is
		// returned as its list. Empty or non-structured selections give EMPTY_LIST.
		if(iSelection instanceof StructuredSelection){
			StructuredSelection selection = (StructuredSelection)iSelection;
			if (selection.isEmpty())
				return EMPTY_LIST;
			Object object = selection.getFirstElement();
			if (object instanceof DO_Mail)
				return selection.toList();
		}
		return EMPTY_LIST;
	}
	
	protected Shell getShell(){
		// A provider that is itself a JFace Window supplies its own shell; otherwise the active
		// workbench window's shell is used.
		if(shell==null){
			if(provider instanceof Window){
				Window window =(Window)provider;
				shell = window.getShell();
			}else{
				shell =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			}
		}
		return shell;
		
	}
	public ISelectionProvider getProvider() {
		return provider;
	}

	/**
	 * Override to implement the action
	 */
	public abstract void run();

	/**
	 * Do nothing
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * Invokes the run() method
	 */
	public void run(IAction action) {
		// Workbench delegate calls land here and run the subclass action; init, selectionChanged
		// and dispose do nothing.
		run();
	}

	/**
	 * Do nothing
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Do nothing
	 */
	public void dispose() {
	}

	

}
