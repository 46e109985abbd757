package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Sub menu listing the labels of the selected mails; choosing one removes it from all of them.
 */
public class RemoveLabelManager extends MenuManager implements IMenuListener {

	private static final Logger log = Logger.getLogger(RemoveLabelManager.class);
	private static final DH_TagMail_RelationshipHandler relationHandler = DH_TagMail_RelationshipHandler
			.getInstance();
	private final ISelectionProvider provider;

	public RemoveLabelManager(ISelectionProvider provider) {
		super(Messages.getString("RemoveLabelManager.0")); //$NON-NLS-1$
		this.provider = provider;
		addMenuListener(this);
		createActions();
	}

	/**
	 * Rebuilt on every opening so the list follows the current selection.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		removeAll();
		createActions();
	}

	/**
	 * one action per label found on the selected mails
	 */
	private void createActions() {
		List<DO_Tag> tags = new ArrayList<DO_Tag>();
		ISelection selection = provider.getSelection();
		if (!selection.isEmpty()) {
			for (Object object : ((StructuredSelection) selection).toArray()) {
				if (object instanceof DO_Mail) {
					for (I_Tag tag : ((DO_Mail) object).getAllTags()) {
						// Only DO_Tag labels are listed, each once even when several mails carry
						// it, in the order they are first found.
						if (tag instanceof DO_Tag && !tags.contains(tag)) {
							tags.add((DO_Tag) tag);
						}
					}
				}
			}
		}
		if (tags.isEmpty()) {
			// same blank placeholder as AddLabelManager, so the menu is not empty
			add(new Action() {/* empty */
			});
			return;
		}
		for (DO_Tag tag : tags) {
			add(new RemoveTagAction(tag));
		}
	}

	/**
	 * Inner class to remove a tag from mails
	 */
	private class RemoveTagAction extends AbstractNameAction {

		private final DO_Tag tag;

		public RemoveTagAction(DO_Tag tag) {
			super(tag);
			this.tag = tag;
		}

		/**
		 * deletes the tag relations of the selected mails, one bulk notification at the end
		 */
		@Override
		public void run() {
			ISelection selection = provider.getSelection();
			if (selection.isEmpty())
				return;
			// Deletions run with notifications paused; one bulk notification follows, even when
			// some deletions failed.
			relationHandler.stopTypeListenerNotifications();
			for (Object object : ((StructuredSelection) selection).toArray()) {
				if (object instanceof DO_Mail) {
					DO_Mail email = (DO_Mail) object;
					for (Pair<DO_Relationship, DO_DaishoObject> pair : email.getAllTagRelations()) {
						// Matches on the related object (E2) but deletes the relation (E1); the
						// label itself stays in place.
						if (tag.equals(pair.getE2())) {
							try {
								relationHandler.delete(pair.getE1(), null);
							} catch (DaishoDB_Exception e) {
								log.error(e.getMessage(), e);
							}
						}
					}
				}
			}
			relationHandler.startTypeListener_andNotifyForBulkUpdate(null);
		}
	}
}
