package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Ribbon holding the account and importance settings of a mail.
 */
public class EmailSettingsRibbon extends Composite {

	// *** INSTANCE VARIABLES...
	private final EmailImportanceCombo importance;
	private final EmailAccountSelectionCombo account;

	// ************************************************************************

	public EmailSettingsRibbon(final Composite parent, final int style) {
		super(parent, style);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		// Account comes first, so it sits in the left column of the two-column grid.
		this.account = new EmailAccountSelectionCombo(this, SWT.NONE);
		this.importance = new EmailImportanceCombo(this, SWT.NONE);
	}

	// ************************************************************************

	/**
	 * Binds the widgets to the given mail; must be called before loading or storing.
	 * 
	 * @param email
	 * @see #attachAttributes(DO_Mail)
	 */
	public void setEmail(final DO_Mail email) {
		// Must come before loadFromAttributes or storeInAttributes; until then both combos have no
		// attribute, so load disables them and store does nothing.
		attachAttributes(email);
	}

	/**
	 * Bind the attributes of the email object to the widgets that it will displays...
	 * 
	 * @param email a non-null DO_Mail object
	 */
	private void attachAttributes(final DO_Mail email) {
		// *** GET THE ATTRIBUTES AND BIND TO APPROPRIATE WIDGET
		try {
			// If the account attribute is rejected, the exception skips the importance binding as
			// well.
			this.account.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.ACCOUNT.def.getAttrID()));
			this.importance.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.IMPORTANCE.def.getAttrID()));
		}
		catch (final Err_InvalidAttrType e) {
			e.printStackTrace();
		}

		// The layout is redone even when binding failed.
		layout(true, true);
	}

	/**
	 * Load the two comboBoxes from the attached attributes.
	 * 
	 * @see #attachAttributes(DO_Mail)
	 */
	public void loadFromAttributes() {
		this.account.loadFromAttr();
		this.importance.loadFromAttr();
	}

	/**
	 * stores the currently selected items of both comboBoxes in the attached attributes
	 * 
	 * @see #attachAttributes(DO_Mail)
	 */
	public void storeInAttributes() {
		this.account.storeInAttr();
		this.importance.storeInAttr();
	}

}
