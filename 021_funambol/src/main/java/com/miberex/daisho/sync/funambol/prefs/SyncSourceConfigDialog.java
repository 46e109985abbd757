/*
 * Lets the user edit one SyncSourceConfig in a dialog with three inputs: a read-only combo for the
 * sync mode, a text field for the remote name and a row of radio buttons for the data format.
 * createDialogArea fills every widget from the config's current values and its lists of allowed
 * modes and MIME types. Nothing is written back while the user edits. Only okPressed copies the
 * widget values into the config through storeConfig, so Cancel or closing the window leaves the
 * config as it was.
 */
package com.miberex.daisho.sync.funambol.prefs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SyncSourceConfigDialog extends Dialog {
	/**
	 * Shared with the caller, so the setters called from storeConfig change the caller's object
	 * directly.
	 */
	private final SyncSourceConfig config;
	ComboViewer syncModeSelection;
	Text remoteNameText;
	DataFormatSelection formatSelection;
	Button autoMergeButton;

	public SyncSourceConfigDialog(Shell parentShell, SyncSourceConfig config) {
		super(parentShell);
		this.config = config;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		Group syncDirGroup = new Group(container, SWT.NONE);
		syncDirGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		syncDirGroup.setText(Messages.getString("SyncSourceConfigDialog.0"));
		syncDirGroup.setLayout(new GridLayout());
		
		Combo directionCombo = new Combo(syncDirGroup, SWT.READ_ONLY);
		// The viewer turns the SyncMode array given as input into combo entries, with text from
		// SyncModeLabelProvider; the initial selection is the config's current mode.
		syncModeSelection = new ComboViewer(directionCombo);
		syncModeSelection.setContentProvider(new ArrayContentProvider());
		syncModeSelection.setLabelProvider(new SyncModeLabelProvider());
		syncModeSelection.setInput(config.getAvailableSyncModes());
		StructuredSelection selection = new StructuredSelection(config.getSyncMode());
		syncModeSelection.setSelection(selection);
		
		Group advancedGroup = new Group(container, SWT.NONE);
		advancedGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		advancedGroup.setText(Messages.getString("SyncSourceConfigDialog.1"));
		// Two columns so each label sits to the left of its input: the remote-name label and text,
		// then the data-format label and the radio row.
		advancedGroup.setLayout(new GridLayout(2, false));

		Label remoteNameLabel = new Label(advancedGroup, SWT.NONE);
		remoteNameLabel.setText(Messages.getString("SyncSourceConfigDialog.2"));
		remoteNameText = new Text(advancedGroup, SWT.BORDER);
		remoteNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// SWT's Text.setText rejects null, so the config must supply a non-null remote name here.
		remoteNameText.setText(config.getRemoteName());
		
		Label dataFormatLabel = new Label(advancedGroup, SWT.NONE);
		dataFormatLabel.setText(Messages.getString("SyncSourceConfigDialog.3"));
		formatSelection = new DataFormatSelection(advancedGroup, config.getAvailableMimeTypes(), config.getMimeType());
		return area;
	}
	
	private void storeConfig() {
		// getFirstElement returns null when the combo has no selection, and that null is passed to
		// setSyncMode as is; getSelectedType below can likewise yield null.
		StructuredSelection selection = (StructuredSelection) syncModeSelection.getSelection();
		SyncMode selectedMode = (SyncMode) selection.getFirstElement();
		config.setSyncMode(selectedMode);
		config.setRemoteName(remoteNameText.getText());
		MimeType format = formatSelection.getSelectedType();
		config.setMimeType(format);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 400 by 300 pixels, whatever the content needs.
		return new Point(400, 300);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title is the localized prefix followed by the name of the config being
		// edited.
		newShell.setText(Messages.getString("SyncSourceConfigDialog.4") + config.getName());
	}
	
	@Override
	protected void okPressed() {
		// storeConfig must run before super.okPressed, which closes the dialog and disposes the
		// widgets it reads.
		storeConfig();
		super.okPressed();
	}

	private class SyncModeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			SyncMode mode = (SyncMode) element;
			// The combo shows the mode's decode field unchanged.
			return mode.decode;
		}
		
	}
	
	/**
	 * Builds one radio button per allowed MimeType in a single row, and stores each button's
	 * MimeType as its widget data so the choice can be read back without index bookkeeping.
	 */
	private class DataFormatSelection extends Composite {
		
		final Button[] buttons;
		
		public DataFormatSelection(Composite parent, MimeType[] availableTypes, MimeType selectedType) {
			super(parent, SWT.NONE);
			int typeCount = availableTypes.length;
			this.setLayout(new GridLayout(typeCount, false));
			buttons = new Button[typeCount];
			for (int i = 0; i < typeCount; i++) {
				MimeType type = availableTypes[i];
				Button button = new Button(this, SWT.RADIO);
				button.setText(type.decode);
				button.setData(type);
				// Identity comparison; a non-null selectedType that is not in availableTypes
				// leaves every button unselected.
				if (type == selectedType) {
					button.setSelection(true);
				}
				buttons[i] = button;
			}
			// With no current type the first format is preselected; for example, calendar formats
			// {ICALENDAR, VCALENDAR} with a null selection start on ICALENDAR.
			if (typeCount > 0 && selectedType == null) {
				buttons[0].setSelection(true);
			}
		}
		
		public MimeType getSelectedType() {
			// Returns the type of the first selected button in array order, or null when none is
			// selected.
			for (Button button : buttons) {
				if (button.getSelection()) {
					return (MimeType) button.getData();
				}
			}
			return null;
		}
		
	}
	
}
