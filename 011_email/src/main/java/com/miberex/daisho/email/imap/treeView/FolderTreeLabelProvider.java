package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.interfaces.I_Tag;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the folder tree: the local folders root (a String), the IMAP accounts and the folders.
 */
public class FolderTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// I_Tag is checked first, so an element that is both a tag and an account shows the tag
		// name.
		if(element instanceof I_Tag) {
			return ((I_Tag) element).getName();
		}
		if(element instanceof DO_EmailAccount) {
			return ((DO_EmailAccount) element).getAccountName();
		}
		if(element instanceof String) {
			return (String) element;
		}
		// Unknown elements get a single space rather than null or an empty label.
		return " ";
	}

	@Override
	public Image getImage(Object element) {
		// Only tags carry an image; accounts and the local folders root show none.
		if(element instanceof I_Tag) {
			return ((I_Tag) element).getImage();
		}
		return null;
	}
}
