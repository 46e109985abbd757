/*
 * Lays out label and value rows in a three-column grid whose widgets come from a pluggable
 * IDetailItemBuilder, which must be set before any add call. When each builder call makes one
 * widget, each add method adds three cells, one full row: heading, content, and a filler or
 * accessory. clear disposes all children so the rows can be rebuilt.
 */
package com.miberex.daisho.gui_core.widgets.fancy;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class FancyDetailViewer extends Composite {
	private final DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private IDetailItemBuilder builder = null; 
	
	public FancyDetailViewer(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout();
		// The columns hold the heading, the content, and the filler or accessory.
		layout.numColumns = 3;
		setLayout(layout);
	}

	public void setDetailItemBuilder(IDetailItemBuilder builder) {
		this.builder = builder;
	}
	
	public void addSection(String name, String value) {
		builder.buildSectionHeading(this, name);
		builder.buildSectionContent(this, value);
		new Label(this, SWT.NONE);
	}
	
	public void addItem(String name, String value) {
		addItem(name, value, null);
	}
	
	/**
	 * A null date shows as empty text; other dates use the default locale's medium date style.
	 */
	public void addItem(String name, Date date) {
		String dateString = "";
		if (date != null) {
			dateString = mediumDateFormat.format(date);
		}
		addItem(name, dateString);
	}
	
	public void addItem(String name, GregorianCalendar date) {
		if (date != null) {
			// The calendar goes through the Date overload so it gets the same formatting.
			addItem(name, date.getTime());
		}
		else {
			addItem(name, "");
		}
	}
	
	public void addItem(String name, String value, Object accessory) {
		builder.buildItemHeading(this, name);
		builder.buildItemContent(this, value);
		if (accessory == null) {
			new Label(this, SWT.NONE);
		}
		else {
			builder.buildAccessory(this, accessory);
		}
	}
	
	/**
	 * Three empty labels make one blank row.
	 */
	public void addSpace() {
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label (this, SWT.NONE);
	}
	
	public void clear() {
		for (Control control : this.getChildren()) {
			control.dispose();
		}
	}
}
