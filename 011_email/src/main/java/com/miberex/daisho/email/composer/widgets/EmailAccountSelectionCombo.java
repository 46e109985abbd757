/*
 * Lets the user pick the account a mail is sent from, shown as a label and a read-only combo in a
 * two-column grid. The constructor loads the choices once: first the work-environment mail
 * relationships whose SEND attribute is true, then the email accounts whose primary key equals one
 * of those relationships' account keys, joined with OR. Through the IDaishoWidget methods the
 * combo binds to a foreign-key attribute: attachAttribute must run first, loadFromAttr selects the
 * stored account or the configured default, and storeInAttr writes the selected account's primary
 * key back, or null when nothing is selected.
 */
package com.miberex.daisho.email.composer.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.filter.InlineFilterExpression;
import com.miberex.daisho.core.business.obj.DH_EmailAccount_Handler;
import com.miberex.daisho.core.business.obj.DH_WorkEnvMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_EmailAccount_Type;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_Relationship;
import com.miberex.daisho.core.business.obj.DO_WorkEnvMail_RelationshipType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.email.net.config.ConfigurationException;
import com.miberex.daisho.email.net.config.EmailConfigurator;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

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
 * Combo for choosing the email account a mail is sent from.
 */
public class EmailAccountSelectionCombo extends Composite implements IDaishoWidget {

	// *** INSTANCE VARIABLES...
	private final ComboViewer viewer;
	private final Combo       combo;
	private final Label       label;

	public EmailAccountSelectionCombo(final Composite parent, final int style) {
		super(parent, style);

		final GridLayout gridLayout = new GridLayout();
		// Zero spacing and margins keep the label flush against the combo in the two-column grid.
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		this.label = new Label(this, SWT.NONE);
		this.label.setText(Messages.getString("EmailAccountSelectionCombo.0")); //$NON-NLS-1$

		// READ_ONLY limits the choice to the listed accounts; no free text can be typed.
		this.combo = new Combo(this, SWT.BORDER | SWT.READ_ONLY);
		this.combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.viewer = new ComboViewer(this.combo);

		// If either query fails, the trace is printed and the viewer gets no providers or input,
		// so the combo stays empty.
		try {
			final List<DO_DaishoObject> objects = getSendingEmailAccounts();
			this.viewer.setContentProvider(new ArrayContentProvider());
			this.viewer.setLabelProvider(new EmailAccountLabelProvider());
			this.viewer.setInput(objects);

		}
		catch (final DaishoDB_Exception e) {
			e.printStackTrace();
		}

	}

	private List<DO_DaishoObject> getSendingEmailAccounts() throws DaishoDB_Exception {
		// *** GET NEEDED OBJECTS...
		final DO_WorkEnvMail_RelationshipType relType = DO_WorkEnvMail_RelationshipType.getInstance();
		// Looks up the SEND attribute's type so it can serve as the left side of the filter below.
		final DA_DaishoAttrType sendType = relType.getAttrType(DO_WorkEnvMail_RelationshipType.E_DaishoWorkEnvMail_RelationshipAttr.SEND.def
		        .getAttrID());
		final DO_EmailAccount_Type accType = DO_EmailAccount_Type.getInstance();
		final DA_DaishoAttrType accKeyType = accType.getPrimaryKeyType();

		/* SELECT Account_KEY FROM DO_WorkEnvMail_Relationship WHERE SEND = true; */
		FilterExpr filter = new BLeafFilter(sendType, E_FilterOp.EQ, Boolean.valueOf(true));
		// These relationships supply the account keys that mark an account as usable for sending.
		final List<DO_DaishoObject> relations = DH_WorkEnvMail_RelationshipHandler.getInstance()
		        .getAll(relType, filter);

		/* SELECT * FROM DO_EmailAccount WHERE ID_PK in (Account_Key...); */
		final InlineFilterExpression inlineFilter = new InlineFilterExpression(E_LogOp.OR);
		// Each relationship adds one key-equality leaf; for example, account keys K1 and K2 give
		// (key = K1 OR key = K2), and a key seen twice only repeats a condition.
		for (final DO_DaishoObject object : relations) {
			final DO_WorkEnvMail_Relationship relation = (DO_WorkEnvMail_Relationship) object;
			final PrimaryKey key = relation.getEmailAccountKey();
			inlineFilter.appendFilter(new BLeafFilter(accKeyType, E_FilterOp.EQ, key));
		}

		// The accounts returned here become the combo's choices in the order the handler gives
		// them.
		return DH_EmailAccount_Handler.getInstance().getAll(accType, inlineFilter);
	}

	// ************************************************************************
	// IDaishoWidget Interface
	// ************************************************************************

	// *** INTERFACE VARIABLES
	private DA_ForeignKey attr = null;

	@Override
	public void attachAttribute(final DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only foreign-key attributes are accepted; any other attribute throws with its type name
		// and leaves the earlier binding in place.
		if (attr instanceof DA_ForeignKey) {
			this.attr = (DA_ForeignKey) attr;
			return;
		}

		throw new Err_InvalidAttrType(attr.getE_Type().toString());
	}

	@Override
	public void loadFromAttr() {
		// Without an attached attribute the selection is left alone and the widget is disabled.
		final boolean enabled = this.attr != null;
		if (enabled) {
			Object object = this.attr.getObj();
			// An empty foreign key falls back to the configured default account; if configuration
			// fails, the object stays null and the selection is cleared.
			if (object == null) try {
				object = new EmailConfigurator().getDefaultEmailAccount();
			}
			catch (final ConfigurationException e) {
				// Do nothing... Things will be blank-ish
				e.printStackTrace();
			}

			final StructuredSelection selection = object != null ? new StructuredSelection(object)
			        : StructuredSelection.EMPTY;
			this.viewer.setSelection(selection);
		}

		setEnabled(enabled);
		getParent().layout();
	}

	@Override
	public void storeInAttr() {
		if (this.attr != null) {
			// Stores the account's primary key, not the object, so the attribute holds a reference
			// to the chosen account.
			final StructuredSelection selection = (StructuredSelection) this.viewer.getSelection();
			if (!selection.isEmpty()) {
				final DO_EmailAccount account = (DO_EmailAccount) selection.getFirstElement();
				this.attr.set(account.getPrimaryKey());
			}
			else this.attr.set(null);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The combo and label are switched together with the composite so the whole widget shows
		// the same state.
		this.combo.setEnabled(enabled);
		this.label.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	// ************************************************************************
	// Internal Classes
	// ************************************************************************

	/**
	 * Shows the account name of an email account.
	 */
	private class EmailAccountLabelProvider extends LabelProvider {

		public String getText(Object element) {
			// Elements that are not accounts get no text.
			if (element instanceof DO_EmailAccount) {
				DO_EmailAccount account = (DO_EmailAccount) element;
				return account.getAccountName();
			}

			return null;
		}

	}

}
