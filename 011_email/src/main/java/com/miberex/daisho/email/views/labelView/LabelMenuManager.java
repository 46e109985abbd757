/*
 * Context menu for the label list. It offers actions to add, edit, hide or unhide and delete
 * labels, plus two actions that archive older mail or unarchive newer mail of a label. Each time
 * the menu is about to show, it empties itself, sets which actions are enabled from the provider's
 * current selection, and adds the actions back in a fixed order. When a label is selected, both
 * archive actions are rebuilt with the current day counts from EmailPreferenceStore. They then
 * receive a filter limited to that label.
 */
package com.miberex.daisho.email.views.labelView;

import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FilterExpr.E_Filter_Key;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.email.actions.ArchiveOlderThanXAction;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.views.labelView.actions.AddLabelAction;
import com.miberex.daisho.email.views.labelView.actions.DeleteLabelAction;
import com.miberex.daisho.email.views.labelView.actions.EditLabelAction;
import com.miberex.daisho.email.views.labelView.actions.HideUnhideLabelAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Enables the user to add/delete/hide/unhide labels
 */
public class LabelMenuManager extends MenuManager implements IMenuListener {

	private final Shell shell;
	private final ISelectionProvider provider;
	private AddLabelAction addLabelAction;
	private DeleteLabelAction deleteLabelAction;
	private EditLabelAction editLabelAction;
	private HideUnhideLabelAction hideLabelAction;
	private ArchiveOlderThanXAction archiveOlderThanXAction;
	private ArchiveOlderThanXAction unArchiveNewerThanXAction;

	/**
	 * Constructor
	 */
	public LabelMenuManager(Shell shell, ISelectionProvider provider) {
		// The fields are set before createActions runs, because the actions are built from shell
		// and provider.
		this.provider = provider;
		this.shell = shell;
		createActions();
		initializeMenu();
		// Registering itself as menu listener makes menuAboutToShow rebuild the items each time
		// the menu opens.
		addMenuListener(this);
	}

	/**
	 * Creates the actions needed for this class
	 */
	private void createActions() {
		addLabelAction = new AddLabelAction();
		editLabelAction = new EditLabelAction();
		deleteLabelAction = new DeleteLabelAction(provider);
		hideLabelAction = new HideUnhideLabelAction();
		// Add stays enabled at all times. The other actions are enabled or disabled per selection
		// in menuAboutToShow.
		addLabelAction.setEnabled(true);
		// The first action gets the stored archive-older-than days and true for archiving. The
		// second gets the unarchive-newer-than days and false.
		archiveOlderThanXAction = new ArchiveOlderThanXAction(shell, EmailPreferenceStore.getInstance().getArchiveOlderThan(), true);
		unArchiveNewerThanXAction = new ArchiveOlderThanXAction(shell, EmailPreferenceStore.getInstance().getUnArchiveNewerThan(), false);
	}

	/**
	 * Add the actions to the menu
	 */
	private void initializeMenu() {
		add(addLabelAction);
		add(editLabelAction);
		add(hideLabelAction);
		add(deleteLabelAction);
		add(new Separator());
		add(archiveOlderThanXAction);
		add(unArchiveNewerThanXAction);
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Clearing first lets initializeMenu add the items again, including newly built archive
		// actions, without duplicating entries.
		removeAll();
		ISelection selection = provider.getSelection();
		// With no selection the archive actions are disabled.
		if (selection.isEmpty()) {
			editLabelAction.setEnabled(false);
			deleteLabelAction.setEnabled(false);
			hideLabelAction.setEnabled(false);
			archiveOlderThanXAction.setEnabled(false);
			unArchiveNewerThanXAction.setEnabled(false);
		} else {
			deleteLabelAction.setEnabled(true);
			editLabelAction.setEnabled(true);
			hideLabelAction.setEnabled(true);
			// A non-empty selection is cast to DO_Tag, so the provider must only yield labels. The
			// toggle text uses the hide or unhide wording according to the tag's hidden flag.
			DO_Tag tag = (DO_Tag) getSelectedObject();
			if (!tag.isHidden()) {
				hideLabelAction.setText(Messages.getString("LabelMenuManager.4")); //$NON-NLS-1$
			} else {
				hideLabelAction.setText(Messages.getString("LabelMenuManager.5")); //$NON-NLS-1$
			}
			// refresh days to archive
			archiveOlderThanXAction = new ArchiveOlderThanXAction(shell, EmailPreferenceStore.getInstance().getArchiveOlderThan(), true);
			unArchiveNewerThanXAction = new ArchiveOlderThanXAction(shell, EmailPreferenceStore.getInstance().getUnArchiveNewerThan(), false);
			// Both fresh archive actions share one filter instance built for the selected label.
			FilterExpr filter = buildFilter();
			archiveOlderThanXAction.setFilter(filter);
			unArchiveNewerThanXAction.setFilter(filter);
		}
		// Runs in both branches. With no selection, the archive items added back are the earlier,
		// now disabled instances.
		initializeMenu();
	}

	/**
	 * Combines the selected tag's filter with the ALL_MAIL email type and the ALL archive filter,
	 * each under its own E_Filter_Key. An archive action therefore covers the label's mail
	 * whatever its type or archive state. It requires a selection, because the tag is dereferenced
	 * without a null check.
	 */
	private FilterExpr buildFilter() {
		MultiPartFilterExpression multi = new MultiPartFilterExpression(E_Filter_Key.TAG_FILTER);
		DO_Tag tag = (DO_Tag) getSelectedObject();
		multi.putFilterExpression(E_Filter_Key.TAG_FILTER, tag.getFilterExprForFilter());
		E_PredefinedTag emailType = E_PredefinedTag.ALL_MAIL;
		if (emailType != null) {
			multi.putFilterExpression(E_Filter_Key.EMAIL_TYPE_FILTER, emailType.getFilterExprForFilter());
		}
		E_EmailArchiveFilter archiveFilter = E_EmailArchiveFilter.ALL;
		if (archiveFilter!=null) {
			multi.putFilterExpression(E_Filter_Key.ARCHIVE_TYPE_FILTER, archiveFilter.getFilterExpr());
		}
		multi.putFilterExpression(E_Filter_Key.TAG_FILTER, tag.getFilterExprForFilter());
		return multi;
	}

	/**
	 * Returns the selected object, or null if nothing is selected
	 * 
	 * @return The selected object, or null if nothing is selected.
	 */
	public DO_DaishoObject getSelectedObject() {
		// Only the first element of a multiple selection is returned. A selection that is not a
		// StructuredSelection also yields null.
		ISelection iSelection = provider.getSelection();
		if (iSelection instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) iSelection;
			if (!selection.isEmpty()) {
				return (DO_DaishoObject) selection.getFirstElement();
			}
		}

		return null;
	}

	/**
	 * Returns the same instance that this menu shows, so the enabled state set in menuAboutToShow
	 * also applies wherever callers use it.
	 */
	public Action getDeleteLabelAction() {
		return deleteLabelAction;
	}
}
