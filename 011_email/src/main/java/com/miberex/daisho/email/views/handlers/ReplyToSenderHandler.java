package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.ReplyTo;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ReplyToSenderHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(ReplyToSenderHandler.class);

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
			// Null-tolerant lookup; a null shell makes the check below skip the reply.
			shell=this.getShell(detailView);
			
			// Initialize the function and create a new instance
			this.initFunction();
			
			// Read after initFunction, but the order does not matter since the function does not
			// read the selection itself.
			List<DO_Mail> mails=this.getMailList(detailView.getSelectionProvider());

			// Verify the function start requirements and execute it.
			if(function.isValidSelection(mails)&&shell!=null)
			{
				function.execute(mails, shell);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new ReplyTo();
	}	
}
