/*
 * Sets or clears the subscribed flag on the first selected tag node, when that node is an IMAP
 * folder, according to the IMAPSubscription given at construction, then stores it. Only node
 * type-listener notifications are paused around the change. Any exception is logged and not
 * rethrown.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_TagNode;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class ChangeSubscription extends AbstractIMAPFunction {
	public enum IMAPSubscription {
		SUBSCRIBE, UNSUBSCRIBE
	}

	private static final Logger log = Logger
			.getLogger(ChangeSubscription.class);
	private final IMAPSubscription type;

	/**
	 * Protected, so instances come from subclasses or from this package.
	 */
	protected ChangeSubscription(ISelectionProvider provider,
			IMAPSubscription type) {
		super(provider);

		this.type = type;
	}

	@Override
	public void execute() {
		try {

			nodeHandler.stopTypeListenerNotifications();

			if (isValid()) {
				StructuredSelection selection = (StructuredSelection) provider
						.getSelection();

				Object obj = selection.getFirstElement();

				if (obj instanceof DO_TagNode) {
					DO_TagNode node = (DO_TagNode) obj;

					if (node.isImap()) {
						if (type == IMAPSubscription.SUBSCRIBE) {
							node.setIsSubscribed(true);
						} else if (type == IMAPSubscription.UNSUBSCRIBE) {
							node.setIsSubscribed(false);
						}
						proc.storeIMAPTagNode(node);
					}
				}
			}

			// Reached on every normal path, including an empty selection or a non-IMAP node, so
			// the stop at the top is matched.
			nodeHandler.startTypeListener_andNotifyForBulkUpdate(null);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean isValid() {
		if (provider.getSelection() == null || provider.getSelection().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

}
