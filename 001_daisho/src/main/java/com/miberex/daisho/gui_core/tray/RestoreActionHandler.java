package com.miberex.daisho.gui_core.tray;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Handler of the command RestoreAction.ID: brings the hidden workbench window back.
 */
public class RestoreActionHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		new RestoreAction().run();
		// This command has no result to return.
		return null;
	}
}
