package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailListView.EmailListView;
import com.miberex.daisho.email.views.functions.OpenEmail;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenEmailInNewWindowHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(OpenEmailInNewWindowHandler.class);

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			// Get an active EmailList view and the current context's shell
			EmailListView listView=this.getEmailListView();
			// Set from the list view first, so the getShell() call below returns this shell rather
			// than the active window's.
			shell=listView.getSite().getShell();
			// Mails come from the list view's selection, so the command works even when the detail
			// view has focus.
			List<DO_Mail> mails=this.getMailList(listView.getSelectionProvider());
			
			// Initialize the function and create a new instance
			this.initFunction();
			
			// Verify the function start requirements and execute it.
			if(function.isValidSelection(mails))
			{
				function.execute(mails, this.getShell());
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a view that cannot be shown, is logged and swallowed.
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new  OpenEmail();
	}
	
}
