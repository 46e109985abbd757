/*
 * Lets the user pick a mail's importance, shown as a label and a read-only combo filled from
 * E_Mail_Importance.toArray(). The combo binds to an integer attribute: loadFromAttr maps the
 * stored int through E_Mail_Importance.getImportance and selects the result, while storeInAttr
 * writes the selected importance's code back, or the NORMAL code when nothing is selected. Without
 * an attached attribute loadFromAttr disables the widget.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Mail_Importance;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Combo for choosing the importance of a mail.
 * 
 * @see E_Mail_Importance
 */
public class EmailImportanceCombo extends Composite implements IDaishoWidget {

	// *** INSTANCE VARIABLES...
	private final ComboViewer comboViewer;
	private final Combo combo;
	private final Label label;

	// ************************************************************************

	public EmailImportanceCombo(final Composite parent, final int style) {
		super(parent, style);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		this.label = new Label(this, SWT.NONE);
		this.label.setText(Messages.getString("EmailImportanceCombo.0")); //$NON-NLS-1$

		// The viewer creates its own Combo; the field below takes it from the viewer for layout
		// and enabling.
		this.comboViewer = new ComboViewer(this, SWT.READ_ONLY);
		this.combo = this.comboViewer.getCombo();
		this.combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.comboViewer.setContentProvider(new ArrayContentProvider());
		// A plain LabelProvider shows each importance by its toString text.
		this.comboViewer.setLabelProvider(new LabelProvider());
		this.comboViewer.setInput(E_Mail_Importance.toArray());
	}

	@Override
	protected void checkSubclass() {
	}

	// ************************************************************************
	// IDaishoWidget Interface
	// ************************************************************************

	// *** INTERFACE VARIABLES
	private DA_Int attr = null;

	@Override
	public void attachAttribute(final DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only integer attributes are accepted; any other type throws with its type name and keeps
		// the earlier binding.
		if (attr instanceof DA_Int) {
			this.attr = (DA_Int) attr;
			return;
		}

		throw new Err_InvalidAttrType(attr.getE_Type().toString());
	}

	@Override
	public void loadFromAttr() {
		final boolean enabled = this.attr != null;

		if (enabled) {
			// The stored number is the importance's code, the same value storeInAttr writes back.
			final int value = this.attr.getInt();
			final E_Mail_Importance importance = E_Mail_Importance.getImportance(value);
			final StructuredSelection selection = new StructuredSelection(importance);
			this.comboViewer.setSelection(selection);
		}

		this.setEnabled(enabled);
	}

	@Override
	public void storeInAttr() {
		if (this.attr != null) {
			final StructuredSelection selection = (StructuredSelection) this.comboViewer.getSelection();
			// An empty selection stores NORMAL's code, so the attribute always receives an
			// importance code once bound.
			if (!selection.isEmpty()) {
				final E_Mail_Importance importance = (E_Mail_Importance) selection.getFirstElement();
				this.attr.set(Integer.valueOf(importance.code));
			}
			else this.attr.set(Integer.valueOf(E_Mail_Importance.NORMAL.code));
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// The combo and label are switched together with the composite so both show the same
		// state.
		this.combo.setEnabled(enabled);
		this.label.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
