/*
 * Creates the SWT widgets for FancyDetailViewer cells: blue right-aligned section headings, gray
 * wrapping section text, gray item headings and read-only wrapping Text fields for item values.
 * Because item values are read-only Text, their text can be selected. A shared focus listener
 * clears that selection when a field loses focus.
 */
package com.miberex.daisho.gui_core.widgets.fancy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DetailItemBuilder implements IDetailItemBuilder {
	public static final Color BLUE = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
	public static final Color GRAY = new Color(Display.getDefault(), 127, 127, 127);
	private final Deselector deselector = new Deselector();
	
	@Override
	public void buildSectionHeading(Composite parent, String heading) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(heading);
		label.setForeground(BLUE);
		label.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
	}

	@Override
	public void buildSectionContent(Composite parent, String content) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(content);
		label.setForeground(GRAY);
		label.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
	}

	@Override
	public void buildItemHeading(Composite parent, String heading) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(heading);
		label.setForeground(GRAY);
		label.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
	}

	@Override
	public void buildItemContent(Composite parent, String content) {
		Text text = new Text(parent, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY);
		text.setText(content);
		text.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
		text.addFocusListener(deselector);
		// Matching the parent's background makes the read-only field look like the labels around
		// it.
		text.setBackground(parent.getBackground());
	}
	
	@Override
	public void buildAccessory(Composite parent, Object accessory) {
		// The accessory is not shown; an empty label fills the third column so the next row starts
		// in column one.
		new Label(parent, SWT.NONE);
	}
	
	private class Deselector extends FocusAdapter {
		@Override
		public void focusLost(FocusEvent e) {
			Text text = (Text) e.getSource();
			// setSelection(0, 0) collapses any highlighted range to a caret at the start.
			text.setSelection(0, 0);
		}
	}
}
