/*
 * Merges two or more selected tags into the first one, after the user confirms in a dialog. For
 * each later tag, every mail matched by that tag's filter gets a new tag-mail relationship
 * pointing at the first tag, and the later tag is then deleted. Listener notifications of the
 * mail, tag and relationship handlers are paused for the whole loop and resumed together at the
 * end. isValid must run before the loop because it fills selList, which run then iterates.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_TagMail_RelationshipType;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class MergeLabelsAction extends Action {

	private static final Logger log = Logger.getLogger(MergeLabelsAction.class);
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private static final DO_Mail_Type mailType = DO_Mail_Type.getInstance();
	private static final DO_TagMail_RelationshipType tagMalRelType = DO_TagMail_RelationshipType.getInstance();
	private static final DH_TagMail_RelationshipHandler relHandler = DH_TagMail_RelationshipHandler.getInstance();
	private final ISelectionProvider provider;
	private final Shell shell;
	/**
	 * Filled by isValid from the current selection. It stays null until the first validation that
	 * has at least two items.
	 */
	private List<?> selList = null;

	public MergeLabelsAction(ISelectionProvider provider, Shell shell) {
		this.provider = provider;
		this.shell = shell;
	}

	@Override
	public void run() {
		if(!isValid()) return;
		boolean retValue = MessageDialog.openConfirm(this.shell, Messages.getString("MergeLabelsAction.0"), Messages.getString("MergeLabelsAction.1")); //$NON-NLS-1$
		if(!retValue) return;
		
		mailHandler.stopTypeListenerNotifications();
		tagHandler.stopTypeListenerNotifications();
		relHandler.stopTypeListenerNotifications();
		// The first tag in selection order is the seed that survives; e.g. selecting A, B, C moves
		// the mails of B and C onto A and deletes B and C.
		DO_Tag seed = null;
		for(Object sel : this.selList){
			DO_Tag tag = (DO_Tag)sel;
			if(seed == null){
				seed = tag;
			} else {
				try {
					// Mails are found through the tag's filter expression. A failure here or in
					// any store skips this tag's deletion and is logged, and the loop continues
					// with the next tag.
					List<DO_DaishoObject> objLists = mailHandler.getAll(mailType, tag.getFilterExprForFilter());

					for (DO_DaishoObject obj : objLists) {
						DO_Mail mail = (DO_Mail) obj;
						DO_TagMail_Relationship rel = tagMalRelType.createNewObj();
						rel.setTag(seed);
						rel.setEmail(mail);
						relHandler.store(rel, null);
					}
						//delete the merged tag
						tagHandler.delete(tag, null);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}			
		}
		mailHandler.startTypeListener_andNotifyForBulkUpdate(null);
		tagHandler.startTypeListener_andNotifyForBulkUpdate(null);
		relHandler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	private boolean isValid() {
		// Selected items must be more than one
		StructuredSelection selection = (StructuredSelection) this.provider
				.getSelection();
		// Fewer than two items leaves nothing to merge, and selList keeps its previous value.
		if (selection.size() < 2)
			return false;
		selList = selection.toList();
		for(Object obj : this.selList){
			if(!(obj instanceof DO_Tag)){
				return false;
			}
		}
		return true;
	}
}
