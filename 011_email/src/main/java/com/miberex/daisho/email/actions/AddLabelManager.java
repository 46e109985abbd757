/*
 * Builds a menu of check-box actions, one for each tag, that attach that tag to the selected
 * mails. Tags are loaded in ascending order of the tag type's DESC orderable. Tags that are not
 * hidden go straight into the menu, and hidden tags go into a submenu that shows only when at
 * least one exists. The menu listens to itself and is rebuilt before each showing, so its check
 * marks follow the current selection. Each ApplyTagAction pauses the relationship handler's
 * notifications, stores one tag–mail relationship for each selected mail that lacks the tag, and
 * then resumes with a single bulk notification.
 */
package com.miberex.daisho.email.actions;

import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_TagMail_RelationshipType;
import com.miberex.daisho.core.business.obj.DO_Tag_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class AddLabelManager extends MenuManager implements IMenuListener {

	private static final Logger log = Logger.getLogger(AddLabelManager.class);
	private static final DH_TagMail_RelationshipHandler relationHandler = DH_TagMail_RelationshipHandler
			.getInstance();
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler
			.getInstance();
	private static final DO_Tag_Type tagType = DO_Tag_Type.getInstance();
	private final ISelectionProvider provider;

	/**
	 * The no-argument constructor uses the provider registered in SelectionService under
	 * Id.EMAIL_MESSAGE.
	 */
	public AddLabelManager() {
		this(SelectionService.getInstance().getSelectionProvider(
				Id.EMAIL_MESSAGE));
	}

	public AddLabelManager(ISelectionProvider provider) {
		super(Messages.getString("LabelMenuManager.1")); //$NON-NLS-1$
		this.provider = provider;
		// With itself as menu listener, menuAboutToShow rebuilds the items before every showing;
		// the direct createActions call gives the menu content before its first showing.
		addMenuListener(this);
		createActions();
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Old items are removed first; without this, every opening would append a second copy of
		// all tag entries.
		removeAll();
		createActions();
	}

	/**
	 * creates the sub-actions
	 */
	private void createActions() {

		try {
			ISelection selection = provider.getSelection();
			// With nothing selected, the menu gets only one empty Action and no tags.
			if (selection.isEmpty()) {
				Action action = new Action() {/* empty */
				};

				add(action);
				return;
			}
			StructuredSelection sel = (StructuredSelection) selection;
			DO_Mail email = null;
			// Check marks are set only when exactly one mail is selected; with two or more, email
			// stays null and every box is unchecked.
			if (sel.size() == 1) {
				email = (DO_Mail) sel.getFirstElement();
			}
			ConcreteOrder order = new ConcreteOrder();
			order
					.add(DO_Tag_Type.getInstance().getOrderable(
							DO_Tag_Type.E_TagOrderables.DESC.def),
							E_OrderModifier.ASC);
			List<DO_DaishoObject> objects = tagHandler 
					.getAll(tagType, null, order);
			// First pass: visible tags become top-level entries, checked when the single selected
			// mail already has that tag.
			for (DO_DaishoObject object : objects) {
				boolean checked = false;
				DO_Tag tag = (DO_Tag) object;
				if (email != null && email.hasTag(tag))
					checked = true;
				if (!tag.isHidden()) {
					Action action = new ApplyTagAction(tag, provider, checked);
					add(action);
				}
			}
			// hidden tags go into a submenu, shown only if there are any
			MenuManager menu = new MenuManager(Messages
					.getString("AddLabelManager.0")); //$NON-NLS-1$
			// The submenu is always added but stays invisible until the second pass meets the
			// first hidden tag.
			menu.setVisible(false);
			add(menu);
			for (DO_DaishoObject object : objects) {
				boolean checked = false;
				DO_Tag tag = (DO_Tag) object;
				if (email != null && email.hasTag(tag))
					checked = true;
				if (tag.isHidden()) {
					menu.setVisible(true);
					Action action = new ApplyTagAction(tag, provider, checked);
					menu.add(action);
				}
			} 
			
		} catch (DaishoDB_Exception e) {
			// On a database error the menu keeps whatever entries were added before the failure.
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	

	/**
	 * Inner class to apply a tag on mails
	 */
	private class ApplyTagAction extends AbstractNameAction {

		private final DO_Tag tag;
		private final ISelectionProvider provider;

		public ApplyTagAction(DO_Tag tag, ISelectionProvider provider,
				boolean checked) {
			// AS_CHECK_BOX gives the entry a check mark; AbstractNameAction builds the label from
			// the tag name with each & doubled, so the menu shows it literally.
			super(tag, AS_CHECK_BOX);
			this.tag = tag;
			this.provider = provider;
			setChecked(checked); // if there is no mail selection or tag present
									// in a particular mail -> false (unselected)
									// (otherwise true, i.e selected)
		}

		/**
		 * apply tag on the selected mails that do not have it yet
		 */
		@Override
		public void run() {
			ISelection selection = provider.getSelection();
			if (selection.isEmpty())
				return;
			// Notifications are paused so each store does not fire its own event; a single bulk
			// notification follows the loop.
			relationHandler.stopTypeListenerNotifications();
			StructuredSelection sSelection = (StructuredSelection) selection;
			for (Object object : sSelection.toArray()) {
				if (object instanceof DO_Mail) {
					DO_Mail email = (DO_Mail) object;
					// Mails that already have the tag are skipped, so no duplicate relationship is
					// created. Clicking a checked entry does not remove the tag, because run only
					// adds tags.
					if (!email.hasTag(tag)) {
						// try to link tag to mail
						DO_TagMail_Relationship relation = DO_TagMail_RelationshipType
								.getInstance().createNewObj();
						relation.setTag(tag);
						relation.setEmail(email);
						try {
							// A failed store is printed, and the loop goes on with the next mail.
							relationHandler.store(relation, null);
						} catch (DaishoDB_Exception e) {
							e.printStackTrace();
						}
							
					} 

				}
			}
			// Notifications resume and the bulk update is announced even if some stores failed.
			relationHandler.startTypeListener_andNotifyForBulkUpdate(null);
		}
	}
}
