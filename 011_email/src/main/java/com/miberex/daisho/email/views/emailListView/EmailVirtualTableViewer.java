/*
 * Wraps a lazy mail table so callers work with one component and never touch the table, filter or
 * menu. The constructor builds a fixed ten-column list and creates the inner viewer with one
 * shared EmailListFilter as its content filter. It then attaches a context menu, drag support,
 * flag editing, a bold font and row-height adjustment. One listener, registered for the label,
 * filter and folder ids, resets the filter's trash and folder state on every change. Most other
 * methods delegate to the inner viewer, but filterChanged remembers its event so reload can replay
 * it, and column widths are saved and restored per tag through a memento handler.
 */
package com.miberex.daisho.email.views.emailListView;

import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.core.utils.DaishoPlatform;
import com.miberex.daisho.email.imap.treeView.FolderViewSelection;
import com.miberex.daisho.email.views.emailListView.menu.EmailMenuManager;
import com.miberex.daisho.email.views.filterTreeView.FilterViewSelection;
import com.miberex.daisho.email.views.labelView.LabelViewSelection;
import com.miberex.daisho.gui.tables.DaishoVirtualTableViewer;
import com.miberex.daisho.gui.tables.IDaishoTableViewer;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumn;
import com.miberex.daisho.gui.tables.impl.email.E_EmailColumnList;
import com.miberex.daisho.gui.tables.impl.email.EmailContentProvider;
import com.miberex.daisho.gui.tables.impl.email.EmailLabelProvider;
import com.miberex.daisho.gui_core.filters.FilterChangedEvent;
import com.miberex.daisho.gui_core.utils.FontUtil;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/*
 * Abstraction class for the table, so users of this view class don't need to know
 * about the table or filters, menu's etc.
 */

public class EmailVirtualTableViewer extends IDaishoTableViewer {
	
	/**
	 * This one instance is used by the content provider, the drag listener, the selection listener
	 * and isShown, so any change to it affects all of them.
	 */
	private final EmailListFilter emailListFilter = new EmailListFilter();
	
	private final DaishoVirtualTableViewer<E_EmailColumn, E_EmailColumnList> viewer;
	/**
	 * Column objects keyed by column enum, taken from the column provider and handed to the
	 * memento handler to read and write widths.
	 */
	private final Map<E_EmailColumnList, TableColumn> map;
	/**
	 * Tag whose column widths are on screen; saveColumnConfig stores widths under this key.
	 */
	private E_PredefinedTag currentTag = E_PredefinedTag.INBOX;
	/**
	 * Null until setMementoHandler is called, and both showEmailColumnConfig and saveColumnConfig
	 * dereference it, so it must be set before they reach it.
	 */
	private EmailTableMementoHandler mementoHandler = null;
	/**
	 * Null until the first filterChanged call; reload replays it.
	 */
	private FilterChangedEvent lastEvent;
	/**
	 * Captured by every getSelection call and restored by setSelection when it is given an empty
	 * selection.
	 */
	private int oldSelectionIndex;

	private static final SelectionService selectionService = SelectionService.getInstance();

	/**
	 * Shared by the three subscriptions made in the constructor, so a change from any of them
	 * reaches the filter the same way.
	 */
	private ISelectionChangedListener listener = new ISelectionChangedListener(){

		public void selectionChanged(SelectionChangedEvent event) {
			// Reads the selection stored under the label id, whichever of the three ids fired.
			ISelection sel = selectionService.getSelection(Id.EMAIL_LABEL);
			boolean isTrash = false;
			DO_TagNode folder = null;
			
			// With no selection or an element of another type, the filter gets isTrash false and a
			// null folder.
			if ( sel != null){
				StructuredSelection selection = (StructuredSelection) sel;
				Object object = selection.getFirstElement();
				
				if ( object instanceof LabelViewSelection){
					isTrash = ((LabelViewSelection) object).isTrash();
				} else if (object instanceof FilterViewSelection){
					isTrash = ((FilterViewSelection) object).isTrash();
				} else if (object instanceof FolderViewSelection){
					isTrash = ((FolderViewSelection) object).isTrash();
					// Only a folder selection supplies a folder; label and filter selections set
					// it back to null.
					folder = ((FolderViewSelection) object).getFilterSelection();			
				}
			}
			emailListFilter.showDeletedEmails(isTrash);
			emailListFilter.setFolder(folder);
			emailListFilter.resetExclude();
			
		};
	
	};

    
	/**
	 * Does not populate initially and takes the paging connection type from the mail type.
	 */
	public EmailVirtualTableViewer(final Composite parent, final int style) throws DaishoDB_Exception {
		this(parent, style, false, DO_Mail_Type.getInstance().getPagingConnectionType());
	}

	public EmailVirtualTableViewer(final Composite parent, final int style, boolean populate, DBConnectionType connType) throws DaishoDB_Exception {
		super(parent, style);

		setLayout(new FillLayout());
		// FLAG is added last, and FlagEditingSupport attaches to whichever column is last in the
		// table.
		List<E_EmailColumnList> emailColumnList = new ArrayList<E_EmailColumnList>();
		emailColumnList.add(E_EmailColumnList.PRIORITY);
		emailColumnList.add(E_EmailColumnList.REACTION);
		emailColumnList.add(E_EmailColumnList.HAS_ATTACHMENTS);
		emailColumnList.add(E_EmailColumnList.FROM);
		emailColumnList.add(E_EmailColumnList.TO);
		emailColumnList.add(E_EmailColumnList.SUBJECT);
		emailColumnList.add(E_EmailColumnList.SIZE);
		emailColumnList.add(E_EmailColumnList.SENT);
		emailColumnList.add(E_EmailColumnList.RECEIVED);
		emailColumnList.add(E_EmailColumnList.FLAG);
		
		ColumnProvider<E_EmailColumn, E_EmailColumnList> columnProvider = new ColumnProvider<E_EmailColumn, E_EmailColumnList>(emailColumnList);
		viewer = new DaishoVirtualTableViewer<E_EmailColumn, E_EmailColumnList>(
				this, style, DO_Mail_Type.getInstance(), E_EmailColumnList.FROM,
				columnProvider, populate, connType);
		viewer.setHeaderVisible(true);
		viewer.setLinesVisible(true);
		
		// The filter is installed before the drag support and the listeners that also use it are
		// set up.
		viewer.getContentProvider().setContentProviderFilter(emailListFilter);
		
		map = columnProvider.getColumnMap();
		
		final TableViewer tableViewer = viewer.getTableViewer();
		final Table table = tableViewer.getTable();

		// These helpers run after the viewer exists because each reads its table or its label
		// provider.
		createContextMenu(tableViewer);
		addDragSupport(tableViewer, emailListFilter);
		
		addFlagEditingSupport(tableViewer);

		setBoldFont(table);
		addRowHeightAdjuster(table);
		
		// The same listener serves all three ids, so any source change resets the filter.
		selectionService.addSelectionChangedListener(Id.EMAIL_LABEL, listener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FILTER, listener);
		selectionService.addSelectionChangedListener(Id.EMAIL_FOLDER, listener);
		
	}


	/**
	 * The adjuster registers itself with the table and the preferences in its constructor, so no
	 * reference is kept.
	 */
	private void addRowHeightAdjuster(final Table table) {
		@SuppressWarnings("unused")
		RowHeightAdjuster adjuster = new RowHeightAdjuster(table);
	}


	/**
	 * The editing support attaches itself to the table's last column in its constructor, so no
	 * reference is kept.
	 */
	private void addFlagEditingSupport(TableViewer tableViewer) {
		@SuppressWarnings("unused")
		FlagEditingSupport listener = new FlagEditingSupport(tableViewer);
	}


	/**
	 * Drags offer move or copy and carry the viewer's selection through the local selection
	 * transfer.
	 */
	private void addDragSupport(final TableViewer tableViewer, final EmailListFilter emailListFilter) {
		int ops = DND.DROP_MOVE | DND.DROP_COPY;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		
		tableViewer.addDragSupport(ops, transfers, 
				new EMailDragListener(tableViewer, emailListFilter));
	}


	private void createContextMenu(final TableViewer tableViewer) {
		EmailMenuManager menu = new EmailMenuManager(this, getShell());
		viewer.attachMenuManger(menu);
	}


	/**
	 * The label provider must be an EmailLabelProvider or the cast fails; the bold font is
	 * disposed together with this composite.
	 */
	private void setBoldFont(final Table table) {
		final Font boldFont = FontUtil.getBoldFont(table.getFont());
		final EmailLabelProvider labelProvider = (EmailLabelProvider) getTableViewer().getLabelProvider();
		labelProvider.setBoldFont(boldFont);
		addDisposeListener(new DisposeListener(){

			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
	}
	
	public void setMementoHandler(EmailTableMementoHandler mementoHandler) {
        this.mementoHandler = mementoHandler;
    }

	

	public void addDoubleClickListener(IDoubleClickListener listener) {
		viewer.addDoubleClickListener(listener);
	}

	public void removeDoubleClickListener(IDoubleClickListener listener) {
		viewer.removeDoubleClickListener(listener);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);		
	}
	
	@Override
	public ISelection getSelection() {
		// As a side effect, it records the current row index for a later empty setSelection.
		this.oldSelectionIndex = getSelectionIndex();
		return viewer.getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}
	
	@Override
	public void setSelection(ISelection selection) {
		// An empty selection reselects the remembered row: if row 5 was selected when getSelection
		// last ran, setSelection(StructuredSelection.EMPTY) selects row 5 again.
		if (!selection.isEmpty()){
			viewer.setSelection(selection);
		} else {		
			setSelection(oldSelectionIndex);
	}
	}
	
	public void setHeaderVisible(boolean visible) {
		viewer.setHeaderVisible(visible);
	}
	
	public void setLinesVisible(boolean visible) {
		viewer.setLinesVisible(visible);
	}
	
	public TableViewer getTableViewer() {
		return viewer.getTableViewer();
	}

	public void filterChanged(final FilterChangedEvent event) {
		lastEvent = event;
		viewer.filterChanged(event);
		
	}

	public void clearAll() {
		viewer.clearAll();
	}

	public void setSelection(int selectionIndex) {
		viewer.setSelection(selectionIndex);
	}

	public int getSelectionIndex(){
		return viewer.getSelectionIndex();
	}
	
	public int[] getSelectionIndices(){
		return viewer.getSelectionIndices();
	}
	
	/**
	 * True when the given mail passes the current filter settings.
	 */
	public boolean isShown(Object mail) {
		return emailListFilter.showObject(mail);
	}

	public int getEmailCounts(){
		return viewer.getTableViewer().getTable().getItemCount();
	}
		
	/**
	 * Saves the current column config and loads the saved config for the
	 * selected label
	 * 
	 * @param tag
	 */
	public void showEmailColumnConfig(final E_PredefinedTag tag) {
		// Saving first stores the outgoing widths under the old tag before currentTag is moved to
		// the new one.
		saveColumnConfig();

		mementoHandler.setColumnSizes(tag, map);
		currentTag = tag;		
	}
	
	public void saveColumnConfig() {
		// Widths are stored only while the table is visible and not on Linux; otherwise nothing is
		// saved.
		if(isVisible() && DaishoPlatform.getOS() != DaishoPlatform.OS.LINUX) {
			mementoHandler.storeColumnSizes(currentTag, map);
		};
	}

	public void reload() {
		// Does nothing before the first filterChanged call.
		if ( lastEvent != null){
			 filterChanged(lastEvent);
		}
		
	}

	public EmailContentProvider getEmailContentProvider(){
		// Returns null when the provider is of another type, and refresh calls through this
		// result.
		IDaishoLazyContentProvider contentProvider = viewer.getContentProvider();
		if ( contentProvider instanceof EmailContentProvider){
			return (EmailContentProvider) contentProvider;
		}
		return null;
	}

	public void remove(Object item) {
		viewer.remove(item);
	}

	public void refresh() {
		getEmailContentProvider().refresh(null);
		
	}

}
