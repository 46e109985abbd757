/*
 * Copies or cuts the action behind a selected calendar item composite to the clipboard as a local
 * selection transfer, which the paste action reads back. Only non-repeating actions are handled,
 * and the clipboard receives a copy of the action, not the stored object.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.gui.CompCalendarItem;
import com.miberex.daisho.core.business.obj.DH_Action_Handler;
import com.miberex.daisho.core.business.obj.DO_Action;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Cal_Clipboard_Action_Cut_Copy extends Cal_Clipboard_Action {

	private Composite selectedComp;
	private boolean cut;
	
	/**
	 * 
	 * @param selectedComposite
	 * @param cut if true the function will execute a cut otherwise it'll be a copy
	 */
	public Cal_Clipboard_Action_Cut_Copy(Composite selectedComposite, boolean cut) {
		this.selectedComp = selectedComposite;
		this.cut = cut;
		if (!cut) {
			// The label comes from the message bundle, with one key for copy and another for cut.
			setText(Messages.getString("Cal_Clipboard_Action_Cut_Copy.0")); //$NON-NLS-1$
		} else {
			setText(Messages.getString("Cal_Clipboard_Action_Cut_Copy.1")); //$NON-NLS-1$
		}
	}
	
	public void run() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		if (selectedComp != null) {
			StructuredSelection sel = null;
			DO_Action action = null;
			// Any other kind of composite leaves sel null, so nothing reaches the clipboard.
			if (selectedComp instanceof CompCalendarItem) {
				CompCalendarItem compItem = (CompCalendarItem)selectedComp;
				action = compItem.getActionGuiMapper().getAction();
				if (action != null && !action.isRepeat()) {
					// A copy is placed on the clipboard so that a cut, which deletes the original
					// below, still leaves an object for paste to store.
					DO_Action newAction = (DO_Action)action.copy(); 
					sel = new StructuredSelection(newAction);
				}
			}
			if (sel != null) {
				try {
					LocalSelectionTransfer.getTransfer().setSelection(sel);
					clipboard.setContents(new Object[] {sel}, new Transfer[] { LocalSelectionTransfer.getTransfer() });
					// The delete runs only after the clipboard has been set, so an exception while
					// setting contents jumps to the catch and skips the delete.
					if (cut) DH_Action_Handler.getInstance().delete(action, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
		// The clipboard holds native resources and is disposed on every path, including when
		// nothing was copied.
		clipboard.dispose();
	}	
}
