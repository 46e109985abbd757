package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.gui_core.widgets.DW_CodestableVar.E_CodestableVarType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup with the entries of one code table (CodestableVar_small). Its close button closes the
 * popup; the caller closes it after a selection.
 */
public class PopupCodestableDetails extends Shell {

	private final CodestableVar_small codestable;

	public PopupCodestableDetails(Shell parent, E_CodestableVarType type) {
		// NO_TRIM means no title bar or close box, so only the popup's own button or the caller
		// can close it.
		super(parent, SWT.NO_TRIM);
		setLayout(new FillLayout());
		codestable = new CodestableVar_small(this, SWT.BORDER, type);
	}

	public void addCodesTableSelectionListener(CodestableVar_small.CodesTableSelectionListener listener) {
		// Listeners are attached to the code table itself, so they receive its selection events
		// rather than shell events.
		codestable.addCodesTableSelectionListnener(listener);
	}

	public void removeCodesTableSelectionListener(CodestableVar_small.CodesTableSelectionListener listener) {
		codestable.removeCodesTableSelectionListnener(listener);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
