/*
 * Shows the sender of a mail as one clickable recipient item, built from two string attributes
 * holding the name and the address. Callers must attach both through attachAttributes before
 * loadFromAttr, because the single-attribute entry point always throws. Each load disposes the
 * previous item and creates a fresh one, and isEmpty reports whether an item currently exists.
 */
package com.miberex.daisho.email.address;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DW_FromRecipientList extends Composite implements IDaishoWidget,
		IEmptinessProvider {

	private DA_DaishoAttr nameAttr = null;
	private DA_DaishoAttr addressAttr = null;

	public DW_FromRecipientList(final Composite parent, final int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}

	@Override
	public void attachAttribute(final DA_DaishoAttr attr)
			throws Err_InvalidAttrType {
		// Always rejects, because this widget needs a name attribute and an address attribute
		// together.
		throw new Err_InvalidAttrType("This class only accepts 2 attributes"); //$NON-NLS-1$

	}

	public void attachAttributes(final DA_DaishoAttr nameAttr,
			final DA_DaishoAttr addressAttr) throws Err_InvalidAttrType {
		// Both must be string attributes; otherwise neither field changes and the exception
		// message names both types.
		if (nameAttr instanceof DA_String && addressAttr instanceof DA_String) {
			this.nameAttr = nameAttr;
			this.addressAttr = addressAttr;
		} else {
			throw new Err_InvalidAttrType(nameAttr.getE_Type().toString()
					+ " " //$NON-NLS-1$
					+ addressAttr.getE_Type().toString());

		}
	}

	@Override
	public void loadFromAttr() {
		// Clear
		clear();

		if (this.nameAttr != null && this.addressAttr != null) {

			// The owning mail is read from the name attribute's object only. The item gets no
			// trailing comma because there is a single sender.
			final DO_Mail email = (DO_Mail) this.nameAttr.getDO_DaishoObject();
			@SuppressWarnings("unused")
			// for checkstyle
			final DW_RecipientListItem linkName = new DW_RecipientListItem(
					this, SWT.NONE, this.nameAttr.get(), this.addressAttr.get(),
					false, email);
		}

		// Re-layout so the new item takes the place of the disposed one on screen.
		layout();
	}

	/**
	 * @return true if this composite is empty (no items).
	 */
	public boolean isEmpty() {
		final Control[] children = getChildren();
		if (children == null || children.length == 0) {
			return true;
		}
		return false;

	}

	@Override
	public void storeInAttr() {

	}

	public void clear() {
		// remove all children
		for (final Control c : getChildren()) {
			c.dispose();
		}
	}

}
