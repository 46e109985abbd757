/*
 * Deletes a calendar action the user has selected, either in the active week view or in an action
 * table, after asking for confirmation. Both entry points reduce the selection to an
 * AbstractActionToGui and pass it to deleteAction. For repeating entries, deleteAction first asks
 * whether to remove only this occurrence or the whole series. If at least one email account
 * exists, the participants are offered a cancellation or decline message before the database
 * delete runs. Checked database errors are logged and rethrown as DBRuntimeException.
 */
package com.miberex.daisho.cal.table;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.cal.gui.CompDayEventItem;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.cal.gui.dialog.Dialog_SingleOrRepeatEdit;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.gui_related.AbstractActionToGui;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.cal.table.ActionHelper;
import com.miberex.daisho.email.ical.EmailCalendarInterface;
import com.miberex.daisho.email.ical.ExportCalendar;
import com.miberex.daisho.ical.E_ICalStatus;
import com.miberex.tools.DB.DBRuntimeException;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import net.fortuna.ical4j.model.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class ActionDelete {
	
	/**
	 * Title and description for the question shown to an organizer whose action already has
	 * invited contacts.
	 */
	private static final String SEND_CANCEL = Messages.getString("DeleteAction.3"); //$NON-NLS-1$
	private static final String SEND_CANCEL_DESC = Messages.getString("DeleteAction.4"); //$NON-NLS-1$
	/**
	 * Title and description for the question shown when the user is not the organizer.
	 */
	private static final String SEND_DECLINE = Messages.getString("DeleteAction.5"); //$NON-NLS-1$
	private static final String SEND_DECLINE_DESC = Messages.getString("DeleteAction.6"); //$NON-NLS-1$
	
	/**
	 * Returns silently when no week view is active or nothing is selected in it. If both a
	 * calendar item and a day event item are selected, the calendar item wins.
	 */
	public static void deleteActionFromGuiElementBroker(Shell shell) {
		GuiElementBroker instance = GuiElementBroker.getInstance();
		CompWeek compWeek = instance.getActiveCompWeek();
		if( compWeek == null ) {
			return;
		}
		CompCalendarItem calItem = compWeek.getSelectedCalItem();
		CompDayEventItem dayItem = compWeek
				.getSelectedDayEventItem();
		
		AbstractActionToGui actionToGui;
		if( calItem != null ) {
			actionToGui = calItem.getActionGuiMapper();
			deleteAction(actionToGui, shell);
		} else if( dayItem != null ) {
			actionToGui = dayItem.getActionGuiMapper();
			deleteAction(actionToGui, shell);
		} else {
			return;
		}
	}
	
	/**
	 * Only the first selected element is considered. Anything that is not an ActionToGenericTodo
	 * is ignored, so an empty selection deletes nothing.
	 */
	public static void deleteActionFromTableViewer( ISelection selection, Shell shell ) {
		Object object = ((StructuredSelection) selection).getFirstElement();
		AbstractActionToGui actionToGui;
		if( object instanceof ActionToGenericTodo ) {
			actionToGui = (AbstractActionToGui)object;
			deleteAction( actionToGui, shell );
		}
	}
	
	public static void deleteAction( AbstractActionToGui actionToGUI, Shell shell ) {
		boolean delete = MessageDialog.openQuestion(shell, Messages
				.getString("DeleteAction.1"), Messages //$NON-NLS-1$
				.getString("DeleteAction.2")); //$NON-NLS-1$
		
		if (!delete)
			return;
		
		DO_Action action = null;
		// A plain entry is deleted directly. Repeat entries and repeat exceptions need the
		// single-or-series choice first.
		if (!actionToGUI.isRepeatEntry() && !actionToGUI.isRepeatException()) {
			action = actionToGUI.getAction();
		} else {
			Dialog_SingleOrRepeatEdit singleEditDialog = 
					new Dialog_SingleOrRepeatEdit(shell);
			// Blocking makes open() return only after the dialog closes, so the return code read
			// below is final.
			singleEditDialog.setBlockOnOpen(true);
			singleEditDialog.open();
			
			// Cancelling leaves action null, which skips both notification and deletion.
			if (singleEditDialog.getReturnCode() == Dialog.OK) {
				
				boolean do_single = singleEditDialog.isSingleSelected();
				
				if (do_single) {
					action = actionToGUI.getRepeatException();
				} else {
					action = actionToGUI.getRepeatSeries();
				}
			} // cancel
		}
		
		// Participants are notified first, while the action still exists, and only then is it
		// deleted.
		if( action != null ) {
			notifyParticipants(action, shell);
			delete(action);
		}
		
	}

	private static void delete(DO_Action action) {
		try {
			DH_Action_Handler.getInstance().delete(action, null);
		} catch (DaishoDB_Exception e) {
			Logger.getLogger(ActionDelete.class).error(e.getMessage());
			// Wrapping the checked exception lets GUI callers such as key listeners propagate it
			// without declaring it.
			throw new DBRuntimeException(e);
		}

	}
	
	/**
	 * @return true if email account already defined
	 */
	private static boolean hasEmailAccount() {
		try {
			List<DO_DaishoObject> accounts = DH_EmailAccount_Handler.getInstance().getAll(
					DO_EmailAccount_Type.getInstance());
			if (accounts.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} catch (DaishoDB_Exception e) {
	
			Logger.getLogger(ActionDelete.class).error(e.getMessage());
			throw new DBRuntimeException(e);
		}
	}
	
	private static void notifyParticipants( DO_Action action, Shell shell ) {
		// Without an email account no message can be sent, so the user is not asked anything.
		if( !hasEmailAccount() ) {
			return;
		}
		// Example: an organizer with no invited contacts fails this test, and then also fails the
		// else-if because iAmOrganizer is true, so nothing is sent.
		if (ActionHelper.iAmOrganizer(action, shell) && ActionHelper.isThereAlreadyInvitedContacts(action)) {
			if( MessageDialog.openQuestion(shell, SEND_CANCEL, SEND_CANCEL_DESC) ) {
				// The constructed ExportCalendar is not kept; the user's "no" skips it entirely.
				new ExportCalendar(action,
						2, false, true);
			}
		} else if (!ActionHelper.iAmOrganizer(action, shell)
				&& MessageDialog.openQuestion(shell, SEND_DECLINE, SEND_DECLINE_DESC)) {
			// notify organizer that I will not be available anymore
			ExportCalendar exCal = new ExportCalendar(action, 3, false, true);
			// A non-organizer who agrees gets the exported calendar sent back as a reply with the
			// declined status code.
			Calendar iCal = exCal.getIcalFile();
			EmailCalendarInterface eci = new EmailCalendarInterface(iCal);
			eci.replyToInvitation(E_ICalStatus.STATUS_DECLINED.getCode(), false);
		}
	}
}
