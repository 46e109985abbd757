package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.business.obj.ExcludeMap;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui.tables.content.IContentProviderFilter;

/**
 * Class responsible for filtering just the eMails.
 * 
 */
public class EmailListFilter implements IContentProviderFilter
{
	/** Flag for show deleted eMails. */
	private boolean showDeletedEmails = false;

	/** The folder that we expect eMails from. */
	private DO_TagNode folder;

	/** Map of the mails that are to be excluded. */
	ExcludeMap excludeMap = new ExcludeMap ();

	/**
	 * Allow the show deleted eMails flag to be updated.
	 * 
	 * @param showDeletedEmails flag dictating whether deleted eMails are shown.
	 */
	public void showDeletedEmails (boolean showDeletedEmails)
	{
		this.showDeletedEmails = showDeletedEmails;		
	}

	/**
	 * Check the passed in eMails folder and deleted flags against the allowed values.
	 * 
	 * @param element the element that we are checking to see passes the filter test.
	 * @return true, if successful
	 */
	@Override
	public boolean showObject (Object element)
	{
		// Non-null elements are cast to DO_Mail, so any other type throws ClassCastException.
		if (element == null) return false;

		DO_Mail email = (DO_Mail) element;
		PrimaryKey emailTagNodeKey = email.getTagNodeKey ();

		
		// A mail is hidden when it is deleted and deleted mails are off, when a folder is shown and
		// the mail has a tag node key not equal to the folder's, or when its key was excluded; a
		// mail with no tag node key passes the folder test.
		if  ( (   showDeletedEmails == false
				&& email.isDeleted    () == true)

				|| ( emailTagNodeKey != null && folder != null &&
						!emailTagNodeKey.equals (folder.getPrimaryKey ())
						)
						||excludeMap.isExcluded  (email.getPrimaryKey ())
						)
			return false;


		return true;
	}

	/**
	 * Sets the folder.
	 * 
	 * @param folder the new folder
	 */
	public void setFolder (DO_TagNode folder)
	{
		// The folder's key is compared against each mail's tag node key; a null folder (a label or
		// filter is shown) hides no mail for its key.
		this.folder = folder;
	}

	/**
	 * Exclude indefinitely. Used mostly during drag and drop, when one of the mail items is dragged from 
	 * a content provider for another alteration of filter.
	 * @param mail
	 */
	public void exclude (DO_Mail mail)
	{
		// Exclusion lasts until resetExclude is called, regardless of folder changes.
		excludeMap.addToExclude (mail.getPrimaryKey ());
	}

	/**
	 * Reset the exclude map so that all should be included
	 * when filter changes.
	 */
	public void resetExclude()
	{
		excludeMap.clear ();
	}
}
