package com.miberex.daisho.email;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.imap.treeView.FolderViewSelection;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The accessor for the various default values of ißEmail views
 * 
 *  
 */
public class ViewDefaults {

	/**
	 * @return default initial selection for the label view
	 */
	public static ISelection getLabelViewDefaultSelection() {
		// The label view opens on non-archived mail in the inbox tag.
		E_EmailArchiveFilter archiveFilter=E_EmailArchiveFilter.NOT_ARCHIVED;
		List<I_Tag> tags = new ArrayList<I_Tag>();
		tags.add(E_PredefinedTag.INBOX);
		LabelViewSelection labelSelection = new LabelViewSelection(archiveFilter, tags); 
		return new StructuredSelection(labelSelection);
	}

	/**
	 * @return folder view selection of the given node, not archived
	 */
	public static ISelection getFolderSelection(DO_TagNode node) {
		E_EmailArchiveFilter archiveFilter=E_EmailArchiveFilter.NOT_ARCHIVED;
		
		// Selection wraps the node itself, not its tag.
		FolderViewSelection folderSelection =new FolderViewSelection( archiveFilter, node); 
		return new StructuredSelection(folderSelection);
	}

	/**
	 * @return label view selection of the tag of the given node, not archived
	 */
	public static ISelection getLabelSelection(DO_TagNode node) {
		E_EmailArchiveFilter archiveFilter=E_EmailArchiveFilter.NOT_ARCHIVED;
		List<I_Tag> tags = new ArrayList<I_Tag>();
		// Uses the node's tag, so the node must carry one.
		tags.add(node.getTag());
		LabelViewSelection labelSelection = new LabelViewSelection(archiveFilter, tags); 
		return new StructuredSelection(labelSelection);
	}
}
