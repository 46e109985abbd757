/*
 * Context menu for the folder tree that rebuilds its entries each time it opens, based on the
 * first selected element. All actions and the label submenu are created once in the constructor
 * and reused at every opening. An account node gets new folder, subscription editing and the label
 * submenu. A String node gets new, rename and delete. A folder node gets those three plus mark as
 * read, and a non-local folder also gets subscription editing and the label submenu.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.actions.DeleteFolderAction;
import com.miberex.daisho.email.imap.actions.EditSubscriptionAction;
import com.miberex.daisho.email.imap.actions.MarkFolderAsReadAction;
import com.miberex.daisho.email.imap.actions.NewFolderAction;
import com.miberex.daisho.email.imap.actions.RenameAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class FolderMenuManager extends MenuManager implements IMenuListener {

	private Action newFolderAction;
	private Action renameAction;
	private Action deleteFolderAction;
	private Action editSubscription;
	private Action markFolderReadAction;
	
	
	private IContributionItem addLabelAsFolderMenuManager;
	
	private final ISelectionProvider provider;

	
	public FolderMenuManager(ISelectionProvider provider, Shell shell) {
		this.provider = provider;
		
		newFolderAction = new NewFolderAction(provider, shell);
		renameAction = new RenameAction(provider, shell);
		deleteFolderAction = new DeleteFolderAction(provider, shell);
		editSubscription = new EditSubscriptionAction(provider, shell);
		markFolderReadAction =  new MarkFolderAsReadAction(provider, shell);
		// Built once here, so its list of labels is the one loaded at this moment.
		addLabelAsFolderMenuManager = new AddLabelAsFolderMenuManager(provider);

		
		// The menu listens to itself because its entries are added only in menuAboutToShow;
		// without this it would open empty.
		this.addMenuListener(this);
	}
	
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		
		// Clears the entries from the previous opening so they do not pile up.
		removeAll();
		
		StructuredSelection selection = (StructuredSelection) provider.getSelection();
		// Only the first selected element decides the entries; any other type, or an empty
		// selection, leaves the menu empty.
		Object obj = selection.getFirstElement();
		

		// add menu
		
		if(obj instanceof DO_EmailAccount) {
			add(newFolderAction);
			add(editSubscription);
			add(addLabelAsFolderMenuManager);
		} else if(obj instanceof String) {
			add(newFolderAction);
			add(renameAction);
			add(deleteFolderAction);
		} else if(obj instanceof DO_TagNode) {
			DO_TagNode node = (DO_TagNode) obj;
			if(node.isLocalFolder()) {
				add(newFolderAction);
				add(renameAction);
				add(deleteFolderAction);
				add(markFolderReadAction);
			} else {
				add(newFolderAction);
				add(renameAction);
				add(deleteFolderAction);
				add(editSubscription);
				add(markFolderReadAction);
				add(addLabelAsFolderMenuManager);
			}
			
		}
		
	}
}
