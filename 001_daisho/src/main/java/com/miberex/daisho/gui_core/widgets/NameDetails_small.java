/*
 * A dialog-style form for editing a contact name in five text fields (title before, first, middle,
 * last, title after), with OK and Cancel buttons, closing the shell that holds it when done.
 * attachAttribute binds each field to one part of a DA_ContactName and records it in a list.
 * loadFromAttr and the OK path then walk that list to copy values into the fields and back out. OK
 * sets okPressed and stores the fields before the shell closes; Cancel or Esc only close it. The
 * caller can then ask okPressed() whether to keep the edits, and can use setEditPosition to open
 * the form at a chosen field and caret.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_ContactName;
import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.gui_core.widgets.DW_ContactName.E_NamePart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NameDetails_small extends Composite {

	/**
	 * One shared instance is attached to every text field and to the composite itself, so Esc
	 * closes the form from any of them without storing.
	 */
	private final Esc_KeyAdapter escListener = new Esc_KeyAdapter();
	
	private final DW_NewPaste_EntryText titleAfterText;
	private final DW_NewPaste_EntryText firstNameText;
	private final DW_NewPaste_EntryText middleNameText;
	private final DW_NewPaste_EntryText lastNameText;
	private final DW_NewPaste_EntryText titleBeforeText;
	private final Button okButton;
	private final Button cancelButton;

	
	/**
	 * Filled only by attachAttribute, in field order; until then loadFromAttr and
	 * storeInAttributes loop over nothing. A second attachAttribute call adds the fields again, so
	 * each would be loaded and stored twice.
	 */
	private List<IDaishoWidget> lstDaishoGUIElements = new ArrayList<IDaishoWidget>(5);
	
	/**
	 * Set only by the OK handler; Cancel, Esc and any other close leave it false.
	 */
	private boolean okPressed = false;
	
	/**
	 * Create the composite.
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter parent "new Shell()"
	 * @wbp.eval.method.parameter style "SWT.NONE"
	 */
	public NameDetails_small(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginRight = 5;
		// Three columns: each label takes the first and its text field spans the other two. The
		// last row puts a two-column spacer before the button composite, so the buttons sit in the
		// third column.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		Label titleBeforeNameLabel = new Label(this, SWT.NONE);
		titleBeforeNameLabel.setText(Messages.getString("NameDetails_small.0")); //$NON-NLS-1$
		titleBeforeNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		titleBeforeText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		GridData gd_titleBeforeText = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		titleBeforeText.setLayoutData(gd_titleBeforeText);
		titleBeforeText.addKeyListener(this.escListener);
		titleBeforeText.setTextLimit(32);
		
		Label prenameLabel = new Label(this, SWT.NONE);
		prenameLabel.setText(Messages.getString("NameDetails_small.1")); //$NON-NLS-1$
		prenameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		firstNameText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		firstNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		firstNameText.setTextLimit(32);
		firstNameText.addKeyListener(this.escListener);

		Label middleNameinitialLabel = new Label(this, SWT.NONE);
		middleNameinitialLabel.setText(Messages.getString("NameDetails_small.2")); //$NON-NLS-1$
		middleNameinitialLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		middleNameText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		middleNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// The middle name field accepts up to 128 characters; the other four fields allow 32.
		middleNameText.setTextLimit(128);
		middleNameText.addKeyListener(this.escListener);

		Label lastNameLabel = new Label(this, SWT.NONE);
		lastNameLabel.setText(Messages.getString("NameDetails_small.3")); //$NON-NLS-1$
		lastNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		lastNameText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		GridData gd_lastNameText = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		lastNameText.setLayoutData(gd_lastNameText);
		lastNameText.setTextLimit(32);
		lastNameText.addKeyListener(this.escListener);
		
		Label titleAfterNameLabel = new Label(this, SWT.NONE);
		titleAfterNameLabel.setText(Messages.getString("NameDetails_small.4")); //$NON-NLS-1$
		titleAfterNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		titleAfterText = new DW_NewPaste_EntryText(this, SWT.BORDER);
		GridData gd_titleAfterText = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		titleAfterText.setLayoutData(gd_titleAfterText);
		titleAfterText.addKeyListener(this.escListener);
		titleAfterText.setTextLimit(32);

		// The composite itself also listens, so Esc works while it holds focus and no field does.
		this.addKeyListener(this.escListener);
		
		Label spacer = new Label(this, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(buttonLayout);

		okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText(Messages.getString("NameDetails_small.5")); //$NON-NLS-1$
		okButton.forceFocus();
		GridData gd_okButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		okButton.setLayoutData(gd_okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Must be set before close(), because close() reads it to decide whether the
				// fields are written back.
				okPressed = true;
				close();
			}
		});
		
		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.setText(Messages.getString("NameDetails_small.6")); //$NON-NLS-1$
		GridData gd_cancelButton = new GridData(SWT.FILL, SWT.CENTER, false, false);
		cancelButton.setLayoutData(gd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		
		// Tab on the cancel button wraps around to the end of the first field
		cancelButton.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Setting doit to false cancels the default traversal, which would move focus out
				// of the form. The null key event makes setEditPosition only move focus and the
				// caret.
				if(e.keyCode == SWT.TAB) {
					e.doit = false;
					setEditPosition(E_NamePart.TITLE_BEFORE, titleBeforeText.getText().length(), null);
				}
			}
		});
		
		buttonComposite.setTabList(new Control[]{okButton, cancelButton});
		// Top-to-bottom order of the fields, then the two buttons. The cancel button's traverse
		// listener closes the loop back to the first field.
		setTabList(new Control[]{titleBeforeText, firstNameText, middleNameText, lastNameText, titleAfterText, buttonComposite});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	private void close() {
		// Storing happens before the shell closes, while the text fields still exist to be read.
		if(okPressed) {
			storeInAttributes();
		}
		getShell().close();
	}

	public boolean okPressed() {
		return this.okPressed;
	}
	
	private void storeInAttributes() {
		for(IDaishoWidget widget: lstDaishoGUIElements) {
			widget.storeInAttr();
		}
	}

	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// A null attribute, or one with no type, is ignored and nothing is bound. Any type other
		// than CONTACT_NAME throws Err_InvalidAttrType carrying attr.get().
		if(attr == null) return;
		if(attr.getE_Type() == null) return;
		if(attr.getE_Type() != E_DA_AttrType.CONTACT_NAME) 
			throw new Err_InvalidAttrType(attr.get());
		
		// Each field is bound to its name part and registered in the same order as the tab list.
		// The casts rely on the type check above.
		titleBeforeText.attachAttribute(((DA_ContactName)attr).getTitleBeforeName());
		lstDaishoGUIElements.add(titleBeforeText);
		firstNameText.attachAttribute(((DA_ContactName)attr).getFirstName());
		lstDaishoGUIElements.add(firstNameText);
		middleNameText.attachAttribute(((DA_ContactName)attr).getMiddleName());
		lstDaishoGUIElements.add(middleNameText);
		lastNameText.attachAttribute(((DA_ContactName)attr).getLastName());
		lstDaishoGUIElements.add(lastNameText);
		titleAfterText.attachAttribute(((DA_ContactName)attr).getTitleAfterName());
		lstDaishoGUIElements.add(titleAfterText);
	}

	/**
	 * Copies each bound attribute's value into its field. It has an effect only after
	 * attachAttribute has filled the list.
	 */
	public void loadFromAttr() {
		Iterator<IDaishoWidget> it = lstDaishoGUIElements.iterator();
		while(it.hasNext()) {
			IDaishoWidget widget = it.next();
			widget.loadFromAttr();
		}
	}

	/**
	 * Moves the focus to the field of the given name part, places the caret at
	 * the given position and optionally applies the given key event to it.
	 */
	public void setEditPosition(E_NamePart namePart, Integer position, KeyEvent keyEvent) {
		// Any name part without its own case, including TITLE_BEFORE, falls to the default and
		// selects the title-before field. A null namePart throws NullPointerException at the
		// switch.
		DW_NewPaste_EntryText focusField;
		switch(namePart) {
		case FIRST_NAME : 
			focusField = firstNameText; 
			break;
		case MIDDLE_NAME : 
			focusField = middleNameText; 
			break;
		case LAST_NAME : 
			focusField = lastNameText; 
			break;
		case TITLE_AFTER : 
			focusField = titleAfterText; 
			break;
		default:
			focusField = titleBeforeText;
		}
		
		focusField.setFocus();
		// Places the caret at the given offset. A null position throws NullPointerException when
		// it is unboxed.
		focusField.setSelection(position);
		if(keyEvent != null){
			Character c = keyEvent.character;
			
			switch(keyEvent.keyCode){
			case SWT.CR:
				//Ignore this one
				break;
			// Removes the first character of the field whatever the caret position, e.g. "Anna"
			// becomes "nna"; an empty field is left as it is.
			case SWT.DEL:
				String temp1 = focusField.getText();
				if(temp1.length() > 0){
					focusField.setText(temp1.substring(1));
				}
				break;
			// Moves the caret one place left, clamped at 0: position 3 gives 2, and position 0
			// stays 0.
			case SWT.ARROW_LEFT:
				focusField.setSelection(Math.max(position-1,0));
				break;
			case SWT.ARROW_RIGHT:
				// Moves the caret one place right of the given position, with no upper clamp here.
				focusField.setSelection(position+1);
				break;
			case SWT.ESC:
				//Ignore this one
				break;
			default:
				// Any other key puts the typed character in front of the existing text and sets
				// the caret at position+1. For example, with "nna" at position 0 and key 'A' the
				// field reads "Anna" with the caret after the A.
				String temp = c + focusField.getText();
				focusField.setText(temp);
				focusField.setSelection(position+1);
			}
		}
	}
	
	/**
	 * Compares the typed character, not the key code, with SWT.ESC; on a match it closes the form
	 * without storing.
	 */
	private final class Esc_KeyAdapter extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e){
			if(e.character == SWT.ESC) {
				close();
			}
		}
	}
}
