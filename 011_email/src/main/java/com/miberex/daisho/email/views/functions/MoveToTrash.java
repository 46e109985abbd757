/*
 * Sets the trash flag on all selected emails with one storeTrashFlag call to the mail handler. The
 * default constructor trashes; the protected one lets a subclass pass UNTRASH.
 */
package com.miberex.daisho.email.views.functions;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class MoveToTrash implements IEmailFunction {
	
	public static boolean TRASH = true;
	public static boolean UNTRASH = false;

	private DH_Mail_Handler handler =  DH_Mail_Handler.getInstance();
	
	
	private final boolean trash;

	
	public MoveToTrash() {
		this(TRASH);
	}

	protected MoveToTrash(boolean trash) {
		this.trash = trash;
	}

	public void execute(List<DO_Mail> emails, Shell shell) {
				
		handler.storeTrashFlag(emails, trash, null);

	}

	/**
	 * Any non-empty selection qualifies.
	 */
	public boolean isValidSelection(List<DO_Mail> emails) {
		if (emails.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
