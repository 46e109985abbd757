package com.miberex.daisho.gui_core.filters;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.E_LogOp;
import com.miberex.daisho.core.attributes.filter.FilterComposition;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.utils.LaggingModifyAdapter;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Button plus text field that filters on any of a list of address attributes; the button opens an
 * address picker whose choice fills the text.
 */
public class DF_EmailAddressFilter extends DaishoGuiFilter implements SelectionListener {

	/** The button width hint. */
	private final static int BUTTON_WIDTH_HINT = 100;
	/** The text address. */
	private final Text addressText;
	/** The search mode. */
	private final int searchMode;
	/** The attribute types. */
	private       List<DA_DaishoAttrType> attributeTypes = null;
	
	/**
	 * Constructor, sets up user interface components for this filter.
	 *
	 * @param parent the parent
	 * @param style the style
	 * @param searchMode the search mode
	 */
	public DF_EmailAddressFilter( Composite parent, int style, int searchMode ) {
		super(parent, style);
		
		this.searchMode  = searchMode;
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Button button = new Button(this, SWT.NONE);
		button.setLayoutData(new GridData(BUTTON_WIDTH_HINT, -1));
		button.addSelectionListener(this);
		// Only modes 0 and 1 give the button a label; any other mode leaves it blank.
		if (searchMode == 0) {
			button.setText(Messages.getString("DF_EmailAddressFilter.0")); //$NON-NLS-1$
		}
		else if (searchMode == 1) {
			button.setText(Messages.getString("DF_EmailAddressFilter.1")); //$NON-NLS-1$
		}
		
		addressText = new Text(this, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Rebuilds the filter 200 ms after typing settles instead of on every keystroke.
		addressText.addModifyListener(new LaggingModifyAdapter(200) {
			@Override
			public void laggingModifyText(ModifyEvent e) {
				buildFilter();
			}
		});
	}
	

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Overrides a method in {@link SelectionListener}; delegates to
	 * {@link #widgetSelected}.
	 *
	 * @param e the e
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Handles a change provided by the action event. This will be received
	 * whenever the user clicks the button.
	 *
	 * @param e the e
	 */
	public void widgetSelected(SelectionEvent e) {
		MailToAddressTable mailToTable = new MailToAddressTable(getShell(), this.searchMode);
		int z = mailToTable.open();
		// Only a dialog result of 0 copies the picked addresses into the field; any other result
		// leaves the text unchanged.
		if (z == 0) addressText.setText(mailToTable.getText());
	}

	public void setAttributes(List<DA_DaishoAttrType> types) {
		attributeTypes = types;
	}
	
	/**
	 * Builds the filter.
	 */
	private void buildFilter() {
		String addressList = addressText.getText();
		if (addressList != null) {
			if (! addressList.isEmpty()) {
				if ((attributeTypes != null) && (! attributeTypes.isEmpty())) {
					FilterExpr filter = null;
					for (DA_DaishoAttrType attributeType : attributeTypes) {
						String address = addressList.trim();
						address = "%" + address + "%";	 //$NON-NLS-1$//$NON-NLS-2$
						if (filter == null) {
							filter = new BLeafFilter(attributeType, E_FilterOp.LIKE, address);
						} else {
							FilterExpr newFilter = new BLeafFilter(attributeType, E_FilterOp.LIKE, address);
							filter = new FilterComposition(newFilter, E_LogOp.OR, filter);
						}
					}
					setFilter(filter);
					return;
				}
			}
		}
		setFilter(null);
	}

	/**
	 * Reset()
	 */
	@Override
	public void reset() {
		addressText.setText(""); //$NON-NLS-1$
	}
	
	public E_FilterType getType() {
		return E_FilterType.EMAIL_ADDRESS;
	}

}
