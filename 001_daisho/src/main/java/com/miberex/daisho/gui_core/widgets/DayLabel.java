package com.miberex.daisho.gui_core.widgets;

import com.swtdesigner.SWTResourceManager;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Label for one calendar day, which can be highlighted.
 */
public class DayLabel extends CLabel {
	
	private GregorianCalendar   date;
	private	Color				oldBgColor;

	public DayLabel(Composite comp, int style, GregorianCalendar date) {
		super(comp, style);
		this.date = date;
	}

	public DayLabel(Composite comp, int style) {
		super(comp, style);
	}

	public GregorianCalendar getDate(){
		return this.date;
	}
	
	public Object getData(){
		return super.getData();
	}

	/**
	 * @param b If true, background of the label will be shown in yellow, else it will be
	 * restored to the previous background color
	 */
	public void highlight(boolean b) {
		if (b){
			// The current background is saved so highlight(false) can restore it. Calling
			// highlight(true) twice saves yellow, so turning the highlight off afterwards leaves
			// it yellow.
			oldBgColor = this.getBackground();
			this.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
		} else {
			// Highlight off before any highlight on leaves the background unchanged.
			if (oldBgColor != null)
				this.setBackground(oldBgColor);
		}
	}
	
	public void setDate(GregorianCalendar date) {
		// Cloned so later changes to the caller's calendar do not move this label's date; a null
		// date throws.
		this.date = (GregorianCalendar) date.clone();
	}

}
