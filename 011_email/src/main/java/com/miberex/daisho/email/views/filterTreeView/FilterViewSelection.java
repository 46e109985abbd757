/*
 * Holds, as an immutable value, an archive filter, an email type given as a predefined tag, and a
 * selected tag node, forming one selection element. The constructors reject a null archive filter
 * or a null tag node with IllegalArgumentException. A null type is replaced with ALL_RECEIVED, so
 * every getter returns a non-null value.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;

public class FilterViewSelection
{
//	-------------------------------------------------------------------------------
//	non-static member variables
//	-------------------------------------------------------------------------------
	private final E_EmailArchiveFilter archiveFilter;
	private final E_PredefinedTag tagComboSelection;
	private final DO_TagNode filterSelection;
	
//	-------------------------------------------------------------------------------
//	public methods
//	-------------------------------------------------------------------------------
	public FilterViewSelection(E_EmailArchiveFilter archiveFilter,
							   DO_TagNode tagNode)
	{
		// Passing null for the type means a selection built here always reads as ALL_RECEIVED, and
		// therefore never as trash.
		this(archiveFilter, null, tagNode);
	}
	
	
	public FilterViewSelection(E_EmailArchiveFilter archiveFilter,
							   E_PredefinedTag tagComboSelection,
							   DO_TagNode filterSelection)
	{
		if(archiveFilter == null)
		{
			throw new IllegalArgumentException("Archive filter must not be null");
		}

		if(filterSelection == null)
		{
			throw new IllegalArgumentException("Tag set must not be null");
		}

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
		// Produces text such as "Archived: <filter>, Type: ALL_RECEIVED, <node text>", using each
		// value's own string form.
		StringBuilder sb = new StringBuilder();
		
		sb.append("Archived: ");
		sb.append(this.archiveFilter);
		sb.append(", Type: ");
		sb.append(this.tagComboSelection);
		sb.append(", ");
		sb.append(this.filterSelection.toString());
		
		
		return sb.toString();
	}


	public boolean isTrash()
	{
		// Returns true only for the TRASH type; the archive filter and the tag node play no part.
		if(this.tagComboSelection == E_PredefinedTag.TRASH)
		{
			return true;
		}
		
		return false;
	}
}
