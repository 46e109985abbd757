/*
 * Workbench preference page that shows the four sync sources (contacts, calendar, tasks, notes) as
 * rows, each with an enable checkbox and a button that opens SyncSourceConfigDialog for that
 * source. Each row holds a SyncSourceConfig taken from the SyncSourcePreferences singleton, and
 * edits from checkboxes and dialogs go straight into those shared objects. Apply and OK only call
 * save() on the singleton, while Restore Defaults resets the four configs and reloads the rows.
 * createContents must build the rows before loadPreferences runs, since loading writes into their
 * buttons.
 */
package com.miberex.daisho.sync.funambol.prefs;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SyncSourcePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * The singleton instance, so this page and every other caller of getInstance work on the same
	 * config objects.
	 */
	final SyncSourcePreferences store = SyncSourcePreferences.getInstance();

	private SyncItemDetails contactDetail;
	
	private SyncItemDetails calendarDetail;
	
	private SyncItemDetails taskDetail;
	
	private SyncItemDetails noteDetail;

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		
		Group optionsGroup = new Group(container, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		optionsGroup.setLayout(new GridLayout());
		optionsGroup.setText(Messages.getString("SyncSourcePreferencePage.0")); //$NON-NLS-1$
		
		contactDetail = new SyncItemDetails(optionsGroup, SWT.NONE);
		contactDetail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label separator = new Label(optionsGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		calendarDetail = new SyncItemDetails(optionsGroup, SWT.NONE);
		calendarDetail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		separator = new Label(optionsGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		taskDetail = new SyncItemDetails(optionsGroup, SWT.NONE);
		taskDetail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		separator = new Label(optionsGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		noteDetail = new SyncItemDetails(optionsGroup, SWT.NONE);
		noteDetail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Runs after all four rows exist; each setConfig gives its row the config its buttons need
		// before any of them can be clicked.
		loadPreferences();
		
		return container;
	}

	private void loadPreferences() {
		contactDetail.setConfig(store.getContactConfig());
		calendarDetail.setConfig(store.getCalendarConfig());
		taskDetail.setConfig(store.getTaskConfig());
		noteDetail.setConfig(store.getNoteConfig());
	}
	
	@Override
	protected void performApply() {
		store.save();
	}

	@Override
	protected void performDefaults() {
		// Defaults are applied to the live config objects, not only to the widgets, and
		// loadPreferences then refreshes the checkboxes from them.
		store.getContactConfig().restoreDefaults();
		store.getCalendarConfig().restoreDefaults();
		store.getTaskConfig().restoreDefaults();
		store.getNoteConfig().restoreDefaults();
		loadPreferences();
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
		// Saves through the same path as Apply before the base class finishes the OK handling.
		performApply();
		return super.performOk();
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * One row of the page; config stays null until setConfig is called, and both button listeners
	 * depend on it.
	 */
	private class SyncItemDetails extends Composite {
		
		final Button checkButton;
		final Button detailButton;
		SyncSourceConfig config;

		public SyncItemDetails(Composite parent, int style) {
			super(parent, style);
			setLayout(new GridLayout(2, false));
			
			checkButton = new Button(this, SWT.CHECK);
			checkButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean doSync = checkButton.getSelection();
					// Writes on every toggle instead of waiting for Apply.
					getConfig().setEnabled(doSync);
				}
			});

			detailButton = new Button(this, SWT.NONE);
			detailButton.setText(Messages.getString("SyncSourcePreferencePage.1")); //$NON-NLS-1$
			detailButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// The dialog receives this row's config object itself, so pressing OK
						// there updates the shared object the page and the singleton hold.
						SyncSourceConfigDialog dialog = new SyncSourceConfigDialog(getShell(), getConfig());
						dialog.open();
					} catch (Exception e1) {
						// Any exception while creating or running the dialog is printed to
						// standard error, and the page stays open.
						e1.printStackTrace();
					}
				}
			});
		}
		
		public void setConfig(SyncSourceConfig config) {
			this.config = config;
			// The checkbox label is the config's own name, so the row text follows the localized
			// name set in SyncSourcePreferences.
			checkButton.setText(config.getName());
			checkButton.setSelection(config.isEnabled());
		}
		
		private SyncSourceConfig getConfig() {
			return config;
		}
	}
}
