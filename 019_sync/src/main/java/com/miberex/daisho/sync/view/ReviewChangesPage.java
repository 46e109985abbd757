/*
 * Shows the pending changes in five tabs for new, mapped, updated, merged and deleted items, each
 * built from a table config the delegate supplies. A tab is only created when its config is
 * non-null, and otherwise its viewer field stays null. When the page becomes visible, run loads
 * each table's input under one progress monitor split into five units, and finished sets the
 * inputs and lays out the tables. Loading and display of the mapped and merged tables are skipped
 * when their viewer is null.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractReviewDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * View the changes waiting to be synchronized.
 *
 */
public class ReviewChangesPage extends SyncWizardPage {
	
	final AbstractReviewDelegate delegate;
	final TableConfig newItemConfig;
	final TableConfig mappedItemConfig;
	final TableConfig updatedItemConfig;
	final TableConfig mergedItemConfig;
	/**
	 * The configs are read once in the constructor, and any of them may be null.
	 */
	final TableConfig deletedItemConfig;
		
	private TableViewer newItemsViewer;
	private TableViewer mappedItemsViewer;
	private TableViewer updatedItemsViewer;
	private TableViewer mergedItemsViewer;
	private TableViewer deletedItemsViewer;

	public ReviewChangesPage(AbstractReviewDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
		this.newItemConfig = delegate.getNewItemsTableConfig();
		this.mappedItemConfig = delegate.getMappedItemsTableConfig();
		this.updatedItemConfig = delegate.getUpdatedItemsTableConfig();
		this.mergedItemConfig = delegate.getMergedItemsTableConfig();
		this.deletedItemConfig = delegate.getDeletedItemsTableConfig();
		
	}
	

	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.view.SyncWizardPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createContents(Composite container) {
		
		container.setLayout(new GridLayout());
		
		final CTabFolder tabFolder = new CTabFolder(container, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// createTab returns null for a null config, and the tab order follows the order of these
		// calls.
		newItemsViewer = createTab(Messages.getString("ReviewChangesPage.0"), tabFolder, newItemConfig); //$NON-NLS-1$
				
		mappedItemsViewer = createTab(Messages.getString("ReviewChangesPage.1"), tabFolder, mappedItemConfig); //$NON-NLS-1$

		updatedItemsViewer = createTab(Messages.getString("ReviewChangesPage.2"), tabFolder, updatedItemConfig); //$NON-NLS-1$

		mergedItemsViewer = createTab(Messages.getString("ReviewChangesPage.3"), tabFolder, mergedItemConfig); //$NON-NLS-1$

		deletedItemsViewer = createTab(Messages.getString("ReviewChangesPage.4"), tabFolder, deletedItemConfig); //$NON-NLS-1$
		
		// Selects whichever tab was created first.
		tabFolder.setSelection(0);
	}
	
	private TableViewer createTab(String name, CTabFolder tabFolder, TableConfig tableConfig) {
		if (tableConfig != null) {
			final CTabItem newItemsTab = new CTabItem(tabFolder, SWT.NONE);
			newItemsTab.setText(name);
			// The table's parent is the tab folder itself, since CTabItem.setControl only accepts
			// a control that is a child of the folder.
			final Table table = new Table(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
			
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			
			// Columns must exist before the viewer is built on the table.
			tableConfig.createColumns(table);
			
			newItemsTab.setControl(table);
			
			TableViewer viewer = new TableViewer(table);
			viewer.setLabelProvider(tableConfig.getLabelProvider());
			viewer.setContentProvider(tableConfig.getContentProvider());
			viewer.setComparator(tableConfig.getComparator());
			return viewer;
		} else {
			return null;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.view.SyncWizardPage#pageWasSetVisible()
	 */
	@Override
	protected IRunnableCallback pageWasSetVisible() {
		IRunnableCallback callback = new RunnableCallbackAdapter() {

			Object newItems;
			Object mappedItems;
			Object updatedItem;
			Object mergedItems;
			Object deletedItems;

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Five units, one for each newChild(1). When mapped or merged is skipped its unit
				// is never used. Example: with both skipped, 3 of the 5 units are reported.
				SubMonitor sub = SubMonitor.convert(monitor, 5);
				newItems = newItemConfig.getInput(sub.newChild(1));
				updatedItem = updatedItemConfig.getInput(sub.newChild(1));
				deletedItems = deletedItemConfig.getInput(sub.newChild(1));
				// The check uses the viewer, not the config: createTab left the viewer null only
				// when the config was null.
				if (mappedItemsViewer != null) mappedItems = mappedItemConfig.getInput(sub.newChild(1));
				if (mergedItemsViewer != null) mergedItems = mergedItemConfig.getInput(sub.newChild(1));
								
			}
			
			public void finished() {
				
				// finished uses the inputs that run stored in this callback's fields.
				newItemsViewer.setInput(newItems);
				newItemConfig.layout();

				updatedItemsViewer.setInput(updatedItem);
				updatedItemConfig.layout();
				
				deletedItemsViewer.setInput(deletedItems);
				deletedItemConfig.layout();
								
				if (mappedItemsViewer != null) {
					mappedItemsViewer.setInput(mappedItems);
					mappedItemConfig.layout();
				}
				
				if (mergedItemsViewer != null) {
					mergedItemsViewer.setInput(mergedItems);
					mergedItemConfig.layout();				
				}
				
			};
		};
		
		return callback;
	}
}
