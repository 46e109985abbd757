/*
 * Lets the user edit the list of report titles kept in the shared reporting preference store.
 * createContents builds a list with edit, remove and add controls, loads the stored titles into it
 * and keeps a copy of them. Edits change only the on-screen list until performApply or performOk
 * writes its items back, replacing the stored list and its size. performDefaults refills the list
 * from the store's default titles without saving them.
 */
package com.miberex.daisho.reports.titles;

import com.miberex.daisho.gui_core.widgets.shell.BasicInputDialog;
import com.miberex.daisho.reports.prefs.ReportingPreferenceStore;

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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to manage the report titles
 */
public class TitlePreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**Preference store*/
	private static ReportingPreferenceStore prefStore = ReportingPreferenceStore.getInstance();
	
	/**Text to add a new title*/
	private Text newTitleText;
	/**SWT list holding the titles*/
	private org.eclipse.swt.widgets.List titleList;
	/**To save the orginal list of titles*/
	private String[] memory;

	/**
	 * Constructor
	 */
	public TitlePreferencesPage() {
		super();
	}

	@Override
	public void init(final IWorkbench workbench) {
	}
	
	/**
	 * Builds a two-column group: the list spans two rows beside the stacked edit and remove
	 * buttons, and the text field and add button share the last row.
	 */
	@Override
	protected Control createContents(final Composite parent) {
				
		final Composite container = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();		
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL,
				SWT.BEGINNING, true, false));
		
		final Group titleGroup = new Group(container, SWT.NONE);
		titleGroup.setLayout(new GridLayout(2, false));
		titleGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		titleGroup.setText(Messages.TitlePreferencesPage_0);
		
		this.titleList = new org.eclipse.swt.widgets.List(titleGroup,
				SWT.BORDER | SWT.V_SCROLL);
		// One column wide and two rows tall, so the edit and remove buttons stack to its right;
		// heightHint asks for about 100 pixels of height.
		final GridData gd = new GridData(SWT.FILL,
				SWT.FILL, false, true,1,2);
		gd.heightHint = 100;
		this.titleList.setLayoutData(gd);
		
		final Button editTitleButton = new Button(titleGroup, SWT.NONE);
		editTitleButton.setLayoutData(new GridData(
				SWT.FILL, SWT.TOP, false, false));
		editTitleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				TitlePreferencesPage.this.editTitle();
			}
		});
		editTitleButton.setText(Messages.TitlePreferencesPage_1);

		
		final Button removeTitleButton = new Button(
				titleGroup, SWT.NONE);
		removeTitleButton.setLayoutData(new GridData(
				SWT.FILL, SWT.TOP, false, false));
		removeTitleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				TitlePreferencesPage.this.removeTitle();
			}
		});
		removeTitleButton.setText(Messages.TitlePreferencesPage_2);
		
		this.newTitleText = new Text(titleGroup, SWT.BORDER);
		this.newTitleText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		// Text typed into this field is capped at 16 characters.
		this.newTitleText.setTextLimit(16);
		
		final Button addTitleButton = new Button(titleGroup, SWT.NONE);
		addTitleButton.setLayoutData(new GridData(
				SWT.FILL, SWT.CENTER, false, false));
		addTitleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				TitlePreferencesPage.this.addText(TitlePreferencesPage.this.newTitleText,titleList);
			}

		});
		addTitleButton.setText(Messages.TitlePreferencesPage_3);
		
		// Loads the stored titles first, so memorizeSettings copies what the store held when the
		// page opened.
		this.initializeValues();
		this.memorizeSettings();
		return container;
	}

	
	private void memorizeSettings(){
		final String[] items = titleList.getItems();
		// Cloning gives memory its own array, so later changes to the list widget do not alter it.
		this.memory = items.clone();
	}

	
	/**
	 * Opens an input dialog prefilled with the selected title and writes whatever it returns back
	 * into the same row; with no selection the index is -1 and nothing happens.
	 */
	private void editTitle() {
		final int selectedItem = this.titleList.getSelectionIndex();
		if (selectedItem < 0) {
			return;
		}
		String title = this.titleList.getItem(selectedItem);
		Shell shell = new Shell();//FIXME make it appear in the correct location
		final BasicInputDialog editor = new BasicInputDialog(shell);
	    editor.setTitle(title);
	    editor.setMessage(Messages.TitlePreferencesPage_4);
	    editor.setUserInput(title);	      
	    editor.open();
	    final String newTitle = editor.getUserInput();
		this.titleList.setItem(selectedItem, newTitle);
	}

	/**
	 * Removes the selected title from the list
	 */
	private void removeTitle() {
		final int selection = this.titleList.getSelectionIndex();
		if (selection < 0) {
			return;
		}
		this.titleList.remove(selection);
	}

	/**
	 * Adds the text of the given field to the list if it is not already there
	 * @param from
	 * @param to
	 */
	private void addText(final Text from, final List to){
		// The trimmed text is what gets compared and added, so "  Q1  " is stored as "Q1"; blank
		// input only clears the field.
		final String text = from.getText().trim();
		if(text.equals("") || (from.getText() == null)){ //$NON-NLS-1$
			from.setText(""); //$NON-NLS-1$
		} else {
			// Compares against the items already in the list widget, the same widget the add
			// button passes as to; the match is exact and case-sensitive, so "Q1" and "q1" can
			// both be added.
			final String[] items = this.titleList.getItems();
			for(final String item: items){//Only adds if item does not already exists
				if(item.equals(text)){
					final MessageBox box = new MessageBox(this.getShell(), SWT.ICON_ERROR | SWT.OK);
					box.setText(Messages.TitlePreferencesPage_5);
					box.setMessage(Messages.TitlePreferencesPage_6);
					box.open();
					return;
				}
			}
			to.add(text);
			from.setText(""); //$NON-NLS-1$
		}
	}


	/**
	 * Initialize default values for this preference page.
	 */
	private void initializeValues() {
		final String[] titles = prefStore.getTitleList();
		this.titleList.setItems(titles);
	}

	/**
	 * Saves the on-screen items as the whole stored list: setTitleList writes each item at its
	 * index and then sets the size, so older entries past the new size stay in the store but are
	 * no longer read.
	 */
	public void performApply() {
		prefStore.setTitleList(this.titleList.getItems());
	}
	
	@Override
	public boolean performOk() {
		// Saving happens before the superclass finishes, so OK persists the list even if Apply was
		// never pressed.
		this.performApply();
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Only the widget changes here; the defaults reach the store once performApply or
		// performOk runs.
		final String[] defaults = prefStore.getDefaultTitleList();
		this.titleList.setItems(defaults);
	}

}
