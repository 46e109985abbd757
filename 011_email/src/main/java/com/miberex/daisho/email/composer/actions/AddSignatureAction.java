/*
 * Inserts the mail account's signature at the composer's cursor, in HTML or plain form depending
 * on the mail's isHtml flag.
 */
package com.miberex.daisho.email.composer.actions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.composer.EmailEditor;

import com.miberex.daisho.gui_core.widgets.DW_HtmlPlainTextComposer;

import org.eclipse.jface.action.Action;

public class AddSignatureAction extends Action {
	
	private final EmailEditor editor;

	public AddSignatureAction( EmailEditor _editor, int _style ) {
		super("", _style);
		
		
		setText(Messages.getString("AddSignatureAction.0")); //$NON-NLS-1$

		editor = _editor;
	}
	
	@Override
	public void run() {
		
		DO_Mail email = editor.getEmail();
		DO_EmailAccount account = email.getEmailAccount();
		DW_HtmlPlainTextComposer composer = editor.getComposer();
		// HTML mails get getSignature(true) framed by <br/> tags. Plain mails get
		// getSignature(false) with two newlines before it and one after, so the signature starts
		// one blank line below the text.
		if( email.isHtml() ){
			composer.insertAtCursorPosition("<br/>"+account.getSignature(true)+"<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else{
			composer.insertAtCursorPosition("\n\n"+account.getSignature(false)+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
