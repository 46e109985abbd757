/*
 * Base for the IMAP folder functions. Subclasses share the folder handler singleton and its tag
 * and tag-node handlers as static fields, and they read the current selection from the provider.
 * stopListeners and startListeners pause tag and node type-listener notifications and then restart
 * them with a bulk-update notice.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.email.imap.IMAPFolderHandler;

import org.eclipse.jface.viewers.ISelectionProvider;

public abstract class AbstractIMAPFunction implements IIMAPFunction {
	protected static final IMAPFolderHandler proc = IMAPFolderHandler
			.getInstance();
	protected static final DH_Tag_Handler tagHandler = proc.getTagHandler();
	protected static final DH_TagNode_Handler nodeHandler = proc
			.getNodeHandler();
	protected final ISelectionProvider provider;

	public AbstractIMAPFunction(ISelectionProvider provider) {
		this.provider = provider;

	}

	/**
	 * Result is true only when both stops return true.
	 */
	protected boolean stopListeners() {
		boolean b1 = tagHandler.stopTypeListenerNotifications();
		// node listeners are only stopped when the tag listeners were stopped
		boolean b2 = b1 && nodeHandler.stopTypeListenerNotifications();

		if (b1 && b2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Restarts both handlers, tags first, whatever stopListeners returned.
	 */
	protected void startListeners() {
		tagHandler.startTypeListener_andNotifyForBulkUpdate(null);
		nodeHandler.startTypeListener_andNotifyForBulkUpdate(null);
	}
}
