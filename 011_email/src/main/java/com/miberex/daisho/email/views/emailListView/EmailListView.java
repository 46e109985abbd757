/*
 * Shows the mail list as a virtual table and re-filters it whenever the shared selection service
 * reports a new label, filter-tree or folder selection. createPartControl builds the table, makes
 * it the provider of email-message selections for the site and the service, hooks the listeners
 * and then applies the current label selection; dispose removes the same selection and handler
 * listeners. Each selection path turns its selection object into a filter expression, hands it to
 * the table through filterChanged, keeps or picks a selected row and switches the column layout to
 * the mail type. Column widths per predefined tag live in an EmailTableMementoHandler, restored in
 * init before the table exists and saved from the table in saveState, while store events from the
 * mail and work-environment handlers reload or refresh the table.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.FilterExpr.E_Filter_Key;
import com.miberex.daisho.core.attributes.filter.MultiPartFilterExpression;
import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_EmailArchiveFilter;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.treeView.FolderViewSelection;
import com.miberex.daisho.email.views.actions.MoveToTrashAction;
import com.miberex.daisho.email.views.actions.OpenEmailInNewWindowAction;
import com.miberex.daisho.email.views.filterTreeView.FilterViewSelection;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;
import com.miberex.daisho.gui.tables.content.ISortableLazyContentProvider;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumn;
import com.miberex.daisho.gui.tables.impl.email.EmailContentProvider;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.HelpfulViewPart;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class EmailListView extends HelpfulViewPart {
	private static final String EMAIL_TABLE_ID = "emailTable";
	private static final Logger log = Logger.getLogger(EmailListView.class);
	/**
	 * Static singleton shared by every view; listeners and providers are registered under an Id
	 * key, so each Id has its own channel.
	 */
	private static final SelectionService selectionService = SelectionService.getInstance();
	private final KeyListener keyListener = new KeyListener();
	private final ISelectionChangedListener markAsReadListener = new MarkAsReadListener();
	private final IDoubleClickListener openEmailListener = new OpenEmailListener();
	/**
	 * Created with the view so that init, which runs before createPartControl, can restore the
	 * widths before the table that uses them exists.
	 */
	private final EmailTableMementoHandler mementoHandler = new EmailTableMementoHandler();

	private final DH_WorkEnvironment_Handler workEnvHandler = DH_WorkEnvironment_Handler.getInstance();
	private static final DH_Mail_Handler mailHandler = DH_Mail_Handler.getInstance();
	
	private EmailVirtualTableViewer emailTable = null;
	/**
	 * Created in createPartControl rather than at construction, so it is registered only once the
	 * table its callbacks reload exists.
	 */
	private WorkEnvListener workEnvListener;
	
	
	@Override
	public void createPartControl(Composite parent) {
		try {
			// MULTI lets several mails be selected at once, which the trash and open actions act
			// on; FULL_SELECTION highlights the whole row.
			emailTable = new EmailVirtualTableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
			emailTable.addDoubleClickListener(openEmailListener);
			emailTable.getTableViewer().getTable().addKeyListener(keyListener);
			emailTable.setMementoHandler(mementoHandler);
			// getSelectionProvider at the bottom of the class returns this same table.
			getSite().setSelectionProvider(emailTable);
			workEnvListener = new WorkEnvListener();
			workEnvHandler.addObjectTypeListener(workEnvListener);
			mailHandler.addObjectTypeListener(objectTypeAdapter);
			
			// The table must exist before this call, because it is registered as the EMAIL_MESSAGE
			// provider; only after the listeners are in place is the current label applied and a
			// default row chosen.
			setupSelectionListeners();
			initialSelection();
			selectDefault();
		} catch (DaishoDB_Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}
	private void setupSelectionListeners() {
		selectionService.addSelectionProvider(Id.EMAIL_MESSAGE, emailTable);
		selectionService.addSelectionChangedListener(Id.EMAIL_MESSAGE, markAsReadListener);
		selectionService.addSelectionChangedListener(Id.EMAIL_LABEL, labelListener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FILTER, filterListener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FOLDER, folderListener);
	}
	
	/**
	 * A label may already have been selected before this view opened, and the listener only hears
	 * later changes, so the current label selection is applied by hand once.
	 */
	private void initialSelection() {
		ISelection selection = selectionService.getSelection(Id.EMAIL_LABEL);
		labelChanged(selection);
	}

	
	
	@Override
	public void dispose() {
		selectionService.removeSelectionChangedListener(Id.EMAIL_LABEL, labelListener);
		selectionService.removeSelectionChangedListener(Id.EMAIL_FILTER, filterListener);
		selectionService.removeSelectionChangedListener(Id.EMAIL_MESSAGE, markAsReadListener);
		selectionService.removeSelectionChangedListener(Id.EMAIL_FOLDER, folderListener);
		workEnvHandler.removeObjectTypeListener(workEnvListener);
		mailHandler.removeObjectTypeListener(objectTypeAdapter);
		super.dispose();
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		IMemento emailTableMemento = getEmailTableMemento(memento);
		mementoHandler.restoreState(emailTableMemento);
	}

	@Override
	public void saveState(IMemento memento) {
		// Copies the widths the user has dragged into the handler first, otherwise the memento
		// would get the widths from the last restore.
		emailTable.saveColumnConfig();
		IMemento emailTableMemento = getEmailTableMemento(memento);
		mementoHandler.saveState(emailTableMemento);
	}

	/**
	 * Returns the "emailTable" child, creating it when absent so saveState has a place to write; a
	 * null memento gives null.
	 */
	private IMemento getEmailTableMemento(IMemento memento) {
		if (memento != null) {
			IMemento child = memento.getChild(EMAIL_TABLE_ID);
			if (child == null) {
				child = memento.createChild(EMAIL_TABLE_ID);
			}
			return child;
		}
		return null;
		
	}

	/**
	 * An empty selection is ignored, so the table keeps its last filter.
	 */
	private void labelChanged(ISelection iselection) {
		if (!iselection.isEmpty()){
			StructuredSelection selection = (StructuredSelection) iselection;
			LabelViewSelection labelSelection = (LabelViewSelection) selection.getFirstElement();
			FilterExpr filter = buildTagFilter(labelSelection);

			FilterChangedEvent filterChangedEvent = new FilterChangedEvent(this, filter);
			
			E_PredefinedTag emailTypeFilter = labelSelection.getEmailTypeFilter();

			// For a predefined tag the tag itself picks the column layout, replacing the email
			// type filter carried by the selection.
			if (labelSelection.isPredefinedTag()) {
				emailTypeFilter = (E_PredefinedTag)labelSelection.getFirstTag();
			}
			filterChanged(filterChangedEvent, emailTypeFilter);
			// Runs after filterChanged so the sort applies to the new content; the SENT list is
			// ordered by the sent column, newest first.
			if (labelSelection.getFirstTag().equals(E_PredefinedTag.SENT)) {
				EmailContentProvider contentProvider = emailTable.getEmailContentProvider();
				if (contentProvider != null) {
					contentProvider.sortColumn(E_EmailColumn.SENT, ISortableLazyContentProvider.Order.DESC);
				}
			}
			selectDefault();
		}
	}

	/**
	 * Chooses the builder by the type of the first tag; any other tag type yields a null filter.
	 */
	private FilterExpr buildTagFilter(LabelViewSelection selection) {
		I_Tag firstTag = selection.getFirstTag();
		if (firstTag instanceof E_PredefinedTag) {
			return buildFilterPredefinedTagFilter(selection);
		} else if (firstTag instanceof DO_Tag) {
			return buildUserDefinedTagFilter(selection);
		}
		return null;
	}

	/**
	 * Combines the tag's own filter with the archive filter, e.g. tag filter T and archive filter
	 * A give (T AND A); the archive filter is not null-checked here.
	 */
	private FilterExpr buildFilterPredefinedTagFilter(LabelViewSelection selection) {
		E_EmailArchiveFilter archiveFilter = selection.getArchiveFilter();
		FilterExpr filter = selection.getFirstTag().getFilterExprForFilter();
		filter = new FilterComposition(filter, E_LogOp.AND, archiveFilter.getFilterExpr());
		return filter;
	}

	/**
	 * Selected user tags are ORed into one TAG_FILTER part, e.g. t1, t2, t3 give ((t1 OR t2) OR
	 * t3); an empty list adds no tag part, and the email type and archive parts are each added
	 * under their own key only when non-null.
	 */
	private FilterExpr buildUserDefinedTagFilter(LabelViewSelection selection) {
		MultiPartFilterExpression multi = new MultiPartFilterExpression(E_Filter_Key.TAG_FILTER);
		List<I_Tag> tags = selection.getTagList();
		if (!tags.isEmpty()) {
			I_Tag tag = tags.get(0);
			FilterExpr filter = tag.getFilterExprForFilter();
			for (int i = 1; i < tags.size(); i++) {
				tag = tags.get(i);
				filter = new FilterComposition(filter, E_LogOp.OR, tag.getFilterExprForFilter());
			}
			multi.putFilterExpression(E_Filter_Key.TAG_FILTER, filter);
		}
		E_PredefinedTag emailType = selection.getEmailTypeFilter();
		if (emailType != null) {
			multi.putFilterExpression(E_Filter_Key.EMAIL_TYPE_FILTER, emailType.getFilterExprForFilter());
		}
		E_EmailArchiveFilter archiveFilter = selection.getArchiveFilter();
		if (archiveFilter != null) {
			multi.putFilterExpression(E_Filter_Key.ARCHIVE_TYPE_FILTER, archiveFilter.getFilterExpr());
		}
		return multi;
	}

	/**
	 * Unlike labelChanged, this path neither sorts nor calls selectDefault.
	 */
	private void filterChanged(ISelection iselection) {
		if (!iselection.isEmpty()){
			StructuredSelection selection = (StructuredSelection) iselection;
			FilterViewSelection filterSelection = (FilterViewSelection) selection.getFirstElement();
			FilterExpr filter = buildTagNodeFilter(filterSelection);

			FilterChangedEvent filterChangedEvent = new FilterChangedEvent(this, filter);
			
			E_PredefinedTag emailTypeFilter = filterSelection.getEmailTypeFilter();
			filterChanged(filterChangedEvent, emailTypeFilter);
		}
	}

	/**
	 * Same flow as filterChanged, but the node supplies its folder expression instead of its
	 * filter expression.
	 */
	private void folderChanged(ISelection iselection) {
		if (!iselection.isEmpty()){
			StructuredSelection selection = (StructuredSelection) iselection;
			FolderViewSelection filterSelection = (FolderViewSelection) selection.getFirstElement();
			FilterExpr filter = buildFolderFilter(filterSelection);

			FilterChangedEvent filterChangedEvent = new FilterChangedEvent(this, filter);
			
			E_PredefinedTag emailTypeFilter = filterSelection.getEmailTypeFilter();
			filterChanged(filterChangedEvent, emailTypeFilter);
		}
	}

	/**
	 * The node must return a MultiPartFilterExpression or the cast fails; its email type and
	 * archive parts are set from the selection, and both values must be non-null here.
	 */
	private FilterExpr buildTagNodeFilter(FilterViewSelection filterSelection) {
		DO_TagNode node = filterSelection.getFilterSelection();
		E_PredefinedTag emailType = filterSelection.getEmailTypeFilter();
		E_EmailArchiveFilter archiveFilter = filterSelection.getArchiveFilter();
		MultiPartFilterExpression multi = (MultiPartFilterExpression) node.getFilterExprForFilter();
		multi.putFilterExpression(E_Filter_Key.EMAIL_TYPE_FILTER, emailType.getFilterExprForFilter());
		multi.putFilterExpression(E_Filter_Key.ARCHIVE_TYPE_FILTER, archiveFilter.getFilterExpr());
		return multi;
	}

	private FilterExpr buildFolderFilter(FolderViewSelection filterSelection) {
		DO_TagNode node = filterSelection.getFilterSelection();
		E_PredefinedTag emailType = filterSelection.getEmailTypeFilter();
		E_EmailArchiveFilter archiveFilter = filterSelection.getArchiveFilter();
		MultiPartFilterExpression multi = (MultiPartFilterExpression) node.getFilterExprForFolder();
		multi.putFilterExpression(E_Filter_Key.EMAIL_TYPE_FILTER, emailType.getFilterExprForFilter());
		multi.putFilterExpression(E_Filter_Key.ARCHIVE_TYPE_FILTER, archiveFilter.getFilterExpr());
		return multi;
	}

	/**
	 * Order matters: the table is filtered first, the selection is then checked against the new
	 * rows, and last the columns switch to the layout of the given tag.
	 */
	private void filterChanged(FilterChangedEvent event, E_PredefinedTag tag) {
		emailTable.filterChanged(event);
		resetSelection();
		emailTable.showEmailColumnConfig(tag);
	}

	/**
	 * With no prior selection the first row's data object is selected, if the table has rows and
	 * that row already carries an object; otherwise the prior selection is applied again to the
	 * refiltered rows.
	 */
	private void resetSelection() {
		ISelection priorSelection  = emailTable.getSelection();
		if (priorSelection.isEmpty()) {
			Table table = emailTable.getTableViewer().getTable();
			if (table.getItemCount() > 0) {
				DO_DaishoObject obj = (DO_DaishoObject) table.getItem(0).getData();
				if (obj != null) {
					StructuredSelection select = new StructuredSelection(obj);
					emailTable.setSelection(select);
				}
			}
		} else {
			emailTable.setSelection(priorSelection);
		}
	}

	private class OpenEmailListener implements IDoubleClickListener {

		public void doubleClick(DoubleClickEvent event) {
			new OpenEmailInNewWindowAction(emailTable, emailTable.getShell()).run();
		}
	}

	private class KeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			// stateMask must equal CTRL exactly, so Ctrl+Shift+A does not match.
			if (e.stateMask == SWT.CTRL && e.keyCode == 'a') {
				selectAll();
			}
			if (e.character == SWT.DEL || e.character == SWT.BS) {
				delete();
			}
		}

		private void selectAll() {
		}

		private void delete() {
			// The first selected index is kept before trashing so the selection stays at that
			// position, e.g. with rows 3 and 4 trashed, index 3 is selected again afterwards.
			int firstSelectionIndex = emailTable.getSelectionIndex();

			new MoveToTrashAction(emailTable, getSite().getShell())
					.run();
			emailTable.setSelection(firstSelectionIndex);
		}
	}

	/**
	 * Held in fields so dispose removes the same listener instances that setupSelectionListeners
	 * added.
	 */
	private ISelectionChangedListener labelListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			labelChanged(event.getSelection());
		}
	};
	
	private ISelectionChangedListener filterListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			filterChanged(event.getSelection());
		}
	};
	
	private ISelectionChangedListener folderListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			folderChanged(event.getSelection());
		}
	};
	
	/**
	 * Any create, delete or update of work environments reloads the whole table.
	 */
	private class WorkEnvListener extends DO_ObjectTypeListener_Adapter {
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			emailTable.reload();
		}
		
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			emailTable.reload();
		}
		
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			emailTable.reload();
		}
	}
	
	private DO_ObjectTypeListener_Adapter objectTypeAdapter = new DO_ObjectTypeListener_Adapter() {
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			// Every updated object is cast to DO_Mail; a mail marked deleted leaves the table
			// unless the table still shows it, and the rows are refreshed afterwards.
			for (DO_DaishoObject obj : updatedObjectsList) {
				DO_Mail mail = (DO_Mail) obj;
				// the trash list keeps its deleted mails
				if (mail.isDeleted() && !emailTable.isShown(mail)) {
					emailTable.remove(obj);
				}
			}
			emailTable.refresh();
		}
		
		// New mails only trigger a refresh, with no removal pass.
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			emailTable.refresh();
		}
	};
	
	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.EMAIL_LIST;
	}
	
	/**
	 * Picks the first row only when no email message is selected in the service and the table
	 * holds at least one mail.
	 */
	private void selectDefault() {
		ISelection selection = SelectionService.getInstance().getSelection(Id.EMAIL_MESSAGE);
		if (selection.isEmpty() && emailTable.getEmailCounts() > 0) {
			emailTable.setSelection(0);
		}
	}
	
	public ISelectionProvider getSelectionProvider() {
		return getSite().getSelectionProvider();
	}
}
