/*
 * JFace action for one tag, labelled with the tag's name as read at construction. Each run builds
 * a fresh AddLabelAsFolderFunction from the selection provider and that tag, then executes it.
 */
package com.miberex.daisho.email.imap.actions;

import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.email.imap.functions.AbstractIMAPFunction;
import com.miberex.daisho.email.imap.functions.AddLabelAsFolderFunction;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

public class AddLabelAsFolderAction extends AbstractIMAPAction {
	private final DO_Tag label;

	public AddLabelAsFolderAction(ISelectionProvider provider, Shell shell,
			DO_Tag label) {
		super(provider, shell);
		this.label=label;
		String name = label.getName();
		setText(name);
	}

	@Override
	public void run() {
		AbstractIMAPFunction func=new AddLabelAsFolderFunction(provider,label);
		func.execute();
	}

}
