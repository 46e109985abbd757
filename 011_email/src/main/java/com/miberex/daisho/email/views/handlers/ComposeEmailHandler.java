package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.ComposeEmailFunction;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ComposeEmailHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(ComposeEmailHandler.class);

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			// Get an active email detail view and the current context's shell
			EmailDetailView detailView=this.getEmailDetailView();
			// Null if the view cannot supply one; the check below then skips execution instead of
			// passing a null shell.
			shell=this.getShell(detailView);
			
			// Initialize the function and create a new instance
			this.initFunction();
			
			// Verify the function start requirements and execute it.
			if(function.isValidSelection(null)&&null!=shell)
			{
				function.execute(null, shell);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a missing detail view, is logged and swallowed, so the
			// command always returns normally.
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new ComposeEmailFunction();
	}
}
