package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.email.views.functions.DeleteHistoryFunction;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DeleteHistoryHandler extends EmailFunctionHandlerAdapter
{
	

	/**
	 * the command has been executed, so run the function without a selection or shell.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		
		// Initialize the function and create a new instance
		this.initFunction();
		
		// Unlike most handlers, nothing is validated or caught here; the function receives a null
		// list and a null shell.
		function.execute(null,null);

		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new DeleteHistoryFunction();
	}
	
	
}
