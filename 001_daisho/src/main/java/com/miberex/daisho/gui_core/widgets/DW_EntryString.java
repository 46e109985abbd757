/*
 * Wraps one SWT Text that fills the composite and binds it to a STRING or INT attribute.
 * attachAttribute checks the attribute type and keeps the attribute. loadFromAttr copies the
 * attribute's string into the text box, and storeInAttr writes the text back according to the
 * attribute's concrete class. A paste-list context menu is added only on request, and the
 * remaining public methods pass straight through to the inner Text.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Int;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.actions.PasteListAction;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * This class extends Composite
 * 
 */
public class DW_EntryString extends Composite implements IDaishoWidget {
	private Text txtEntry;
	/**
	 * Null until attachAttribute succeeds; while it is null, storeInAttr does nothing and
	 * loadFromAttr clears the text box.
	 */
	private DA_DaishoAttr daishoAttr;
	
	public DW_EntryString(Composite parent, int style, int textboxStyle, boolean enableMultiLinePaste) {
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);

		txtEntry = new Text(this, textboxStyle);
		txtEntry.setTabs(0);
		txtEntry.setEnabled(true);
		txtEntry.setEditable(true);
		FormData formData = new FormData();
		// Attaching all four edges at 0% and 100% with zero offset stretches the text box over the
		// whole composite as it resizes.
		formData.bottom = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		txtEntry.setLayoutData(formData);
		// Gives the composite the text box's colour so any area the text box does not cover looks
		// the same.
		setBackground(txtEntry.getBackground());

		// Without the flag, no custom menu is set on the text box.
		if (enableMultiLinePaste)
			setPasteList();
	}
	
	/**
	 * Set the context menu to paste the list of selected items to the text area
	 */
	private void setPasteList() {
		PasteListAction pasteListAction = new PasteListAction(txtEntry);
		Menu menu = pasteListAction.createContextMenu(txtEntry);
		txtEntry.setMenu(menu);
	}
	
	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// STRING and INT are the only accepted types; any other type throws Err_InvalidAttrType
		// and leaves the previous attribute attached.
		if (attr.getE_Type() != E_DA_AttrType.STRING && attr.getE_Type() != E_DA_AttrType.INT)
			throw new Err_InvalidAttrType(attr.get());
		daishoAttr = attr;
	}
	
	@Override
	public void storeInAttr() {
		if (daishoAttr != null) {
			String text = txtEntry.getText();
			// The write-back branches on the attribute's class, not on its E_DA_AttrType; an
			// attached attribute that is neither DA_String nor DA_Int receives nothing.
			if (daishoAttr instanceof DA_String) {
				DA_String stringAttr = (DA_String)daishoAttr;
				stringAttr.set(text);
			} else if (daishoAttr instanceof DA_Int) {
				DA_Int intAttr = (DA_Int)daishoAttr;
				intAttr.set(text);
			}
		}
	}
	
	@Override
	public void loadFromAttr() {
		// Both a missing attribute and a null value end in an empty text box, so setText is never
		// given null.
		if (daishoAttr != null)
			if (daishoAttr.get() != null)
				txtEntry.setText(daishoAttr.get());
			else
				txtEntry.setText("");
		else
			txtEntry.setText("");

	}

	public Point getSelection() {
		return txtEntry.getSelection();
	}

	public String getText() {
		return txtEntry.getText();
	}
	
	public void setText(String newString) {
		txtEntry.setText(newString);
	}

	public void setTextLimit(int limit) {
		txtEntry.setTextLimit(limit);
	}
	
	public int getLineCount() {
		return txtEntry.getLineCount();
	}

	public void setEditable(boolean b) {
		txtEntry.setEditable(b);
		
	}

	public void addKeyListener(KeyAdapter newKeyAdaptor) {
		txtEntry.addKeyListener(newKeyAdaptor);
		
	}

}
