/*
 * Runs the second wizard step: a checkbox table of contacts, all checked by default, and a single
 * button that starts the export or, while one is running, asks it to stop. Starting takes a
 * snapshot of the checked contacts and of the message page's text and sharing choice, then runs a
 * ProgressThread that exports each contact with its own unit of progress. The UI thread and the
 * export thread share the snapshot fields and the stop flag. When the progress monitor reports
 * completion through finished, the button is disabled and the page becomes complete, which allows
 * the wizard to move on.
 */
package com.miberex.daisho.skype.wizard;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.gui_core.progress.IProgressFinishedListener;
import com.miberex.daisho.gui_core.progress.ProgressMonitor;
import com.miberex.daisho.gui_core.progress.ProgressThread;
import com.miberex.daisho.skype.contacts.SkypeContactExport;
import com.miberex.daisho.skype.contacts.SkypeContacts;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ExportContactSelectionPage extends WizardPage implements IProgressFinishedListener {
	private CheckboxTableViewer checkboxTableViewer;
	private ProgressMonitor monitor;
	private Button exportButton;
	/**
	 * True from the first click onward; the button listener uses it to choose between starting and
	 * stopping.
	 */
	private boolean exporting = false;
	/**
	 * Set by the stop action and read by the export thread before each contact.
	 */
	private boolean exportStopped = false;
	/**
	 * Checked elements captured when the export starts; the export thread iterates over this
	 * array.
	 */
	private Object[] objects = null;
	private String authMessage = null;
	private boolean authorizeUsers = false;
	
	/**
	 * Create the wizard page.
	 */
	public ExportContactSelectionPage() {
		super("selection"); //$NON-NLS-1$
		setTitle(Messages.getString("ExportContactSelectionPage.1")); //$NON-NLS-1$
		setDescription(Messages.getString("ExportContactSelectionPage.2")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		setControl(container);

		checkboxTableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		checkboxTableViewer.setContentProvider(new ArrayContentProvider());
		checkboxTableViewer.setLabelProvider(new ContactLabelProvider());
		final Table table = checkboxTableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table spans one column and three rows, so the select-all button, the deselect-all
		// button and the empty label at 364 stack in the second column beside it.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));

		final TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(470);
		newColumnTableColumn.setText(Messages.getString("ExportContactSelectionPage.3")); //$NON-NLS-1$

		final Button selectAllButton = new Button(container, SWT.NONE);
		selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		selectAllButton.setText(Messages.getString("ExportContactSelectionPage.4")); //$NON-NLS-1$
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkboxTableViewer.setAllChecked(true);
			}
		});

		final Button deselectAllButton = new Button(container, SWT.NONE);
		deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		deselectAllButton.setText(Messages.getString("ExportContactSelectionPage.5")); //$NON-NLS-1$
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkboxTableViewer.setAllChecked(false);
			}
		});
		new Label(container, SWT.NONE);

		Label noteContactsWillLabel = new Label(container, SWT.WRAP);
		noteContactsWillLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		noteContactsWillLabel.setText(Messages.getString("ExportContactSelectionPage.6")); //$NON-NLS-1$
		// Fills the second column of the note's row, so the progress monitor and the export button
		// begin a new row together.
		new Label(container, SWT.NONE);

		monitor = new ProgressMonitor(container, SWT.NONE);
		monitor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		monitor.setProgressFinishedListener(this);
		
		exportButton = new Button(container, SWT.NONE);
		exportButton.setText(Messages.getString("ExportContactSelectionPage.7")); //$NON-NLS-1$
		exportButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Stays disabled unless the contact lookup below returns at least one contact.
		exportButton.setEnabled(false);
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// One button serves both actions; its text is changed in doExport to reflect the
				// second role.
				if (!exporting) {
					doExport();
				} else {
					stopExport();
				}
			}

		});
		
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The progress monitor writes its status text into this full-width label on the last row.
		monitor.setProgressLabel(label);

		// This input is replaced by the setInput below, which checks the new elements again.
		List<DO_Contact> contacts = SkypeContactExport.getNonSkypeContacts();
		checkboxTableViewer.setInput(contacts.toArray());
		checkboxTableViewer.setAllChecked(true);

		Object[] cons = SkypeContacts.getContactsWithNewSkypeIds().toArray();
		// An empty result leaves the export button disabled and the table empty.
		if (cons.length > 0) {
			exportButton.setEnabled(true);
		}
		checkboxTableViewer.setInput(cons);
		checkboxTableViewer.setAllChecked(true);
		checkboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() != null) {
					exportButton.setEnabled(true);
				} else {
					exportButton.setEnabled(false);
				}
				
			}
		});


		// The page stays incomplete until finished is called, so the wizard cannot advance before
		// the export ends.
		setPageComplete(false);
	}

	private void doExport() {
		if(!exporting){
			exporting = true;
			// The message and sharing choice are read once here, so edits made on the message page
			// during the export do not affect it.
			authMessage = getMessagePage().getAuthMessage();
			authorizeUsers = getMessagePage().isAuthorizeUsers();
			exportButton.setText(Messages.getString("ExportContactSelectionPage.8")); //$NON-NLS-1$
			// Only contacts checked at the moment of the click are exported; checks changed later
			// are ignored.
			objects = checkboxTableViewer.getCheckedElements();
			new ExportThread(monitor).start();
		}
	}

	private void stopExport() {
		// The loop finishes the contact it is working on and then returns before starting the next
		// one.
		exportStopped = true;
	}

	@Override
	public void finished() {
		// Disabling the button prevents a second export of the same contacts.
		exportButton.setEnabled(false);
		setPageComplete(true);
	}

	public void cancelled() {
		// Marks the progress monitor as cancelled, which the export loop checks before each
		// contact.
		monitor.setCanceled(true);
	}
	
	private String getAuthMessage(){
		return authMessage;
	}
	
	private boolean getAuthorizeUsers(){
		return authorizeUsers;
	}
	
	private ExportContactMessagePage getMessagePage() {
		// Relies on the message page being registered under the name "message" and on it being an
		// ExportContactMessagePage.
		return (ExportContactMessagePage) getWizard().getPage("message"); //$NON-NLS-1$
	}

	private class ExportThread extends ProgressThread {

		public ExportThread(IProgressMonitor monitor) {
			super(monitor);
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// One unit covers setup and one covers each contact, so three checked contacts give
			// four units in total.
			SubMonitor subMonitor = SubMonitor.convert(monitor, objects.length + 1);
			SkypeContactExport exporter = new SkypeContactExport();
			subMonitor.worked(1);
			for (Object object : objects) {
				// An early return skips subMonitor.done(), leaving the remaining units of work
				// unreported.
				if (exportStopped || monitor.isCanceled()) {
					return;
				}
				DO_Contact contact = (DO_Contact) object;
				// The task name is the localized prefix followed by the contact's full name, so
				// the monitor shows which contact is being exported.
				subMonitor.setTaskName(Messages.getString("ExportContactSelectionPage.11") + contact.getFullName()); //$NON-NLS-1$
				// Each contact gets its own child monitor that is worth one unit of the parent's
				// total.
				exporter.exportContact(contact, getAuthMessage(), getAuthorizeUsers(), subMonitor.newChild(1));
			}
			subMonitor.done();
		}

	}

	private class ContactLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (element instanceof DO_Contact) {
				DO_Contact contact = (DO_Contact) element;
				return (contact.getFullName());
			}
			// Elements that are not contacts get no label text.
			return null;
		}
	}
}
