package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.ReplyToAll;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ReplyToAllHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(ReplyToAllHandler.class);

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
			// Set directly from the site, so a view without a site fails with an exception rather
			// than a null shell.
			shell=detailView.getSite().getShell();
			List<DO_Mail> mails=this.getMailList(detailView.getSelectionProvider());
			
			// Initialize the function and create a new instance
			this.initFunction();
			
			// Verify the function start requirements and execute it.
			if(function.isValidSelection(mails)&&shell!=null)
			{
				function.execute(mails, shell);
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
		function=new ReplyToAll();
	}
	
	
}
