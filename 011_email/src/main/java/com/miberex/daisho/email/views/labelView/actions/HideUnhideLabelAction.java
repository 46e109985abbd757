/*
 * Toggles the hidden flag of every tag held by the first element of the email-label selection and
 * stores each tag. Tag-handler listener notifications are paused for the loop and resumed with one
 * bulk-update notification afterward. A store failure for one tag only prints its stack trace, and
 * the remaining tags are still toggled.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class HideUnhideLabelAction extends Action {

	private static final DH_Tag_Handler handler = DH_Tag_Handler.getInstance();
	private final ISelectionProvider selectionProvider = SelectionService.getInstance().getSelectionProvider(Id.EMAIL_LABEL);

	public HideUnhideLabelAction(){
		setText(Messages.getString("LabelMenuManager.0")); //$NON-NLS-1$
	}
	
	@Override
	public void run(){
		StructuredSelection selection = (StructuredSelection)selectionProvider.getSelection();
		if(!selection.isEmpty()){
			LabelViewSelection labelSelection = (LabelViewSelection)selection.getFirstElement();
			List<I_Tag> tags = labelSelection.getTagList();
			// Pausing before the loop and resuming after it lets listeners see one bulk update
			// instead of one event per stored tag.
			handler.stopTypeListenerNotifications();
			for(I_Tag itag : tags){
				try {
					DO_Tag tag = (DO_Tag)itag;
					// Each tag flips on its own, so a mixed list (one hidden, one shown) ends
					// mixed the other way round.
					tag.setHidden(!tag.isHidden());
					handler.store(tag, null);
				} catch (DaishoDB_Exception e) {
					e.printStackTrace();
				}
			}
			handler.startTypeListener_andNotifyForBulkUpdate(null);
		}
		

	}
}
