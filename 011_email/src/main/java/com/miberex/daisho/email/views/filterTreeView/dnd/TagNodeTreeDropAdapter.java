package com.miberex.daisho.email.views.filterTreeView.dnd;

import com.miberex.daisho.email.views.filterTreeView.TagNodeTreeComposite;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drop target of the filter tree: filter nodes and emails dropped on a node are handed to the
 * tree composite.
 */
public class TagNodeTreeDropAdapter extends ViewerDropAdapter
{
	private final TagNodeTreeComposite composite;

	public TagNodeTreeDropAdapter(TreeViewer viewer, TagNodeTreeComposite composite)
	{
		super(viewer);
		this.composite = composite;
	}

	@Override
	public boolean performDrop(Object data)
	{
		// The composite receives the drop location, the node under the cursor and the dragged
		// data, and decides the outcome.
		return composite.performDrag(getCurrentLocation(), getCurrentTarget(), data);
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType)
	{
		// Accepts any local-selection transfer, whatever the target or operation. The dragged
		// content is handled only at drop time.
		return LocalSelectionTransfer.getTransfer().isSupportedType(transferType);
	}
}
