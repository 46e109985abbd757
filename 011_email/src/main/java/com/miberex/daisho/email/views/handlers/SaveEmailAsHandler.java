/*
 * Runs the "save as" function on the mails selected in the email detail view, using that view's
 * shell as the dialog parent. A new SaveEmailAs function is created on each call. It runs only
 * when it accepts the current selection. Any exception is logged and not rethrown, and execute
 * always returns null.
 */
package com.miberex.daisho.email.views.handlers;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.views.emailDetailView.EmailDetailView;
import com.miberex.daisho.email.views.functions.SaveEmailAs;
import com.miberex.daisho.email.views.functions.adapters.EmailFunctionHandlerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This class implements the handling of "Save Email As"
 * 
 */

public class SaveEmailAsHandler extends EmailFunctionHandlerAdapter {
	/** Log4j Logger */
	private final Logger log = Logger.getLogger(SaveEmailAsHandler.class);

	public SaveEmailAsHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
	 * ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			EmailDetailView detailView = getEmailDetailView();
			shell = detailView.getSite().getShell();
			List<DO_Mail> mails = getMailList(detailView
					.getSelectionProvider());
			// initFunction must run before function is used, because function is set only here,
			// just before its validity check and execution.
			initFunction();
			if (function.isValidSelection(mails)) {
				function.execute(mails, shell);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	protected void initFunction() {
		this.function = new SaveEmailAs();
	}

}
