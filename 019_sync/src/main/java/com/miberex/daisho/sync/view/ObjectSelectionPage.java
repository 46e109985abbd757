/*
 * Lists sync items in a checkbox table, where the user checks which ones to synchronize. Columns,
 * labels, content and sort order come from the table config, and the initial check state comes
 * from the delegate's check state provider. When the page is shown, a run step loads the input
 * through the table config and finished sets it on the viewer. Buttons invert, clear or check all
 * rows, and pressing Next passes both the checked and the unchecked items to the delegate.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.core.interfaces.ISyncItemMapping;
import com.miberex.daisho.sync.delegate.AbstractSelectionDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * Page for selecting objects to synchronize.
 *
 */
public class ObjectSelectionPage extends SyncWizardPage {
	
	/**
	 * Supplies the check state provider and the next page, and receives the saved selection.
	 */
	final AbstractSelectionDelegate delegate;
	final TableConfig tableConfig;
	CheckboxTableViewer viewer;
	
	public ObjectSelectionPage(AbstractSelectionDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
		tableConfig = delegate.getTableConfig();
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.view.SyncWizardPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createContents(Composite container) {
		
		container.setLayout(new GridLayout());
		
		// CHECK gives each row a checkbox; SINGLE limits the highlighted row to one, while any
		// number of rows can be checked.
		Table table = new Table(container, SWT.CHECK | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableConfig.createColumns(table);

				
		viewer = new CheckboxTableViewer(table);
		viewer.setLabelProvider(tableConfig.getLabelProvider());
		viewer.setContentProvider(tableConfig.getContentProvider());
		// Gives the initial checked state of each row when the input is set.
		viewer.setCheckStateProvider(delegate.getCheckStateProvider());
		viewer.setComparator(tableConfig.getComparator());
		
		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Four columns: the spacer, which takes the spare width, then the three buttons.
		buttons.setLayout(new GridLayout(4, false));
		Label space = new Label(buttons, SWT.NONE);
		space.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		Button invertButton = new Button(buttons, SWT.PUSH);
		invertButton.setText(Messages.getString("ObjectSelectionPage.0")); //$NON-NLS-1$
		invertButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				invert();
			}
		});
		
		Button deselectButton = new Button(buttons, SWT.PUSH);
		deselectButton.setText(Messages.getString("ObjectSelectionPage.1")); //$NON-NLS-1$
		deselectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deselectAll();
			}
		});
		
		Button selectButton = new Button(buttons, SWT.PUSH);
		selectButton.setText(Messages.getString("ObjectSelectionPage.2")); //$NON-NLS-1$
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.miberex.daisho.sync.view.SyncWizardPage#pageWasSetVisible()
	 */
	@Override
	protected IRunnableCallback pageWasSetVisible() {
		IRunnableCallback callback = new RunnableCallbackAdapter() {
			// Holds the result of run until finished hands it to the viewer.
			private Object input;
			
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				SubMonitor sub = SubMonitor.convert(monitor);
				this.input = tableConfig.getInput(sub);
			}
			
			public void finished() {
				viewer.setInput(input);
				tableConfig.layout();
				
				}
		}; 
		return callback;
	}


	/**
	 * Invert the selection.
	 */
	private void invert() {
		// The unchecked list must be built before clearing, because after clearing every row would
		// count as unchecked. Example: rows A, B, C with only A checked gives B and C, which end
		// up checked.
		List<ISyncItemMapping> unselected = getUnselectedItems();
		
		viewer.setAllChecked(false);
		viewer.setCheckedElements(unselected.toArray());
	}

	/**
	 * Select all items.
	 */
	private void selectAll() {
		viewer.setAllChecked(true);
	}

	/**
	 * Deselect all items.
	 */
	private void deselectAll() {
		viewer.setAllChecked(false);
	}

	/**
	 * @return the checked items
	 */
	private List<ISyncItemMapping> getSelectedItems() {
		// Get selected objects
		Object[] selected = this.viewer.getCheckedElements();
		
		// Get selected objects as a list
		List<ISyncItemMapping> items = new ArrayList<ISyncItemMapping>(selected.length);
		for (Object object : selected) {
			// The cast assumes every checked element is an ISyncItemMapping.
			items.add((ISyncItemMapping)object);
		}
		return items;
	}

	/**
	 * @return the items that are not checked
	 */
	private List<ISyncItemMapping> getUnselectedItems() {
		Object input = viewer.getInput();
		
		// All elements come from the content provider on the current input, not from the rows the
		// table shows.
		Object[] all = tableConfig.getContentProvider().getElements(input);
		List<ISyncItemMapping> checked = getSelectedItems();
		List<ISyncItemMapping> delta = new ArrayList<ISyncItemMapping>();
		
		// Fill unselected with items that appear in all but not checked
		for (Object o : all) {
			// contains compares by equals, checking each element against the whole checked list.
			if (!checked.contains(o)) delta.add((ISyncItemMapping)o);
		}
		return delta;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		String nextPage = delegate.getNextPage().toString();
		return getWizard().getPage(nextPage);
	}
	
	/* (non-Javadoc)
	 * Write the selection to the delegate.
	 */
	private void saveSelection() {
		List<ISyncItemMapping> selectedItems = getSelectedItems();
		List<ISyncItemMapping> unselectedItems = getUnselectedItems();
				
		// Both lists are passed, so the delegate receives the items that were left out as well as
		// the chosen ones.
		delegate.saveSelection(selectedItems, unselectedItems);
	}

	
	@Override
	public void nextPressed() {
		// The selection is written to the delegate when Next is pressed.
		saveSelection();
	}
}
