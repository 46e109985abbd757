/*
 * Toolbar action that shows the context view through WorkbenchUtils and asks it to start a new
 * context. The text and the tooltip use the same message key.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.daisho.gui_core.context.ContextView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * Planning view toolbar button: creates a new context through the context view.
 */
public class NewContextAction extends Action {

	public NewContextAction() {
		setText(Messages.getString("NewContextAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("NewContextAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		try {
			IViewPart view = WorkbenchUtils.showView(E_View.CONTEXT_VIEW);
			// If showView hands back a part that is not a ContextView, or null, the action does
			// nothing.
			if (view instanceof ContextView) {
				((ContextView) view).newContext();
			}
		} catch (PartInitException e) {
			// A failure to open the view is only printed, and no context is created.
			e.printStackTrace();
		}
	}
}
