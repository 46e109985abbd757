package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;

import java.util.List;

/**
 * The selection in the label view. 
 * 
 * 
 */
public class LabelViewSelection
{
	private final E_EmailArchiveFilter archiveFilter;
	private final E_PredefinedTag tagComboSelection;
	private final List<I_Tag> tags;
	private final boolean isPredefinedTag;
	
	
	/**
	 * Selection is based on combination of predefined and custom tags.
	 * 
	 * @param archiveFilter must not be <code>null</code>
	 * @param tags predefined and/or custom, must not be <code>null</code> or empty
	 */
	public LabelViewSelection(E_EmailArchiveFilter archiveFilter, List<I_Tag> tags)
	{
		this(archiveFilter, null, tags);
	}
	
	
	/**
	 * Selection is based on combination of predefined and custom tags.
	 * 
	 * @param archiveFilter must not be <code>null</code>
	 * @param tags predefined and/or custom, must not be <code>null</code> or empty
	 * @param tagComboSelection if <code>null</code>, ALL_RECEIVED is used
	 */
	public LabelViewSelection(E_EmailArchiveFilter archiveFilter,
			E_PredefinedTag tagComboSelection,
			List<I_Tag> tags)
	{
		// Both checks run before any field is set, so no half-built selection can exist.
		if (archiveFilter == null)
		{
			throw new IllegalArgumentException("Archive filter must not be null");
		}
		if (tags == null || tags.isEmpty())
		{
			throw new IllegalArgumentException("Tag list must not be null or empty");
		}
		if (tagComboSelection == null)
		{
			// A null combo choice falls back to ALL_RECEIVED, so getEmailTypeFilter never returns
			// null.
			tagComboSelection = E_PredefinedTag.ALL_RECEIVED;
		}

		this.archiveFilter = archiveFilter;
		this.tagComboSelection = tagComboSelection;
		// The list is kept as given, not copied; changes by the caller show through getTagList.
		this.tags = tags;
		// Computed once here, so later changes to the list do not update this flag.
		this.isPredefinedTag = checkIfListContainsPredefinedTag(tags);
	}


	/**
	 * @return the archiveFilter
	 */
	public E_EmailArchiveFilter getArchiveFilter()
	{
		return archiveFilter;
	}

	public boolean isTrash()
	{
	    // The cast is valid only because isPredefinedTag() holds for every tag; a list mixing
	    // TRASH with a custom tag is not trash.
	    if(isPredefinedTag() && ((E_PredefinedTag)getFirstTag()).compareTo(E_PredefinedTag.TRASH) == 0)
	        return true;
	    return false;
	}
	
    /**
	 * @return the tagComboSelection
	 */
	public E_PredefinedTag getEmailTypeFilter()
	{
		return tagComboSelection;
	}

	/**
	 * @return the tagList, never <code>null</code> or empty
	 */
	public List<I_Tag> getTagList()
	{
		return tags;
	}

	/**
	 * @return the first selected tag
	 */
	public I_Tag getFirstTag()
	{
		// Never fails, since the constructor rejects an empty list.
		return tags.get(0);
	}


	/**
	 * @return the isPredefinedTag
	 */
	public boolean isPredefinedTag()
	{
		return isPredefinedTag;
	}


	/**
	 * @param tags
	 * @return <code>true</code>, if list contains only predefined tags, otherwise <code>false</code>
	 */
	private boolean checkIfListContainsPredefinedTag(List<I_Tag> tags)
	{
		for (I_Tag tag : tags)
		{
			if (!tag.isPredefined())
			{
				return false;
			}
		}
		
		// Reached only when every tag is predefined.
		return true;
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Archived: ").append(archiveFilter);
		sb.append(", Type: ").append(tagComboSelection);
		sb.append(", ").append(tags);
		return sb.toString();
	}
}
