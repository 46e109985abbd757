/*
 * Contract for actions on selected emails: isValidSelection decides whether a list qualifies, and
 * execute runs on that list with the shell for any dialogs.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DO_Mail;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public interface IEmailFunction {
	void execute(List<DO_Mail> emails, Shell shell);

	boolean isValidSelection(List<DO_Mail> emails);
}
