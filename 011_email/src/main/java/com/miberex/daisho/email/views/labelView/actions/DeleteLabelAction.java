/*
 * Deletes tags only when none of them is still attached to any object. Every entry point funnels
 * into deleteTags with a list. An empty list does nothing; a list containing any tag with tag
 * nodes shows an information dialog and deletes nothing; otherwise the user confirms and each tag
 * is deleted through the tag handler. The static methods let the viewer's Delete key reuse this
 * logic without an action instance.
 */
package com.miberex.daisho.email.views.labelView.actions;

import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteLabelAction extends Action {

	private final static Logger log = Logger.getLogger(DeleteLabelAction.class);
	private final ISelectionProvider provider;
	private final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	
	public DeleteLabelAction(ISelectionProvider provider) {
		this.provider = provider;
		setText(Messages.getString("DeleteTagAction.4")); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		ISelection selection = provider.getSelection();
		deleteTags(selection, shell);
	}
	
	public static void deleteTags(ISelection selection, Shell shell){
		List<DO_Tag> tags = getSelectedObject(selection);
		deleteTags(tags, shell);
	}

	public static void deleteTag(DO_Tag tag, Shell shell) {
		List<DO_Tag> tags = new LinkedList<DO_Tag>();
		tags.add(tag);
		deleteTags(tags, shell);
	}
	
	public static void deleteTags(List<DO_Tag> tags, Shell shell) {
		// The check is all-or-nothing: with three tags where the second still has two tagged
		// objects, none of the three is deleted and only the warning is shown.
		if( !tags.isEmpty()){
			if(canDeleteTags(tags)){
				if(confirmDelete(shell))
					delete(tags);
			} else {
				showCannotDeleteWarning(shell);
			}
		}
	}
	
	private static void delete(List<DO_Tag> tags) {
		for (DO_Tag tag : tags) {
			delete(tag);
		}
	}

	/**
	 * A database failure on one tag is logged, and the loop in the list overload continues with
	 * the next tag.
	 */
	private static void delete(DO_Tag tag) {
		try {
			DH_Tag_Handler.getInstance().delete(tag, null);
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
		}	
	}

	private static boolean canDeleteTags(List<DO_Tag> tags) {
		for (DO_Tag tag : tags) {
			 if(!canDeleteTag(tag))
				 return false;
		}
		return true;
	}
	
	/**
	 * Anything that is not a DO_Tag counts as undeletable, as does a tag whose tag node list is
	 * not empty.
	 */
	private static boolean canDeleteTag(I_Tag itag) {
		if(itag instanceof DO_Tag){
			DO_Tag tag = (DO_Tag)itag;
			
			List<DO_DaishoObject> objects = tag.getTagNodes();
			return objects.isEmpty();
		}
		return false;
	}
	
	private static boolean confirmDelete(Shell shell) {
		String title = Messages.getString("DeleteTagAction.0"); //$NON-NLS-1$
		String message = Messages.getString("DeleteTagAction.3"); //$NON-NLS-1$
		return MessageDialog.openConfirm(shell, title, message);	
	}
	
	private static void showCannotDeleteWarning(Shell shell) {
		String title = Messages.getString("DeleteTagAction.1"); //$NON-NLS-1$
		String message = Messages.getString("DeleteTagAction.2"); //$NON-NLS-1$
		MessageDialog.openInformation(shell, title, message);
	}
	
	/**
	 * Casts the selection to StructuredSelection and returns its elements as they are; the element
	 * type is not checked here.
	 */
	public static List<DO_Tag> getSelectedObject(ISelection iselection) {
		StructuredSelection selection = (StructuredSelection)iselection;
		return selection.toList();
	}
}
