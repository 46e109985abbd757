package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.email.views.functions.CreateHistoryFunction;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CreateHistoryHandler extends EmailFunctionHandlerAdapter
{

	/**
	 * the command has been executed, so run the function without a selection or shell.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Initialize the function and create a new instance
		this.initFunction();
		
		// Called without isValidSelection or a try block, so any exception from the function
		// propagates to the command framework.
		function.execute(null,null);
		
		return null;
	}

	@Override
	protected void initFunction()
	{
		function=new CreateHistoryFunction();
	}
}
