/*
 * Opens an EditFolderSubscription editor for the account behind the first selected element,
 * whether that element is the account itself or one of its tag nodes.
 */
package com.miberex.daisho.email.imap.functions;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.email.imap.EditFolderSubscription;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

public class EditSubscriptionFunction extends AbstractIMAPFunction {
	private DO_EmailAccount account;

	public EditSubscriptionFunction(ISelectionProvider provider) {
		super(provider);
	}

	@Override
	public void execute() {
		if(!isValid()){
			return;
		}
		EditFolderSubscription edit = new EditFolderSubscription(account);
		edit.edit();
	}

	/**
	 * Besides checking, this sets account, so execute must call it first; an element that is
	 * neither account nor node yields false.
	 */
	@Override
	public boolean isValid() {
		ISelection _iSel = provider.getSelection();
		
		if(_iSel==null||_iSel.isEmpty()){
			return false;
		}
		
		StructuredSelection _selection = (StructuredSelection) _iSel;
		
		Object _obj = _selection.getFirstElement();
		
		if(_obj instanceof DO_EmailAccount){
			account = (DO_EmailAccount)_obj;
		} else if(_obj instanceof DO_TagNode){
			DO_TagNode node = (DO_TagNode)_obj;
			account = node.getEmailAccount();
		} else {
			return false;
		}
		
		return true;
	}

}
