/*
 * A push button whose image is a small swatch of the current colour. Clicking it opens a
 * ColorChooser at the button's position, and a returned RGB is stored and redrawn into the swatch.
 * The swatch Image is created once in the constructor, while the Color used to fill it is
 * recreated on every update; both are disposed along with the button.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.gui_core.dialogs.ColorChooser;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DW_ColourSelectionButton extends Button {
	/**
	 * Starts as white until setColor or the chooser changes it.
	 */
	private RGB rgb = new RGB(0xff, 0xff, 0xff);
	private Image colorImage;
	private Color color;
	/**
	 * Swatch size in pixels: the border spans 0..19 by 0..11, and the fill covers the 18 by 10
	 * area inside it.
	 */
	private Point extent = new Point(20, 12);
	
	public DW_ColourSelectionButton(Composite parent, int style) {
		super(parent, style);
		
		colorImage = new Image(parent.getDisplay(), extent.x, extent.y);
		
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chooseColour();
			};
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (color != null && !color.isDisposed()) {
					color.dispose();
				}
				if (colorImage != null && !colorImage.isDisposed()) {
					colorImage.dispose();
				}
			}
		});
	}
	
	private void chooseColour() {
		try {
			ColorChooser chooser = new ColorChooser(getShell(), rgb);
			chooser.setLocation(toDisplay(new Point(0,0)));
			chooser.open();
			RGB rgb = chooser.getRGB();
			// A null result from the chooser leaves the current colour unchanged.
			if (rgb != null) setColor(rgb);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setColor(Color color) {
		if (color != null) {
			setColor(color.getRGB());
		}
	}
	
	public void setColor(RGB rgb) {
		this.rgb = rgb;
		updateColorImage();
	}
	
	public RGB getColour() {
		return rgb;
	}
	public Color getColor() {
		// The Color comes from the SWTResourceManager cache, not from the button's own color
		// field.
		return SWTResourceManager.getColor(getColour());
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	protected void updateColorImage() {
		Display display = getDisplay();

		GC gc = new GC(colorImage);

		gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawRectangle(0, 0, extent.x - 1, extent.y - 1);

		// The previous Color is disposed before a new one is allocated, so the button holds at
		// most one at a time.
		if (color != null)
			color.dispose();
		color = new Color(display, rgb);
		gc.setBackground(color);
		gc.fillRectangle(1, 1, extent.x - 2, extent.y - 2);

		gc.dispose();

		setImage(colorImage);
	}


}
