/*
 * Shows workbench help for one fixed context ID when run. It works as a JFace menu or toolbar
 * action and as a view action delegate. Its label and icon are shared defaults; only the tool tip
 * and the context ID come from the HelpContext.
 */
package com.miberex.daisho.gui_core.help;

import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class HelpAction extends Action implements IViewActionDelegate
{
	public static final String DEFAULT_NAME = Messages.getString("HelpAction.0"); //$NON-NLS-1$
	public static final String DEFAULT_TOOL_TIP = Messages.getString("HelpAction.1"); //$NON-NLS-1$
	/**
	 * Loaded once, at class initialization, from the plugin's "images/help.png" and shared by
	 * every instance.
	 */
	public static final ImageDescriptor descriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(),
			"images/help.png"); //$NON-NLS-1$

	private final String helpContextId;

	/**
	 * The context's own name is ignored, so the label is always DEFAULT_NAME.
	 */
	public HelpAction(HelpContext context)
	{
		this(DEFAULT_NAME, context.getToolTip(),  context.getContextId());
	}

	private HelpAction(String name, String toolTip, String helpContextId)
	{
		setText(name);
		setToolTipText(toolTip);
		setImageDescriptor(descriptor);

		this.helpContextId = helpContextId;
	}

	public void run()
	{
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContextId);
	}

	@Override
	public void run(IAction action)
	{
		run();
	}

	/**
	 * Neither selection nor view changes the topic, so these callbacks do nothing.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	@Override
	public void init(IViewPart view)
	{
	}
}
