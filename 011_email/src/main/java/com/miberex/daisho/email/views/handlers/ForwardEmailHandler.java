package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.ForwardEmail;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ForwardEmailHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(ForwardEmailHandler.class);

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
			// Assigned before getShell() is ever consulted, so the detail view's shell replaces
			// any cached one.
			shell=detailView.getSite().getShell();
			// Read from the detail view rather than the active view, so the forwarded mails are
			// those shown in detail.
			List<DO_Mail> mails=this.getMailList(detailView.getSelectionProvider());
			
			// Initialize the function and create a new instance
			this.initFunction();
			
			// Verify the function start requirements and execute it.
			if(function.isValidSelection(mails))
			{
				function.execute(mails, shell);
			}
		}
		catch (Exception ex)
		{
			// Failures such as a missing view or a non-structured selection are only logged; the
			// user gets no message.
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new ForwardEmail();
	}
	
	
}
