/*
 * Wraps one SWT Text in a zero-margin GridLayout composite and binds it to a STRING attribute,
 * reading it with loadFromAttr and writing it with storeInAttr. Nearly every public method
 * forwards to the inner Text, including listener registration, colours, font, focus, selection and
 * enablement, so callers act on the text box rather than the composite. The three-argument
 * constructor makes Return move focus to the next control. The four-argument constructor instead
 * installs the paste-list context menu and adds no Return handling.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_String;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.actions.PasteListAction;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * This class extends Composite
 * 
 */
public class DW_EntryText extends Composite implements IDaishoWidget {
	private Text txtEntry;
	/**
	 * Set by attachAttribute; while null, storeInAttr and loadFromAttr leave everything unchanged.
	 */
	private DA_String daishoAttr;
	
	public DW_EntryText(Composite parent, int widgetStyle, int textboxStyle) {
	    super(parent, widgetStyle);
	    // Zero spacing and margins let the text box take the composite's full area.
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.verticalSpacing = 0;
	    gridLayout.marginWidth = 0;
	    gridLayout.marginHeight = 0;
	    gridLayout.horizontalSpacing = 0;
	    setLayout(gridLayout);

	    txtEntry = new Text(this, textboxStyle);
	
	    txtEntry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    // setBackground is overridden below to forward to the text box, so this call reapplies the
	    // text box's own colour to the text box itself.
	    this.setBackground(txtEntry.getBackground());
	    
		txtEntry.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// tab out on enter
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Rewriting the traversal detail makes Return behave like Tab and move focus
					// to the next control.
					e.detail = SWT.TRAVERSE_TAB_NEXT;
				}
				
			}
		});
	}
	
	/**
	 * Builds the same layout as the other constructor but adds the paste-list menu and no
	 * Return-to-Tab listener; the tabOnEnter argument is not read.
	 */
	public DW_EntryText(Composite parent, int widgetStyle, int textboxStyle, boolean tabOnEnter) {
		super(parent, widgetStyle);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);

		txtEntry = new Text(this, textboxStyle);
		
		txtEntry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setBackground(txtEntry.getBackground());
		setPasteList();
	}

	public Text getTextArea() {
		return txtEntry;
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
		// Only STRING is accepted; the cast below assumes every STRING-typed attribute is a
		// DA_String instance.
		if (attr.getE_Type() != E_DA_AttrType.STRING)
			throw new Err_InvalidAttrType(attr.get());
		daishoAttr = (DA_String)attr;
	}
	
	@Override
	public void storeInAttr() {
		if (daishoAttr != null)
			daishoAttr.set(this.txtEntry.getText());
	}
	
	@Override
	public void loadFromAttr() {
		// A null attribute value clears the text box.
		if (daishoAttr != null)
			this.txtEntry.setText(daishoAttr.get() != null ? daishoAttr.get() : "");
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
	
	public void replaceTextRange(int startIndex, int endIndex, String string) {
		String oldString = txtEntry.getText();
		// Rebuilds the whole string, so it needs 0 <= startIndex <= endIndex <= length, otherwise
		// substring throws. For example, "abcdef" with 1, 3, "XY" gives "a" + "XY" + "def" =
		// "aXYdef".
		txtEntry.setText(oldString.substring(0, startIndex) + string + oldString.substring(endIndex));
	}
	
	public int getCaretPosition() {
		return txtEntry.getCaretPosition();
	}

	public void addModifyListener(ModifyListener newListener) {
		txtEntry.addModifyListener(newListener);
		
	}

	/**
	 * Colour getters and setters go to the text box, so the composite's own background is never
	 * changed through them.
	 */
	@Override
	public Color getBackground() {
		return txtEntry.getBackground();
	}

	public Color getForeground() {
		return txtEntry.getForeground();
	}

	@Override
	public void setBackground(Color color) {
		txtEntry.setBackground(color);
	}

	public void setForeground(Color color) {
		txtEntry.setForeground(color);
	}

	public void setFont(Font font) {
		txtEntry.setFont(font);
		
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		txtEntry.addKeyListener(listener);
		
	}
	
	public void removeKeyListener(KeyListener listener) {
		txtEntry.removeKeyListener(listener);
		
	}
	
	public void addFocusListener(FocusListener listener) {
		txtEntry.addFocusListener(listener);
		
	}
	public void removeFocusListener(FocusListener listener) {
		txtEntry.removeFocusListener(listener);
	}
	
	public void addMouseListener(MouseListener listener) {
		txtEntry.addMouseListener(listener);
	}
	public void removeMouseListener(MouseListener listener) {
		txtEntry.removeMouseListener(listener);
	}
	
	public void addMouseTrackListener(MouseTrackListener listener) {
		txtEntry.addMouseTrackListener(listener);
	}
	
	public void removeMouseTrackListener(MouseTrackListener listener) {
		txtEntry.removeMouseTrackListener(listener);
	}
	
	@Override
	public void addTraverseListener(TraverseListener listener) {
		txtEntry.addTraverseListener(listener);
	}
	
	@Override
	public void removeTraverseListener(TraverseListener listener) {
		txtEntry.removeTraverseListener(listener);
	}

	public void setSelection(Integer position) {
		// Unboxes the Integer, so a null position throws a NullPointerException; a single index
		// places the caret there with an empty selection.
		txtEntry.setSelection(position.intValue());
		
	}

	public void addSelectionListener(SelectionListener listener) {
		txtEntry.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		txtEntry.removeSelectionListener(listener);
	}

	public boolean setFocus() {
		return txtEntry.setFocus();
		
	}

	/**
	 * Returns the same Text as getTextArea, typed only as Widget.
	 */
	public Widget getTextField() {
		return txtEntry;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disables the inner text box as well as the composite, so it cannot take input or focus
		// while disabled.
		txtEntry.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	public void setEditable(boolean editable) {
		txtEntry.setEditable(editable);
		// Changing editability also replaces the background, light shadow grey when read-only and
		// white when editable, which overrides any colour set earlier through setBackground.
		if (!editable)
			txtEntry.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		else
			txtEntry.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}
	
}
