/*
 * Reads a calendar action that the cut/copy action placed on the clipboard and stores it at the
 * time chosen in the active week view. The start is taken, in order of preference, from the week
 * view's selection start, then its last click time, then its selected day. Nothing is stored when
 * there is no broker, no active week view, or no action on the clipboard.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.GregorianCalendar;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class Cal_Clipboard_Action_Paste extends Cal_Clipboard_Action {

	public Cal_Clipboard_Action_Paste() {
		setText(Messages.getString("Cal_Clipboard_Action_Paste.0")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		Clipboard cb = new Clipboard(Display.getCurrent());
		
		Transfer localTransfer =  LocalSelectionTransfer.getTransfer();
		// Only a StructuredSelection from the local transfer is accepted; anything else, including
		// an empty clipboard, goes straight to dispose.
		Object obj = cb.getContents(localTransfer);
		if (obj instanceof StructuredSelection) {
			StructuredSelection sel = (StructuredSelection)obj;
			if (!sel.isEmpty() && sel.getFirstElement() instanceof DO_Action) {
				DO_Action pasteAction = (DO_Action)sel.getFirstElement();
				GuiElementBroker guiElementBrooker = GuiElementBroker.getInstance();
				GregorianCalendar dtFrom = null;
				if (guiElementBrooker != null) { 
					CompWeek compWeek = guiElementBrooker.getActiveCompWeek();
					if (compWeek != null) {
						dtFrom = compWeek.getSelectionFrom(); 
						// With no range selected, the last clicked time is used instead.
						if (dtFrom == null) dtFrom = compWeek.getLastClickTime();
						if (dtFrom != null) {
							// A known time moves the full start to it; when only a day is known,
							// alterStartDateTo is used on the selected day instead.
							pasteAction.alterStartTo(dtFrom);
						} else {
							dtFrom = compWeek.getSelectedDay();
							pasteAction.alterStartDateTo(dtFrom);
						}
						try {
							// Store errors are only printed, and the user gets no feedback.
							DH_Action_Handler.getInstance().store(pasteAction, null);
						} catch (DaishoDB_Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Disposed on every path, including when nothing was pasted.
		cb.dispose();
	}

}
