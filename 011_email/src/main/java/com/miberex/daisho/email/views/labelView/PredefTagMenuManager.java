/*
 * Context menu for predefined tags that is rebuilt each time it opens, from the first element of
 * the given selection provider. menuAboutToShow clears the menu and then adds archive and
 * unarchive actions filtered to the tag unless the tag is Trash, the empty-trash actions only for
 * Trash, one radio entry per follow-up flag for FOLLOW_UP, and search for any tag. Actions that
 * read day counts from EmailPreferenceStore are recreated or updated on each opening so that
 * preference changes take effect.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.interfaces.E_Mail_Flag;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.actions.ArchiveOlderThanXAction;
import com.miberex.daisho.email.emailsearch.SearchEmailAction;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.views.labelView.actions.EmptyTrashAction;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Context menu for predefined tags.
 * 
 * 
 */
public class PredefTagMenuManager extends MenuManager implements IMenuListener
{
	private final Shell shell;
	private final ISelectionProvider provider;
	private Action emptyTrashAction;
	private Action searchEmailAction;
	private EmptyTrashAction emptyTrashActionOlderThan;

	private ArchiveOlderThanXAction archiveOlderThanXAction;
	/**
	 * Both archive actions are built in createActions but replaced with fresh instances each time
	 * the menu opens.
	 */
	private ArchiveOlderThanXAction unArchiveNewerThanXAction;

	
	public PredefTagMenuManager(Shell shell, ISelectionProvider provider)
	{
		this.provider = provider;
		this.shell = shell;
		createActions();
		// This first content is discarded by removeAll when the menu is first shown.
		initializeMenu();

		// Registering itself as menu listener is what triggers the rebuild on every opening.
		addMenuListener(this);
	}
	
	private void createActions() 
	{
		emptyTrashAction = new EmptyTrashAction();
		// The day count read here is read again on each opening before this action is shown.
		emptyTrashActionOlderThan = new EmptyTrashAction(EmailPreferenceStore.getInstance().getNumOfDaysForDeleteFromTrash());
 		searchEmailAction = new SearchEmailAction();
		archiveOlderThanXAction = new ArchiveOlderThanXAction(shell,
			EmailPreferenceStore.getInstance().getArchiveOlderThan(),true);
		unArchiveNewerThanXAction = new ArchiveOlderThanXAction(shell,
				EmailPreferenceStore.getInstance().getUnArchiveNewerThan(),false);
	}

	private void initializeMenu()
	{
		add(emptyTrashAction);
		add(searchEmailAction);
	}
	

	public void menuAboutToShow(IMenuManager manager)
	{
		removeAll();
		// If the first selected element is not a tag, nothing is added and the menu stays empty.
		I_Tag tag = getTag(provider.getSelection());
		if (tag != null)
		{
			if (!tag.equals(E_PredefinedTag.TRASH))
			{
				// New instances pick up the current archive and unarchive preferences; both then
				// get the tag's filter so they act only on mail shown under that tag.
				archiveOlderThanXAction = new ArchiveOlderThanXAction(shell, EmailPreferenceStore.getInstance().getArchiveOlderThan(),true);
				unArchiveNewerThanXAction = new ArchiveOlderThanXAction(shell,EmailPreferenceStore.getInstance().getUnArchiveNewerThan(),false);

				// allow archiving only for predefined tags different from 'trash'
		        
		        archiveOlderThanXAction.setFilter(tag.getFilterExprForFilter());
		        add(archiveOlderThanXAction);
		        
				unArchiveNewerThanXAction.setFilter(tag.getFilterExprForFilter());
                add(unArchiveNewerThanXAction);
			}

			if (tag.equals(E_PredefinedTag.TRASH))
			{
			    // allow emptying trash only for Trash
			    add(emptyTrashAction);
			    // Refreshed from the preference before showing, so a changed day count applies
			    // without a new menu manager.
			    emptyTrashActionOlderThan.setDays(EmailPreferenceStore.getInstance().getNumOfDaysForDeleteFromTrash());
			    add(emptyTrashActionOlderThan);
			}
			
			if (tag.equals(E_PredefinedTag.FOLLOW_UP))
			{
				ArrayList<E_Mail_Flag> flags = E_Mail_Flag.getFilterFlags();
				for (E_Mail_Flag flag : flags)
				{
					// NONE gets no entry; a separator follows ALL_OPEN to set it apart from the
					// flags after it, and another one closes the flag group.
					if (flag != E_Mail_Flag.NONE)
					{
						add(new ApplyFlagAction(flag, (E_PredefinedTag) tag));
						if (flag == E_Mail_Flag.ALL_OPEN)
						{
							add(new Separator());
						}
					}
				}
				add(new Separator());
			}

			

			// allow search for all tags
			add(searchEmailAction);
		}
	}

	private I_Tag getTag(ISelection sel)
	{
		if (sel instanceof StructuredSelection) 
		{
			StructuredSelection selection = (StructuredSelection) sel;
			Object object = selection.getFirstElement();
			if (object instanceof I_Tag)
			{
				return (I_Tag) object;
			}
		}
		return null;
	}
	
        
	private class ApplyFlagAction extends Action
	{
		private final E_Mail_Flag flag;
		private final E_PredefinedTag tag;

		public ApplyFlagAction(E_Mail_Flag flag, E_PredefinedTag tag)
        {
	        // Radio style with flag.decode as its label; an image is set only when the flag has
	        // one.
	        super(flag.decode, IAction.AS_RADIO_BUTTON);
	        this.flag = flag;
	        this.tag = tag;
	        Image image = flag.getImage();
			if (image != null)
			{
				setImageDescriptor(ImageDescriptor.createFromImage(image));
			}
        }

		@Override
        public void run()
		{
			// The follow-up filter is changed on the tag first, so listeners reached through the
			// re-set below already see the new flag.
			tag.setFollowUpFilter(flag);
			// re-set the current selection so that listeners are notified
			ISelection selection = provider.getSelection();
			provider.setSelection(selection);
		}
	}
}
