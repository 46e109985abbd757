package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.functions.MarkAsArchived;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionProvider;

public class MarkAsArchivedHandler extends EmailFunctionHandlerAdapter
{
	private final Logger log = Logger.getLogger(MarkAsArchivedHandler.class);
	/**
	 * Held as a field, so the last provider stays referenced between executions.
	 */
	private ISelectionProvider provider;
	

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			/**
			 * Get the provider from the view that is currently active and have focus
			 */
			E_View view=WorkbenchUtils.getCurrentView();
			// Depends on whichever view has focus; the mails marked come from that view, not from
			// a fixed one.
			provider=WorkbenchUtils.getSelectionProvider(view);
			
			/**
			 * Retrieve the Mails using this selection provider.
			 */
			List<DO_Mail> mails=this.getMailList(provider);

			/**
			 * All information is now acquired so we are ready to execute the
			 * function. Initialize the function and create a new instance
			 */
			this.initFunction();

			// Verify the function start requirements and execute it.
			if(function.isValidSelection(mails))
			{
				// getShell() returns the shell cached by an earlier call, or the active window's
				// shell on first use.
				function.execute(mails, this.getShell());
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
		function=new MarkAsArchived();
	}
}
