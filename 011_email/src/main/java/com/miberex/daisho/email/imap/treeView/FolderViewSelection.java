/*
 * Holds the three filters of the folder view in final fields, so one selection can be handed
 * around without changing. The constructors reject a null archive filter or folder with
 * IllegalArgumentException and turn a null email type into ALL_RECEIVED, so every getter returns a
 * non-null value. isTrash is worked out from the email type alone.
 */
package com.miberex.daisho.email.imap.treeView;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;

/**
 * Immutable snapshot of the folder view: archive filter, email type and selected folder.
 */
public class FolderViewSelection
{
	private final E_EmailArchiveFilter archiveFilter;
	private final E_PredefinedTag tagComboSelection;
	private final DO_TagNode filterSelection;

	/**
	 * Leaves the email type to the main constructor, where the null passed here becomes
	 * ALL_RECEIVED.
	 */
	public FolderViewSelection(E_EmailArchiveFilter archiveFilter,
							   DO_TagNode folder)
	{
		this(archiveFilter, null, folder);
	}


	public FolderViewSelection(E_EmailArchiveFilter archiveFilter,
							   E_PredefinedTag tagComboSelection,
							   DO_TagNode filterSelection)
	{
		if(archiveFilter == null)
		{
			throw new IllegalArgumentException("Archive filter must not be null");
		}

		if(filterSelection == null)
		{
			throw new IllegalArgumentException("Folder must not be null");
		}

		// With this default, getEmailTypeFilter never returns null, and isTrash is false unless
		// TRASH was passed.
		if(tagComboSelection == null)
		{
			tagComboSelection = E_PredefinedTag.ALL_RECEIVED;
		}

		this.archiveFilter = archiveFilter;
		this.tagComboSelection = tagComboSelection;
		this.filterSelection = filterSelection;
	}


	public E_EmailArchiveFilter getArchiveFilter()
	{
		return this.archiveFilter;
	}


	public E_PredefinedTag getEmailTypeFilter()
	{
		return this.tagComboSelection;
	}


	public DO_TagNode getFilterSelection()
	{
		return this.filterSelection;
	}


	public String toString()
	{
		return "Archived: " + this.archiveFilter + ", Type: " + this.tagComboSelection + ", " + this.filterSelection;
	}


	public boolean isTrash()
	{
		return this.tagComboSelection == E_PredefinedTag.TRASH;
	}
}
