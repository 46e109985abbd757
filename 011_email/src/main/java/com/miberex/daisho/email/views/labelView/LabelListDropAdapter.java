package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;

import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drop adapter for drag and drop of emails to labels. Dropping emails on a
 * label assigns that label to all dropped emails.
 */
public class LabelListDropAdapter extends ViewerDropAdapter {

	protected LabelListDropAdapter(Viewer viewer) {
		super(viewer);
	}

	public boolean performDrop(Object data) {
		StructuredSelection selection = (StructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
		Object object = selection.getFirstElement();
		// Only the first element's type is checked; the whole selection is then treated as mails.
		if (object instanceof DO_Mail) {
			Object target = getCurrentTarget();
			if (target instanceof DO_Tag) {
				DO_Tag tag = (DO_Tag) target;
				//store changes of object and send notification only when all mails have been updated
				List<DO_Mail> emails = selection.toList();
				// Notifications are paused so listeners see one update after all mails are tagged
				// instead of one per mail.
				DH_TagMail_RelationshipHandler.getInstance().stopTypeListenerNotifications();
				try {
					for (DO_Mail email : emails) {
						email.setTag(tag, false);
					}
				} finally {
					DH_TagMail_RelationshipHandler.getInstance().startTypeListenerNotifications();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Any local selection transfer is accepted here; the check for mails dropped on a label
	 * happens in performDrop, which returns false otherwise.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return LocalSelectionTransfer.getTransfer().isSupportedType(transferType);
	}
}
