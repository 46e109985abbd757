/*
 * Creates the folder tree and the archive toolbar action, and registers a selection provider that
 * joins tree, archive and email-type choices under Id.EMAIL_FOLDER. It also listens to the label
 * and filter selections so it can empty its own. dispose must undo every registration made in
 * createPartControl before the tree is released.
 */
package com.miberex.daisho.email.views.folderTreeView;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.actions.ArchiveSelectorAction;
import com.miberex.daisho.email.imap.treeView.FolderTreeComposite;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * View holding the local and IMAP folder tree (E_View.EMAIL_FOLDER); it combines folder, archive
 * and email-type choices into one EMAIL_FOLDER selection for other views.
 */
public class FolderTreeView extends HelpfulViewPart
{
	private final static SelectionService selectionService = SelectionService.getInstance();

	/**
	 * The same instance is handed to the toolbar and to the selection provider.
	 */
	private final ArchiveSelectorAction archiveSelectorAction = new ArchiveSelectorAction();
	private final ClearListener clearListener = new ClearListener();

	private FolderViewSelectionProvider selectionProvider;
	private FolderTreeComposite folderTree;

	@Override
	public void createPartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());
		this.folderTree = new FolderTreeComposite(parent, SWT.NONE);

		getViewSite().getActionBars().getToolBarManager().add(this.archiveSelectorAction);

		// Selecting a label or a filter clears the folder selection, so only one of them drives
		// the message list.
		selectionService.addSelectionChangedListener(Id.EMAIL_LABEL, this.clearListener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FILTER, this.clearListener);

		// The provider is built only after the tree exists, since it reads the tree viewer and the
		// tree's email-type provider.
		selectionProvider = new FolderViewSelectionProvider(this.folderTree.getTreeViewer(),
															this.archiveSelectorAction,
															this.folderTree.getEmailTypeSelectionProvider());
		selectionService.addSelectionProvider(Id.EMAIL_FOLDER, selectionProvider);
	}

	@Override
	public void dispose()
	{
		// The registrations are removed here so the shared static service keeps no listener or
		// provider of a disposed view.
		selectionService.removeSelectionChangedListener(Id.EMAIL_LABEL, this.clearListener);
		selectionService.removeSelectionChangedListener(Id.EMAIL_FILTER, this.clearListener);
		selectionService.removeSelectionProvider(Id.EMAIL_FOLDER, selectionProvider);

		this.folderTree.dispose();
		this.folderTree = null;

		// The parent's dispose runs last, after the view's own resources are released.
		super.dispose();
	}

	@Override
	protected HelpContext getHelpContext()
	{
		return HelpContext.EMAIL_LABELS;
	}

	private class ClearListener implements ISelectionChangedListener
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			// Any label or filter selection change, whatever its content, empties this view's
			// folder selection.
			selectionProvider.setSelection(StructuredSelection.EMPTY);
		}
	}
}
