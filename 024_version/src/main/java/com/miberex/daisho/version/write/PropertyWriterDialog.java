/*
 * Shows a JFace dialog for editing a version string and English and German URLs, and saves them to
 * or loads them from a properties file. Saving builds a VersionInfo from the three text fields and
 * hands it to PropertyWriter. Loading parses the file with Properties, converts it through
 * PropertyReader and fills the same fields. The fields are created in createDialogArea and read by
 * the button handlers, so those handlers need the dialog area to exist. Failures on either path
 * are printed and shown in a message box instead of propagating.
 */
package com.miberex.daisho.version.write;

import com.miberex.daisho.version.InvalidVersionException;
import com.miberex.daisho.version.InvalidVersionInfoException;
import com.miberex.daisho.version.PropertyReader;
import com.miberex.daisho.version.VersionInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PropertyWriterDialog extends Dialog {

	private Text versionText;
	private Text enUrlText;
	private Text deUrlText;

	public PropertyWriterDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Three columns per row: a label, a text field that takes the spare width, and a Test
		// button.
		container.setLayout(new GridLayout(3, false));

		Label versionLabel = new Label(container, SWT.NONE);
		versionLabel.setText("Version");
		versionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		versionText = new Text(container, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// This empty filler takes the third cell because the version row has no Test button;
		// without it, the next label would move up into this row.
		new Label(container, SWT.NONE);

		Label enUrlLabel = new Label(container, SWT.NONE);
		enUrlLabel.setText("English URL");
		enUrlLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		enUrlText = new Text(container, SWT.BORDER);
		enUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button testEnUrlButton = new Button(container, SWT.PUSH);
		testEnUrlButton.setText("Test");
		testEnUrlButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		testEnUrlButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String text = enUrlText.getText();
				testUrl(text);
			}
		});

		Label deUrlLabel = new Label(container, SWT.NONE);
		deUrlLabel.setText("German URL");
		deUrlLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		deUrlText = new Text(container, SWT.BORDER);
		deUrlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button testDeUrlButton = new Button(container, SWT.PUSH);
		testDeUrlButton.setText("Test");
		testDeUrlButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		testDeUrlButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String text = deUrlText.getText();
				testUrl(text);
			}
		});

		Composite buttonComp = new Composite(container, SWT.NONE);
		// Spans all three columns and sits at the right; the inner grid has equal-width columns,
		// so Load and Save are the same width.
		buttonComp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 3, 1));
		buttonComp.setLayout(new GridLayout(2, true));

		Button loadButton = new Button(buttonComp, SWT.NONE);
		loadButton.setText("Load Properties");
		loadButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		loadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadProperties();
			}
		});

		Button saveButton = new Button(buttonComp, SWT.NONE);
		saveButton.setText("Save Properties");
		saveButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveProperties();
			}
		});

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the default OK and Cancel buttons with one button that carries the OK id, so
		// the dialog has no Cancel button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, false);
	}

	private void testUrl(String text) {
		// Trimming first means blank or whitespace-only input launches nothing; any other text
		// goes to Program.launch, which asks the operating system to open it.
		if (text != null) {
			text = text.trim();
			if (!text.isEmpty())
				Program.launch(text);
		}
	}

	private void saveProperties() {
		try {
			String path = getSaveAsPath();
			// A null path means the file dialog was cancelled, so nothing is built or written.
			if (path != null) {
				VersionInfo info = getVersionInfo();
				writeInfoToFile(info, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openInformation(getShell(), "Oops!", e.getMessage());
		}
	}

	private void writeInfoToFile(VersionInfo info, String path) throws IOException, InvalidVersionInfoException {
		File file = new File(path);
		// PropertyWriter validates before the FileWriter is opened, so invalid info leaves an
		// existing file untouched.
		PropertyWriter propertyWriter = new PropertyWriter(info);
		// FileWriter replaces the content of an existing file; try-with-resources closes it even
		// when store throws.
		try (Writer writer = new FileWriter(file)) {
			propertyWriter.writeTo(writer);
		}
	}

	private VersionInfo getVersionInfo() throws InvalidVersionException {
		String version = versionText.getText();
		String enUrl = enUrlText.getText();
		String deUrl = deUrlText.getText();
		// Field text is passed untrimmed, in the order version, English URL, German URL; an
		// InvalidVersionException from the constructor reaches the handler in saveProperties.
		return new VersionInfo(version, enUrl, deUrl);
	}

	private String getSaveAsPath() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		// Same default file name as the load dialog, so a save and a later load point at the same
		// file.
		dialog.setFileName("version.properties");
		dialog.setText("Save As...");
		return dialog.open();
	}

	private void loadProperties() {
		try {
			String path = getLoadFromPath();
			if (path != null) {
				// The whole file is parsed before any field is set, so a failed load leaves all
				// three fields unchanged.
				VersionInfo info = readFromFile(path);
				setVersionInfo(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openInformation(getShell(), "Oops!", e.getMessage());
		}

	}

	private String getLoadFromPath() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText("Open File...");
		dialog.setFileName("version.properties");
		return dialog.open();
	}

	private VersionInfo readFromFile(String path) throws IOException, InvalidVersionInfoException,
			InvalidVersionException {
		File file = new File(path);
		Properties properties = new Properties();
		// The reader is closed before the properties are converted, so a conversion failure never
		// leaves the file open.
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		// PropertyReader turns the raw key/value pairs into a VersionInfo; its declared exceptions
		// go on to loadProperties' catch.
		PropertyReader propertyReader = new PropertyReader(properties);
		return propertyReader.getVersionInfo();
	}

	private void setVersionInfo(VersionInfo info) {
		// The version is shown as its toString() form, the same form PropertyWriter stores.
		versionText.setText(info.getVersion().toString());
		enUrlText.setText(info.getEnglishURL());
		deUrlText.setText(info.getGermanURL());
	}

	@Override
	protected Point getInitialSize() {
		// Fixes the starting width at 600 pixels and lets the height follow the content.
		return getShell().computeSize(600, SWT.DEFAULT);
	}

}
