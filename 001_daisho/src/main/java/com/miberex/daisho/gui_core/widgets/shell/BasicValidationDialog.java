/*
 * Extends the input dialog with live validation of its text field and a "Set As Default" checkbox.
 * On each edit, a modify listener asks the configured validation delegate about the text. It turns
 * the background to the invalid colour when the text is rejected and restores the original colour
 * once it is accepted again. setDefault and canSetAsUndefault must be called before the dialog
 * area is created, because the checkbox reads them only then. The validator is read on every edit,
 * so it can be set at any time.
 */
package com.miberex.daisho.gui_core.widgets.shell;

import com.miberex.daisho.core.validation.IValidationDelegate;
import com.miberex.daisho.core.validation.ValidatorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BasicValidationDialog extends BasicInputDialog {
	
	/**
	 * Captures the text's starting background, so it must be created after the text exists. The
	 * valid flag changes the colour only on a change of state. The initial text is not checked
	 * until the first edit, and nothing happens while no validator is set.
	 */
	private class Validator implements ModifyListener {
	
		private final Color original;
		private boolean valid = true;
		
		public Validator() {
			original = text.getBackground();
		}
		
		public void modifyText(ModifyEvent e) {
			
			if (validator != null) {
				if (validator.validate(text.getText())) {
					if (!valid) {
						text.setBackground(original);
						valid = true;
					}
				} else {
					if (valid) {
						text.setBackground(ValidatorFactory.INVALID_COLOR);
						valid = false;
					}
				}
			}
		}
	}

	private IValidationDelegate validator = null;
	private Button defaultButton;
	private boolean isDefault;
	private boolean canBeSetAsUndefault = true;


	public BasicValidationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);
		text.addModifyListener(new Validator());
		
		
		// Placed in the text field's own parent so it sits in the same layout as the field.
		defaultButton = new Button(text.getParent(), SWT.CHECK);
		defaultButton.setText("Set As Default");
		defaultButton.setSelection(isDefault);
		defaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps isDefault in step with the user's choice, so getDefault reports it after
				// the dialog closes.
				isDefault = defaultButton.getSelection();
			}
			
		});
		defaultButton.setEnabled(canBeSetAsUndefault);
		
		return control;
	}
	
	public void setValidator(IValidationDelegate validator) {
		this.validator = validator;
	}
	
	public void setDefault(boolean value) {
		isDefault = value;
	}
	
	public boolean getDefault() {
		return isDefault;
	}
	
	public void canSetAsUndefault(boolean value) {
		canBeSetAsUndefault = value;
	}
		
}
