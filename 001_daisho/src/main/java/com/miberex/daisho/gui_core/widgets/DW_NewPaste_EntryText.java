package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.gui_core.actions.PasteListAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * This text field has a context menu ({@link PasteListAction}) for
 * pasting entries from the paste list.
 *
 */
public class DW_NewPaste_EntryText extends DW_Text implements IDaishoWidget {
	
	public DW_NewPaste_EntryText(Composite parent, int style) {
		super(parent, style);
		
		//pressing Return moves on to the next field
		addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
		        // Return is turned into a Tab traversal, so Enter moves focus to the next control
		        // rather than staying in the field.
		        if(e.detail == SWT.TRAVERSE_RETURN) {
		        	e.detail = SWT.TRAVERSE_TAB_NEXT;
		        }
				
			}	
		});
		setPasteList();
	}
	
	
	
	private void setPasteList() {
		//set the menu for copy-paste
		PasteListAction pl = new PasteListAction(this);
		Menu menu = pl.createContextMenu(this);
		setMenu(menu);
	}
	
	public Text getTextField() {
		return this;
	}
	

	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; leaving it empty
	 * lets this Text be extended.
	 */
	protected void checkSubclass() {
		// don't do anything
	}

	public void setAutoStore() {
		// The storer gets this widget both as the widget and as its text field.
		new DW_AutoStorer(this,this);
	}
}
