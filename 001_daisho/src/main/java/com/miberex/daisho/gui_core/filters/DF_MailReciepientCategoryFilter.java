package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_WorkEnvironment_Handler;
import com.miberex.daisho.core.business.obj.DO_EmailAccount;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Filters on whether the default account's address is among the recipients; the combo index picks
 * the attribute (TO, CC, BCC) and how strictly the address is matched.
 */
public class DF_MailReciepientCategoryFilter extends DaishoGuiFilter implements SelectionListener {
	/**
	 * These constants must match the order of the combo items set in the constructor.
	 */
	private static final int START_ITEM = 0;
	private static final int ONLY_RECIPIENT = 1;
	private static final int ONE_OF_THE_RECIPIENT = 2;
	private static final int CC_RECIPIENT = 3;
	private static final int BCC_RECIPIENT = 4;
	
	/*
	 * The defaut value is the first item in the list, which is all.
	 */
	private static final int ALL = START_ITEM;

	DO_Mail_Type mailType = DO_Mail_Type.getInstance();

	DA_DaishoAttrType selectedAttrType = null;
	
	/**
	 * Set by widgetSelected just before buildFilter reads it; it stays null until a non-ALL item
	 * is picked.
	 */
	E_FilterOp OPERATOR = null;

	DA_DaishoAttrType toType = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.TO.def.getAttrID());
	
	DA_DaishoAttrType ccType = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.CC.def.getAttrID());
	
	DA_DaishoAttrType bccType = mailType.getAttrType(DO_Mail_Type.E_DaishoMailAttr.BCC.def.getAttrID());
	
	DH_WorkEnvironment_Handler handler = DH_WorkEnvironment_Handler.getInstance();
	
	/**
	 * Assumes that there is the default e-mail account as default values.
	 */
	DO_EmailAccount acc = handler.getCurrentWorkEnvironment().getDefaultEmailAccount();

	private Combo combo;
	
    public DF_MailReciepientCategoryFilter(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);        
        Label theEmailWhereLabel = new Label(this, SWT.NONE);
        theEmailWhereLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        theEmailWhereLabel.setText(Messages.getString("DF_MailReciepientCategoryFilter.0"));  //$NON-NLS-1$
        
        // select does not fire a selection event, so no filter exists until the user picks an
        // item.
        combo = new Combo(this, SWT.NONE | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.setItems(new String[] { 		
        		Messages.getString("DF_MailReciepientCategoryFilter.1"),  //$NON-NLS-1$
        		Messages.getString("DF_MailReciepientCategoryFilter.2"),  //$NON-NLS-1$
        		Messages.getString("DF_MailReciepientCategoryFilter.3"),  //$NON-NLS-1$
        		Messages.getString("DF_MailReciepientCategoryFilter.4"),  //$NON-NLS-1$
        		Messages.getString("DF_MailReciepientCategoryFilter.5")});  //$NON-NLS-1$
        combo.select(START_ITEM);
        combo.addSelectionListener(this);
    }    


	@Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

	/**
	 * {@inheritDoc}
	 */
	public void widgetDefaultSelected(SelectionEvent e) {		
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(SelectionEvent e)  {
		
		int index = combo.getSelectionIndex();
		String myAddress = null;
		switch (index) {
		case  ALL:
			// Keeps the current attribute type and clears the filter; setAttributeType is not
			// called.
			selectedAttrType = getAttributeType();
			setFilter(null);
			return;
		case ONLY_RECIPIENT:
			selectedAttrType = toType;
			OPERATOR = E_FilterOp.EQ;
			// Exact match on TO; the attribute type must be set before the build, which reads it
			// back with getAttributeType.
			myAddress = acc.getFromAddress();
			// Needs here again to the attribute type handler, so when changing it here.
			setAttributeType(selectedAttrType);
			buildOnlyRiececipient(myAddress);
            return;
		case ONE_OF_THE_RECIPIENT:
			selectedAttrType = toType;
			OPERATOR = E_FilterOp.LIKE;
			// The wildcards match the address anywhere in a longer field, such as a display name
			// prefix, angle brackets or other recipients.
			myAddress = "%" + acc.getFromAddress() + "%";
			break;
		case CC_RECIPIENT:
			selectedAttrType = ccType;
			OPERATOR = E_FilterOp.LIKE;
			 myAddress = "%" + acc.getFromAddress() + "%";
			break;
		case BCC_RECIPIENT:
			selectedAttrType = bccType;
			OPERATOR = E_FilterOp.LIKE;
			myAddress = "%" + acc.getFromAddress() + "%";
			break;
		default:
			// Unknown index: the attribute type becomes null, so buildFilter returns without
			// changing the current filter.
			selectedAttrType = null;
			break;
		}
		
		// Needs here again to the attribute type handler, so when changing it here.
		setAttributeType(selectedAttrType);
		// Generates the filtering data into the filtering base class.
		buildFilter(myAddress);
	}
	
	/**
	 * Special handler for cases when the user is interested in mails
	 * having selected as the only recipient.
	 * 
	 *  Matches the address as it is, as "<" + email + ">" or as
	 *  "\"name\" ... email>", and only when the field holds no ';' separator.
	 */
	private void buildOnlyRiececipient(String myAddress) {
        
        DA_DaishoAttrType attributeType = getAttributeType(); 
        if (attributeType == null) {
            return;
        }

        //Create the filter expressions
		FilterExpr filter = null;
		
		filter = new BLeafFilter(attributeType, E_FilterOp.EQ,
				myAddress);
		
		FilterExpr filter2 = null;
		filter2 = new BLeafFilter(attributeType, E_FilterOp.EQ,
				"<" + myAddress + ">");

		FilterExpr filter3 = null;
		// Matches a quoted display name followed by the address in angle brackets, for example
		// "Name" <me@host>.
		filter3 = new BLeafFilter(attributeType, E_FilterOp.LIKE,
				"\"%\"%" + myAddress + ">");

		FilterExpr filter4 = null;
		// A ';' means several recipients, so the AND below excludes any field containing one.
		filter4 = new BLeafFilter(attributeType, E_FilterOp.NOT_LIKE,
				"%;%");

		// Combine the individual filters
		FilterComposition filterComposition = new FilterComposition(filter, E_LogOp.OR, filter2);
		filterComposition = new FilterComposition(filterComposition, E_LogOp.OR, filter3);
		// The grouping is (a OR b OR c) AND not-multiple; the AND wraps the whole OR chain.
		filterComposition = new FilterComposition(filterComposition, E_LogOp.AND, filter4);

	    setFilter(filterComposition);
	}
	
	private void buildFilter(String myAddress) {
        
        DA_DaishoAttrType attributeType = getAttributeType(); 
        if (attributeType == null) {
            return;
        }

        //Create the filter expressions
		FilterExpr filter = null;
		
		// OPERATOR and myAddress come from widgetSelected; called with a null attribute type, no
		// filter is set.
		filter = new BLeafFilter(attributeType, OPERATOR,
				myAddress);
	    setFilter(filter);
	}

	@Override
	public void reset() {
		combo.select(START_ITEM);
		// Needs here again to the attribute type handler, so when changing it here.
		selectedAttrType = getAttributeType();
		setFilter(null);
	}

	@Override
	public E_FilterType getType() {
		return E_FilterType.MAIL_RECEPIENT_CATEGORY;
	}
}
