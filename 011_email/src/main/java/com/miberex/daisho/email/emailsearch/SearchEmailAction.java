/*
 * Opens the email search dialog, seeded with the predefined tag currently selected, or
 * ALL_RECEIVED when none is. The same run() path serves as a JFace action, as a view or
 * workbench-window action delegate and as a command handler, so every entry point behaves alike.
 * The delegate and handler lifecycle callbacks keep no state and do nothing.
 */
package com.miberex.daisho.email.emailsearch;

import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.email.util.SelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SearchEmailAction extends Action implements IViewActionDelegate, IWorkbenchWindowActionDelegate, IHandler 
{

	/**
	 * The label comes from the message bundle, and the icon is images/search.png inside the
	 * com.miberex.daisho.email plug-in.
	 */
	public SearchEmailAction()
	{
		setText(Messages.getString("SearchEmailAction.0")); //$NON-NLS-1$
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.miberex.daisho.email", "images/search.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void run()
	{
		//Get the predefined tag if any selected
		E_PredefinedTag tag=getCurrentTag();

		//Open the search dialog
		EmailSearchDialog dialog=new EmailSearchDialog(tag);
		dialog.open();
	}
	
	
	/**
	 * Falls back to ALL_RECEIVED when SelectionUtil reports no selected predefined label, so the
	 * dialog never gets a null tag from here.
	 */
	private E_PredefinedTag getCurrentTag()
	{
		E_PredefinedTag tag=SelectionUtil.getSelectedPredefinedLabel();
		
		if(null==tag)
		{
			tag=E_PredefinedTag.ALL_RECEIVED;
		}
		
		return tag;
	}
	
	
	
	/***************************************************************************
	 * ACTION METHODS
	 **************************************************************************/

	
	@Override
	public void run(IAction action)
	{
		// The delegating IAction is ignored, and selectionChanged tracks nothing, so the tag is
		// read fresh from SelectionUtil on each run.
		run();
	}


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// The command result is always null, so nothing is reported back to the command framework.
		run();
		return null;
	}


	/***************************************************************************
	 * LISTENER METHODS
	 **************************************************************************/
	
	@Override
	public void dispose()
	{
	}


	@Override
	public void init(IWorkbenchWindow window)
	{
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) { }


	@Override
	public void init(IViewPart view)
	{
		
	}


	@Override
	public void addHandlerListener(IHandlerListener handlerListener) { }


	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) { }

}
