/*
 * Toggle action on the editor's mail. When checked, it sets the read-report address to the
 * account's reply-to address; when unchecked, it clears the read report to null.
 */
package com.miberex.daisho.email.composer.actions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.email.composer.EmailEditor;

import org.eclipse.jface.action.Action;

public class AddReadReceiptAction extends Action {
	
	private final EmailEditor editor;

	public AddReadReceiptAction( EmailEditor _editor, int _style ) {
		super("", _style);
		
		setText(Messages.getString("AddReadReceiptAction.0")); //$NON-NLS-1$

		editor = _editor;
	}
	
	@Override
	public void run() {
		
		DO_Mail email = editor.getEmail();
		
		// The constructor's style decides whether isChecked can flip between runs.
		if( isChecked() ){
			DO_EmailAccount account = email.getEmailAccount();
			email.setReadReport( account.getReplyToAddress() );
		}
		else {
			editor.getEmail().setReadReport( null );
		}
	}

}
