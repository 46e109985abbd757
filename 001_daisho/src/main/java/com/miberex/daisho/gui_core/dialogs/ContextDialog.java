/*
 * A JFace dialog that creates or edits a context: its name, colour and active flag. OK runs three
 * checks against all stored contexts. The name must not be empty, no other context may already use
 * it (ignoring case), and the last active context cannot be switched off. Only when all checks
 * pass are the values copied into the context and stored through the context handler, and the
 * dialog closes with OK.
 */
package com.miberex.daisho.gui_core.dialogs;

import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.utils.StringFunctions;
import com.miberex.daisho.gui_core.widgets.DW_ColourSelectionButton;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ContextDialog extends Dialog {
	private final static int WIDTH_HINT = 400;

	private static Logger log = Logger.getLogger(ContextDialog.class);
	
	private final DH_ContextHandler handler = DH_ContextHandler.getInstance();

	private Text nameText;
	private DW_ColourSelectionButton colorSelector;
	private Button isActiveCheckbox;

	private final DO_Context context;
	private final String title;

	public ContextDialog(Shell parent, DO_Context context) {
		super(parent);
		this.context = context;
		// The title is fixed at construction from whether the context is new, and applied when the
		// shell is configured.
		this.title = context.isNew() ? Messages.getString("ContextDialog.3") : Messages.getString("ContextDialog.2");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(3, false));

		Label contextNameLabel = new Label(container, SWT.NONE);
		contextNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		contextNameLabel.setAlignment(SWT.CENTER);
		contextNameLabel.setText(Messages.getString("ContextDialog.11")); //$NON-NLS-1$

		nameText = new Text(container, SWT.BORDER);
		// Names are limited to 80 characters at input time.
		nameText.setTextLimit(80);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		nameText.setText(context.getName());
		nameText.selectAll();

		Label colorLabel = new Label(container, SWT.NONE);
		colorLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		colorLabel.setText(Messages.getString("ContextDialog.9")); //$NON-NLS-1$

		colorSelector = new DW_ColourSelectionButton(container, SWT.NONE);
		GridData buttonData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		buttonData.widthHint = 40;

		colorSelector.setLayoutData(buttonData);
		colorSelector.setColor(context.getColor());

		isActiveCheckbox = new Button(container, SWT.CHECK);
		isActiveCheckbox.setSelection(context.isActive());
		isActiveCheckbox.setText(Messages.getString("ContextDialog.12")); //$NON-NLS-1$

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// The width is fixed at WIDTH_HINT and the height is computed to fit the content at that
		// width.
		return getShell().computeSize(WIDTH_HINT, SWT.DEFAULT);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				// Builds a fresh validator on each OK press, so the checks see the contexts as
				// currently stored; a load failure is caught below.
				ContextValidator validator = new ContextValidator();

				String name = nameText.getText();
				boolean inactive = !isActiveCheckbox.getSelection();

				if (StringFunctions.isEmpty(name)) {
					MessageDialog.openWarning(super.getShell(), Messages.getString("ContextDialog.4"), Messages.getString("ContextDialog.5")); //$NON-NLS-1$ //$NON-NLS-2$
					nameText.setFocus();
				} else if (validator.contextNameExists(context, name)) {
					MessageDialog.openWarning(super.getShell(), Messages.getString("ContextDialog.6"), Messages.getString("ContextDialog.7")); //$NON-NLS-1$ //$NON-NLS-2$
					nameText.setFocus();
				} else if (inactive && validator.isLastActiveContext(context)) {
					MessageDialog.openWarning(super.getShell(), Messages.getString("ContextDialog.0"), Messages.getString("ContextDialog.1")); //$NON-NLS-1$ //$NON-NLS-2$
					// Re-ticks the checkbox so the user sees that the context must remain active.
					isActiveCheckbox.setSelection(true);
				} else {
					context.setName(nameText.getText());
					context.setColor(colorSelector.getColor());
					context.setActive(isActiveCheckbox.getSelection());

					handler.store(context, null);

					// Reached only after a successful store; this closes the dialog with the OK
					// return code. A failed check or a database exception leaves it open.
					super.buttonPressed(buttonId);
				}
			} catch (DaishoDB_Exception e) {
				// The error is only logged; the user sees no message and the dialog stays open.
				log.error(e.getMessage(), e);
			}
		} else if (buttonId == IDialogConstants.CANCEL_ID)
			super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	private class ContextValidator {
		final List<DO_DaishoObject> contextList;

		public ContextValidator() throws DaishoDB_Exception {
			contextList = DH_ContextHandler.getInstance().getAll(DO_ContextType.getInstance());
		}

		/**
		 * The edited context is skipped using equals, so keeping its own name is allowed. Matching
		 * ignores case, so "Work" and "work" count as the same name.
		 */
		private boolean contextNameExists(DO_Context context, String name) throws DaishoDB_Exception {
			for (DO_DaishoObject obj : contextList) {
				DO_Context c = (DO_Context) obj;
				if (!c.equals(context)) {
					if (c.getName().equalsIgnoreCase(name))
						return true;
				}
			}
			return false;
		}

		/**
		 * Returns true when no context other than the given one is active, including when the list
		 * holds no other contexts.
		 */
		private boolean isLastActiveContext(DO_Context context) {
			for (DO_DaishoObject obj : contextList) {
				DO_Context c = (DO_Context) obj;
				if (!c.equals(context)) {
					if (c.isActive())
						return false;
				}
			}
			return true;
		}
	}
}
