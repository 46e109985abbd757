/*
 * A check-box menu action that applies one tag to a list of objects. Mails that lack the tag get
 * it set and are stored, and tag nodes get the tag assigned and are stored. The constructor checks
 * once whether the objects already carry the tag and sets the check mark if so. Mail-handler
 * notifications are paused during run and resumed with a single bulk notification.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;

public class SetTagAction extends Action {

	final private DO_Tag tag;
	private static final Logger log = Logger.getLogger(SetTagAction.class);
	private List<DO_DaishoObject> objectList;
	private boolean alreadyTagged;

	public SetTagAction(DO_Tag tag, ISelectionProvider provider, List<DO_DaishoObject> objectList) {
		super(tag.getName(),Action.AS_CHECK_BOX);
		this.tag = tag;
		this.setText(this.tag.getName());
		this.objectList = objectList;
		// With a null list the check is skipped, and alreadyTagged stays false.
		if(objectList == null) return;

		this.alreadyTagged = checkAlreadyTagged(objectList);
		if(this.alreadyTagged) this.setChecked(true);
		
	}

	private boolean checkAlreadyTagged(List<DO_DaishoObject> objectList) {
		boolean result;
		// A single object uses the one-item check, and a larger list needs every mail in it
		// tagged. An empty list counts as tagged because the list check starts from true.
		result = (objectList.size() == 1) ? checkAlreadyTaggedOneItem(objectList.get(0)) : checkAlreadyTaggedList(objectList);		
		return result;
	}

	private boolean checkAlreadyTaggedList(List<DO_DaishoObject> objectList) {
		boolean commonTagged = true;
		for(Iterator<DO_DaishoObject> it = objectList.iterator(); it.hasNext();){
			DO_DaishoObject obj = it.next();
			if(obj instanceof DO_Mail){
				DO_Mail mail = (DO_Mail)obj;
				// Objects that are not mails are ignored, so one tagged mail plus one tag node
				// still counts as tagged.
				commonTagged = commonTagged && mail.hasTag(tag);
			}
		}
		return commonTagged;
	}

	private boolean checkAlreadyTaggedOneItem(DO_DaishoObject object) {
		boolean alreadyTagged = false;
		if(object instanceof DO_Mail){
			DO_Mail mail = (DO_Mail)object;
			alreadyTagged = mail.hasTag(tag);
			if(alreadyTagged) return true;
		}
		return false;
	}

	@Override
	public void run() {
		DH_Mail_Handler handler = DH_Mail_Handler.getInstance();
		handler.stopTypeListenerNotifications();
		for(Object obj : objectList){
			if(obj instanceof DO_Mail){
				DO_Mail mail = (DO_Mail)obj;
				setMailTag(mail);
				continue;
			}
			// Tag nodes are stored through their own handler, whose notifications are not paused
			// here.
			if(obj instanceof DO_TagNode){
				DO_TagNode tagNode = (DO_TagNode)obj;
				setTagNodeTag(tagNode);
			}
		}
		handler.startTypeListener_andNotifyForBulkUpdate(null);
	}

	private void setMailTag(DO_Mail mail) {
		// Set only not set
		if (!mail.hasTag(tag)) {
			try {
				// Only mails without the tag reach this point, so running the action on mails that
				// are already tagged leaves them unchanged.
				mail.setTag(tag, true);
				DH_Mail_Handler.getInstance().store(mail, null);
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}
		
	}

	private void setTagNodeTag(DO_TagNode tagNode) {
		try {
			tagNode.setTag(this.tag);
			DH_TagNode_Handler.getInstance().store(tagNode, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
		
	}
}
