/*
 * A composite widget that shows one code-table entry's description in a read-only text box, with
 * an edit icon beside it that opens a PopupCodestableDetails for the widget's E_CodestableVarType.
 * Picking a code in the popup goes through setCodesTableEntry, which records the current
 * DO_CodeTableVar and refreshes the text, and then the popup is closed. The value is bound to a
 * DA_ForeignKey attribute: attachAttribute must run first, loadFromAttr pulls the attribute's
 * object into the widget, and storeInAttr writes the chosen entry's primary key back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.DO_CodeTableVar;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DW_CodestableVar extends Composite implements IDaishoWidget {
	
	/**
	 * Each kind of code table carries a numeric code and a heading read from the message bundle
	 * when the enum is first loaded.
	 */
	public enum E_CodestableVarType {
		INDUSTRY (1, Messages.getString("DW_CodestableVar.0")), //$NON-NLS-1$
		LEVEL (2, Messages.getString("DW_CodestableVar.1")), //$NON-NLS-1$
		AREA_OF_WORK (3, Messages.getString("DW_CodestableVar.2")); //$NON-NLS-1$

		private final int typeCode;
		private final String heading;
		E_CodestableVarType( int typeCode, String heading ) {
			this.typeCode = typeCode;
			this.heading = heading;
		}
		public int getCode() { return typeCode; }
		public String getHeading() { return heading; }
	}
	public enum E_CodestableVarActionToPerform {
		ADD(1),
		EDIT(2);
		
		public int typeCode;
		E_CodestableVarActionToPerform(int type) { this.typeCode = type; }
		public int getCode() { return typeCode; }
	}
	
	Logger log = Logger.getLogger(DW_CodestableVar.class);
	private final E_CodestableVarType ct_Type;
	private final Text text;
	private final ClickableIcon detailsButton;
	/**
	 * A new popup is created on every icon click, and this field refers only to the latest one.
	 */
	private PopupCodestableDetails codestableList = null;
	private DA_ForeignKey daishoAttr;
	/**
	 * Last entry chosen in the popup or loaded from the attribute; null is shown as an empty text
	 * box.
	 */
	private DO_CodeTableVar currentCT_Var;

	public DW_CodestableVar(Composite parent, int textboxStyle, E_CodestableVarType ct_Type) {
		super(parent, SWT.NONE);
		this.ct_Type = ct_Type;

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		// READ_ONLY is added to whatever style the caller passes, so the text changes only through
		// the popup.
		text = new Text(this, textboxStyle | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		detailsButton = new ClickableIcon(this, SWT.NULL);
		detailsButton.setImage(DW_Detail.EDIT_ICON);
		detailsButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				codestableList = new PopupCodestableDetails(	
						getShell(),
						ct_Type
				);
				
				codestableList.addCodesTableSelectionListener(new CodestableVar_small.CodesTableSelectionListener() {
					@Override
					public void codeSelected(DO_CodeTableVar table) {
						setCodesTableEntry(table);
						codestableList.close();
					}
				});
				
				Point startPoint = calcStartPoint();
				codestableList.setLocation(startPoint);
				// The popup is as wide as this widget currently is, and the popup computes its own
				// height.
				Point size = codestableList.computeSize(getSize().x, SWT.DEFAULT);
				codestableList.setSize(size);
				codestableList.open();
			}
		});
	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns this widget's top-left corner in display coordinates, so the popup opens over the
	 * text box.
	 */
	private Point calcStartPoint() {
		Point pt = new Point(0, 0);
		// TODO: Start from the bottom of the text box.
		return toDisplay(pt);
	}
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only foreign-key attributes are accepted; any other type is rejected with
		// Err_InvalidAttrType.
		if ( attr.getE_Type() == E_DA_AttrType.FOREIGN_KEY ) {
			daishoAttr = (DA_ForeignKey)attr;
		} else {
			throw new Err_InvalidAttrType(attr.get());
		}
	}

	@Override
	public void loadFromAttr() {
		if ( daishoAttr != null ) {
			setCodesTableEntry( (DO_CodeTableVar)daishoAttr.getObj() );
		}
	}

	@Override
	public void storeInAttr() {
		if ( daishoAttr != null ) {
			// With no entry chosen, the attribute keeps whatever value it already had.
			if ( currentCT_Var != null ) {
				daishoAttr.set(currentCT_Var.getPrimaryKey());
			}
		}
	}
	
	private void setCodesTableEntry( DO_CodeTableVar codesTableEntry ) {
		currentCT_Var = codesTableEntry;
		if ( currentCT_Var != null ) {
			text.setText(currentCT_Var.getDescription());
		} else {
			text.setText("");
		}
	}
	

	/**
	 * Creates a DW_AutoStorer for this widget and its text box; the instance is not kept in a
	 * field.
	 */
	public void setAutoStore() {
		new DW_AutoStorer(this, text);
	}

}
