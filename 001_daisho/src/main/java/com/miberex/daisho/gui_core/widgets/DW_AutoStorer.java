package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Listens for changes to a DW, then automatically stores them
 * into the attached Daisho attribute. 
 *
 * This class binds itself to, and auto-stores from
 * single SWT widgets. It can handle the simplest ones, and for them
 * it auto-storing does not require extra work.
 * 
 * DW_'s that are bound to more than one SWT widget will require
 * hand-crafted auto-store code.
 */
public class DW_AutoStorer implements ModifyListener, SelectionListener {

	/**
	 * Receives every change from the bound control; each event stores immediately.
	 */
	private final IDaishoWidget widget;

	/**
	 * Text is bound by modify events, Combo and Button by selection; any other control is left
	 * unbound without error.
	 */
	public DW_AutoStorer(IDaishoWidget wdg, Control ctrl) {
		widget = wdg;
		if(ctrl instanceof Text) {
			Text text = (Text)ctrl;
			text.addModifyListener(this);
		}
		else if(ctrl instanceof Combo) {
			Combo combo = (Combo)ctrl;
			combo.addSelectionListener(this);
		}
		else if(ctrl instanceof Button) {
			Button button = (Button)ctrl;
			button.addSelectionListener(this);
		}
	}
	
	
	@Override
	public void modifyText(ModifyEvent e) {
		widget.storeInAttr();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widget.storeInAttr();
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		widget.storeInAttr();
	}


	
	

}
