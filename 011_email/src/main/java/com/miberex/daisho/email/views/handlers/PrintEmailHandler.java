package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.PrintEmail;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PrintEmailHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(PrintEmailHandler.class);

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			// Get an active EmailDetail view and the current context's shell
			EmailDetailView detailView=this.getEmailDetailView();
			// Set from the detail view first, so the getShell() call below returns this shell
			// rather than the active window's.
			shell=detailView.getSite().getShell();
			// Mails come from the detail view's selection, so the printed mail is the one shown
			// there.
			List<DO_Mail> mails=this.getMailList(detailView.getSelectionProvider());
			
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
			// Failures are logged and swallowed; the command always returns null.
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new PrintEmail();
	}
	
	
}
