/*
 * Wizard page listing parse or sync errors in a single-selection table whose columns, labels,
 * content, sort order and data all come from the delegate's TableConfig. Under the table, a spacer
 * pushes a print button and a show-detail button to the right. The detail button is enabled only
 * while a row is selected. Each time the page is shown, the callback loads the table input through
 * the config and hands it to the viewer. The next page is chosen by name from the delegate.
 */
package com.miberex.daisho.sync.view;

import com.miberex.daisho.sync.delegate.AbstractErrorDelegate;
import com.miberex.daisho.sync.delegate.TableConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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

public class ErrorListPage extends SyncWizardPage {
	final AbstractErrorDelegate delegate;
	final TableConfig tableConfig;

	TableViewer viewer;

	public ErrorListPage(AbstractErrorDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
		// Taken once here; the page keeps this config even if the delegate would later return
		// another.
		this.tableConfig = delegate.getTableConfig();
	}

	@Override
	public void createContents(Composite container) {
		container.setLayout(new GridLayout());
		final Table table = new Table(container, SWT.SINGLE | SWT.FULL_SELECTION
						| SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Columns must exist before the viewer's label provider is attached, since it fills them
		// by column index.
		tableConfig.createColumns(table);

		viewer = new TableViewer(table);
		viewer.setLabelProvider(tableConfig.getLabelProvider());
		viewer.setContentProvider(tableConfig.getContentProvider());
		viewer.setComparator(tableConfig.getComparator());

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Three columns: the spacer grabs all extra width, so both buttons sit at the right edge.
		buttons.setLayout(new GridLayout(3, false));
		Label space = new Label(buttons, SWT.NONE);
		space.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		Button printButton = new Button(buttons, SWT.PUSH);
		printButton.setText(Messages.getString("ErrorListPage.0")); //$NON-NLS-1$
		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				print();
			}
		});

		final Button showErrorButton = new Button(buttons, SWT.PUSH);
		// Starts disabled because nothing is selected yet; the listener below keeps it in step
		// with the selection.
		showErrorButton.setEnabled(false);
		showErrorButton.setText(Messages.getString("ErrorListPage.1")); //$NON-NLS-1$
		showErrorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showErrorDetail(viewer.getSelection());
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				showErrorButton.setEnabled(!event.getSelection().isEmpty());
			}
		});
	}

	private void print() {
		delegate.printErrors();
	}

	private void showErrorDetail(ISelection iSelection) {
		// The table is SWT.SINGLE, so the first element is the only selected row.
		StructuredSelection selection = (StructuredSelection) iSelection;
		Object object = selection.getFirstElement();
		delegate.showErrorDetail(getShell(), object);
	}

	@Override
	public IWizardPage getNextPage() {
		// The delegate's next-page value is turned into a string and used as the page name to look
		// up, so it must match a registered page name, else getPage gives null.
		String nextPage = delegate.getNextPage().toString();
		return getWizard().getPage(nextPage);
	}

	@Override
	protected IRunnableCallback pageWasSetVisible() {
		// Unlike AbstractChangesPage there is no once-only guard, so the input is reloaded on
		// every visit.
		IRunnableCallback callback = new RunnableCallbackAdapter() {
			Object input;

			@Override
			public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
				// SubMonitor.convert also accepts a null monitor, so a null monitor does not break
				// getInput.
				SubMonitor sub = SubMonitor.convert(monitor);
				input = tableConfig.getInput(sub);
			}

			@Override
			public void finished() {
				// Input is set in finished, after run has stored it.
				viewer.setInput(input);
			}

		};
		return callback;
	}
}
