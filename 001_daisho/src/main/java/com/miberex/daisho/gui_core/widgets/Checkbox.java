package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Multiline Checkbox is a reusable SWT widget. The caller can easily use this 
 * widgets.<br/>
 * 
 * To setup this widget, the caller has to create a Checkbox object by 
 * specifying the Parent, Style.<br/>
 * 
 * Once a Checkbox object is created, the caller can set the Text.<br/>
 * 
 * e.g.<br/>
 * <code>
 * @formatter:off<br/>
 * Shell shell = new Shell();<br/>
 * Checkbox chk1 = new Checkbox(shell, SWT.NONE);<br/>
 * final Text textControl = new Text(shell, SWT.NONE);<br/>
 * chk1.addSelectionListener(new SelectionAdapter() {<br/>
 *		@Override<br/>
 *		public void widgetSelected(SelectionEvent e) {<br/>
 *			Button button = (Button) e.widget;<br/>
 *			textControl.setEnabled( button.getSelection() );<br/>
 *		}<br/>
 *	});<br/>
 * @formatter:on<br/>
 * </code>
 * 
 * @see Composite
 *
 */
public class Checkbox extends Composite {
	/**
	 * A separate label beside the check box lets long text wrap across several lines.
	 */
	final Button checkBox;
	final Label label;

	public Checkbox(Composite parent, int style) {
		super(parent, style);
		// Two columns: the check box first, then the label, which takes the remaining width.
		GridLayout gridLayout = new GridLayout(2, false);
		setLayout(gridLayout);
		
		checkBox = new Button(this, SWT.CHECK);
		// The check box keeps its natural size and grabs no space, so all extra width goes to the
		// label.
		checkBox.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false));
		// SWT.WRAP together with horizontal grab lets the text wrap at the width the parent gives
		// it.
		label = new Label(this, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false));
	}
	
	public void setText(String text) {
		// Label rejects null text; pass an empty string to clear it.
		label.setText(text);
	}
	
	public void setSelection(boolean value) {
		// Setting the selection from code notifies no selection listener, as with a plain SWT
		// button.
		checkBox.setSelection(value);
	}
	
	public boolean getSelection() {
		// This reads the check box only; the label has no state of its own.
		return checkBox.getSelection();
	}

	/**
	 * Only clicks on the check box itself are reported; clicking the label does not toggle it.
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkBox.addSelectionListener(listener);
	}
}
