/*
 * Reuses the filter-view provider that combines a tree, an archive and an email-type selection,
 * changing only the object built from the three values.
 */
package com.miberex.daisho.email.views.folderTreeView;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.email.imap.treeView.FolderViewSelection;
import com.miberex.daisho.email.views.filterTreeView.FilterViewSelectionProvider;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Merges the folder tree, archive and email-type selections into one FolderViewSelection.
 */
public class FolderViewSelectionProvider extends FilterViewSelectionProvider
{
	public FolderViewSelectionProvider(TreeViewer folderProvider,
									   ISelectionProvider archiveProvider,
									   ISelectionProvider emailTypeProvider)
	{
		super(folderProvider, archiveProvider, emailTypeProvider);
	}


	@Override
	protected Object createSelection(E_EmailArchiveFilter archiveFilter,
									 E_PredefinedTag tagComboSelection,
									 DO_TagNode tagNode)
	{
		// Passes the archive filter, the email-type choice and the tree node through unchanged;
		// only the result type differs.
		return new FolderViewSelection(archiveFilter, tagComboSelection, tagNode);
	}
}
