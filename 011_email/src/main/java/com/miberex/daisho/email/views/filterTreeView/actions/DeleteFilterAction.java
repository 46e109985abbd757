/*
 * Collects the selected filter nodes plus every node below them into one list, asks for
 * confirmation and deletes the list in one handler call. Nothing happens when the selection holds
 * no filter node.
 */
package com.miberex.daisho.email.views.filterTreeView.actions;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes the selected filters with all their sub filters, after a confirmation. The emails and
 * labels stay.
 */
public class DeleteFilterAction extends Action
{
	private static final Logger log = Logger.getLogger(DeleteFilterAction.class);
	private static final DH_TagNode_Handler tagNodeHandler = DH_TagNode_Handler.getInstance();

	private final ISelectionProvider provider;

	public DeleteFilterAction(ISelectionProvider provider)
	{
		super(Messages.getString("DeleteFilterAction.0")); //$NON-NLS-1$
		this.provider = provider;
	}

	@Override
	public void run()
	{
		List<DO_TagNode> nodes = new ArrayList<DO_TagNode>();
		// The selection must be a StructuredSelection, otherwise the cast throws
		// ClassCastException; elements that are not filter nodes are skipped.
		for (Object object : ((StructuredSelection) provider.getSelection()).toArray())
		{
			if (object instanceof DO_TagNode)
			{
				addWithSubNodes((DO_TagNode) object, nodes);
			}
		}
		// An empty list returns before the question dialog opens, because the || stops evaluation.
		if (nodes.isEmpty() || !MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.getString("DeleteFilterAction.1"), Messages.getString("DeleteFilterAction.2"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return;
		}
		try
		{
			tagNodeHandler.deleteList(nodes, null);
		}
		catch (DaishoDB_Exception e)
		{
			// A database failure is only logged; the user sees no message.
			log.error(e.getMessage(), e);
		}
	}

	private void addWithSubNodes(DO_TagNode node, List<DO_TagNode> nodes)
	{
		// The contains check keeps each node once; for example, selecting A and its child B adds B
		// while walking A, then skips it at the top level.
		if (!nodes.contains(node))
		{
			nodes.add(node);
			for (DO_TagNode sub : node.getSubTagNodes())
			{
				addWithSubNodes(sub, nodes);
			}
		}
	}
}
