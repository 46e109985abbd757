/*
 * Eclipse command handler that, on each execution, creates a new clipboard paste action, runs it
 * at once and returns null as its command result.
 */
package com.miberex.daisho.cal.actions;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class Cal_PasteHandler extends AbstractHandler {
	private Logger log = Logger.getLogger(Cal_PasteHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Cal_Clipboard_Action_Paste pasteAction = new Cal_Clipboard_Action_Paste();
		pasteAction.run();
		return null;
	}
}
