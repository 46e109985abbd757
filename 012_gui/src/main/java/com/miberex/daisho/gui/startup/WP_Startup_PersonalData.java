/*
 * Collects the owner's title, first, middle and last name and email address on one startup wizard
 * page. Modify listeners on the first-name, last-name and email fields call updatePageComplete,
 * which shows at most one error message and marks the page complete only when all three are
 * non-empty and the email passes EmailAddressValidator. The read-only combo offers preset titles
 * and copies the chosen one into the free-text title field. nextPressed copies the field texts
 * into the shared StartupConfig owner data, where the review page reads them. createControl must
 * run before the other methods, because it creates the widgets they read.
 */
package com.miberex.daisho.gui.startup;

import com.miberex.daisho.core.startup.StartupConfig;
import com.miberex.daisho.core.utils.EmailAddressValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WP_Startup_PersonalData extends StartupWizardPage {
	
	/**
	 * Holds the title that nextPressed saves; the combo only fills it in, and the user can also
	 * type any title here.
	 */
	private Text titleText;
	private Combo titleBeforeNameCombo;
	private Text middleNameText;
	private Text emailAddressText;
	private Text lastNameText;
	private Text firstNameText;

	
	/**
	 * Create the wizard page.
	 */
	public WP_Startup_PersonalData(String name) {
		super(name);
		setTitle(Messages.getString("WP_Startup_PersonalData.1")); //$NON-NLS-1$
		setDescription(Messages.getString("WP_Startup_PersonalData.2")); //$NON-NLS-1$
		// The page starts incomplete; only updatePageComplete can mark it complete.
		setPageComplete(false);
	}
	
	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		setControl(container);
		
		Label description = new Label(container, SWT.WRAP);
		description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		description.setText(Messages.getString("WP_Startup_PersonalData.3")); 
		
		Group ownerDetailsGroup = new Group(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Each row takes four cells: a right-aligned caption, then the input (the name and email
		// fields span two cells), then a filler or note. The email row fills only three.
		gridLayout.numColumns = 4;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		ownerDetailsGroup.setLayout(gridLayout);
		ownerDetailsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ownerDetailsGroup.setText(Messages.getString("WP_Startup_PersonalData.4")); 
		
		Label titleLabel = new Label(ownerDetailsGroup, SWT.RIGHT);
		titleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		titleLabel.setText(Messages.getString("WP_Startup_PersonalData.5")); 
		
		titleText = new Text(ownerDetailsGroup, SWT.BORDER);
		titleText.setLayoutData(new GridData(50, SWT.DEFAULT));

		titleBeforeNameCombo = new Combo(ownerDetailsGroup, SWT.READ_ONLY);
		titleBeforeNameCombo.setLayoutData(
									new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleBeforeNameCombo.add(Messages.getString("WP_Startup_PersonalData.7")); 
		titleBeforeNameCombo.add(Messages.getString("WP_Startup_PersonalData.14")); 
		titleBeforeNameCombo.add(Messages.getString("WP_Startup_PersonalData.15")); 
		
		// The fourth and fifth titles are added only when their message strings are non-null and
		// non-empty, so the combo holds three, four or five entries.
		String ms = Messages.getString("WP_Startup_PersonalData.16"); 
		if (ms != null && !ms.equals("")) { //$NON-NLS-1$
			titleBeforeNameCombo.add(ms);
		}
		
		String miss = Messages.getString("WP_Startup_PersonalData.17"); 
		if (miss != null && !miss.equals("")) { //$NON-NLS-1$
			titleBeforeNameCombo.add(miss);
		}
		// Entry 0 is the starting choice and counts as "no title": choosing it clears the title
		// field. Choosing index 2, for example, copies that entry's text into titleText. Typing in
		// titleText does not change the combo.
		titleBeforeNameCombo.select(0);
		titleBeforeNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = titleBeforeNameCombo.getSelectionIndex();
				if (index > 0) {
					String selection = titleBeforeNameCombo.getItem(index);
					titleText.setText(selection);	
				} else {
					titleText.setText(""); //$NON-NLS-1$
				}
			}
		});

		// An empty cell that completes the four-column title row.
		new Label(ownerDetailsGroup, SWT.NONE);

		Label firstNameLabel = new Label(ownerDetailsGroup, SWT.RIGHT);
		firstNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		firstNameLabel.setText(Messages.getString("WP_Startup_PersonalData.6")); 
		
		firstNameText = new Text(ownerDetailsGroup, SWT.BORDER);
		firstNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// This focus lasts only until setVisible runs, which moves focus to the title field.
		firstNameText.forceFocus();
		firstNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		new Label(ownerDetailsGroup, SWT.NONE);

		Label middleNameLabel = new Label(ownerDetailsGroup, SWT.RIGHT);
		middleNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		middleNameLabel.setText(Messages.getString("WP_Startup_PersonalData.8")); 
		
		middleNameText = new Text(ownerDetailsGroup, SWT.BORDER);
		middleNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Label optionalLabel = new Label(ownerDetailsGroup, SWT.NONE);
		optionalLabel.setText(Messages.getString("WP_Startup_PersonalData.10")); 
		
		Label lastNameLabel = new Label(ownerDetailsGroup, SWT.RIGHT);
		lastNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lastNameLabel.setText(Messages.getString("WP_Startup_PersonalData.9")); 
		
		lastNameText = new Text(ownerDetailsGroup, SWT.BORDER);
		lastNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lastNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
		
		new Label(ownerDetailsGroup, SWT.NONE);
		Label emailLabel = new Label(ownerDetailsGroup, SWT.RIGHT);
		emailLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		emailLabel.setText(Messages.getString("WP_Startup_PersonalData.11")); 
		
		emailAddressText = new Text(ownerDetailsGroup, SWT.BORDER);
		emailAddressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		emailAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
		
		// Sets the keyboard tab order for the group's inputs.
		ownerDetailsGroup.setTabList(new Control[]{ 
				titleText, titleBeforeNameCombo, 
				firstNameText, middleNameText, lastNameText, 
				emailAddressText});
		// Checks the fields once at build time, so the first-name error shows at once on the empty
		// form. The check reads all three required fields, so it must come after they are created.
		updatePageComplete();
	}
	
	/**
	 * The rules are checked in a fixed order, and the first one that fails sets its message. With
	 * first name "Ann", last name empty and any email, the message is .21 and the page is
	 * incomplete. Only the exact empty string counts as empty, so a field holding only spaces
	 * passes the emptiness check.
	 */
	private void updatePageComplete() {
		if (firstNameText.getText().equals("")) { 
			setErrorMessage(Messages.getString("WP_Startup_PersonalData.19")); 
			setPageComplete(false);
		} else if (lastNameText.getText().equals("")) { 
			setErrorMessage(Messages.getString("WP_Startup_PersonalData.21")); 
			setPageComplete(false);
		} else if (emailAddressText.getText().equals("")) { 
			setErrorMessage(Messages.getString("WP_Startup_PersonalData.23")); 
			setPageComplete(false);
		} else if (!EmailAddressValidator.isEmailValid(emailAddressText.getText())) {
			setErrorMessage(Messages.getString("WP_Startup_PersonalData.24")); 
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	@Override
	public void nextPressed() {
		// Writes into the shared owner config that the review page's getPersonalInfo reads. The
		// title is saved as typed, and an empty middle name is saved as an empty string.
		StartupConfig.OwnerData config = StartupConfig.getOwnerConfig();
		config.setTitleBeforeName(titleText.getText());
		config.setFirstName(firstNameText.getText());
		config.setMiddleName(middleNameText.getText());
		config.setLastName(lastNameText.getText());
		config.setEmailAddress(emailAddressText.getText());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus moves to the title field on every call, including calls that hide the page.
		titleText.forceFocus();
	}
}
