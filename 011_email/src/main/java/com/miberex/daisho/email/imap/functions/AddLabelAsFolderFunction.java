/*
 * Creates a folder node for a given tag under whatever the user selected. An account gives a
 * top-level IMAP folder, and a tag node gives a child folder, which is local if the parent is
 * local. execute calls isValid first, which caches the first selected element. execute then picks
 * local or IMAP mode, and createNewFolder builds, names, links and stores the node through the
 * folder handler.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class AddLabelAsFolderFunction extends AbstractIMAPFunction {
	private final DO_Tag label;
	/**
	 * Set by isValid and read by execute, so isValid must run before the branch below.
	 */
	private Object selectedObj;
	private DO_EmailAccount acc;

	public AddLabelAsFolderFunction(ISelectionProvider provider, DO_Tag label) {
		super(provider);
		this.label = label;
	}

	@Override
	public void execute() {
		if (!isValid()) {
			return;
		}

		// Any other first element passes isValid but creates nothing.
		if (selectedObj instanceof DO_EmailAccount) {
			acc = (DO_EmailAccount) selectedObj;
			createNewFolder(false, null);
		} else if (selectedObj instanceof DO_TagNode) {
			DO_TagNode pNode = (DO_TagNode) selectedObj;
			// Takes the account from the parent node only when acc has no value yet.
			if (acc == null) {
				acc = pNode.getEmailAccount();
			}
			if (pNode.isLocalFolder()) {
				createNewFolder(true, pNode);
			} else {
				createNewFolder(false, pNode);
			}

		}
	}

	private void createNewFolder(boolean isLocal, DO_TagNode pNode) {
		String name = label.getName();
		DO_TagNode node = proc.createIMAPTagNode(label, isLocal);

		node.setName(name);
		// Only IMAP folders get the account, visibility, subscription and local-modification
		// settings; a local node gets none of these.
		if (!isLocal) {
			node.setEmailAccount(acc);
			node.setIsImap(true);
			node.setHidden(false);
			node.setIsSubscribed(true);
			node.setModifiedLocally(true);
		}
		// The full name joins the parent path and the name with the account's separator, e.g.
		// "INBOX" + "/" + "Work" gives "INBOX/Work"; a local parent has no account and takes "/".
		if (pNode != null) {
			String fullName = pNode.getFullName();
			String separator = isLocal ? "/" : pNode.getEmailAccount().getSeparator();
			fullName = fullName + separator + name;

			node.setFullName(fullName);

			// The new node is linked as a child of its parent before it is stored.
			pNode.addSubTagNode(node);
		} else {
			node.setFullName(name);
		}
		// Stored in both branches, after the full name has been set.
		proc.storeIMAPTagNode(node);
	}

	@Override
	public boolean isValid() {
		ISelection selection = provider.getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		} else {
			// Casts without checking, so the provider must return a StructuredSelection.
			final StructuredSelection sel = (StructuredSelection) selection;
			selectedObj = sel.getFirstElement();
			return true;
		}
	}

}
