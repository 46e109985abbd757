/*
 * A modal SWT shell that shows a grid of color swatches, a preview label and a read-only hex
 * field, and records the color the user picks. The constructor builds the preview, the hex field
 * and a Swatch composite that creates one SwatchLabel per entry in colors. Moving the mouse onto a
 * swatch updates the preview through setCurrentColor. A double click, or a press and release on
 * the same swatch, calls selectColor, which stores the RGB and closes the shell. open runs its own
 * event loop until disposal, so callers read getRGB afterwards.
 */
package com.miberex.daisho.gui_core.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ColorChooser extends Shell {

	/**
	 * Laid out left to right in a 20-column grid, so each run of 20 entries is one row; every
	 * entry must be "#" plus six hex digits because SwatchLabel parses fixed substrings.
	 */
	final String[] colors = new String[] { "#000000", "#000000", "#000000",
			"#003300", "#006600", "#009900", "#00CC00", "#00FF00", "#330000",
			"#333300", "#336600", "#339900", "#33CC00", "#33FF00", "#660000",
			"#663300", "#666600", "#669900", "#66CC00", "#66FF00", "#333333",
			"#000000", "#000033", "#003333", "#006633", "#009933", "#00CC33",
			"#00FF33", "#330033", "#333333", "#336633", "#339933", "#33CC33",
			"#33FF33", "#660033", "#663333", "#666633", "#669933", "#66CC33",
			"#66FF33", "#666666", "#000000", "#000066", "#003366", "#006666",
			"#009966", "#00CC66", "#00FF66", "#330066", "#333366", "#336666",
			"#339966", "#33CC66", "#33FF66", "#660066", "#663366", "#666666",
			"#669966", "#66CC66", "#66FF66", "#999999", "#000000", "#000099",
			"#003399", "#006699", "#009999", "#00CC99", "#00FF99", "#330099",
			"#333399", "#336699", "#339999", "#33CC99", "#33FF99", "#660099",
			"#663399", "#666699", "#669999", "#66CC99", "#66FF99", "#CCCCCC",
			"#000000", "#0000CC", "#0033CC", "#0066CC", "#0099CC", "#00CCCC",
			"#00FFCC", "#3300CC", "#3333CC", "#3366CC", "#3399CC", "#33CCCC",
			"#33FFCC", "#6600CC", "#6633CC", "#6666CC", "#6699CC", "#66CCCC",
			"#66FFCC", "#FFFFFF", "#000000", "#0000FF", "#0033FF", "#0066FF",
			"#0099FF", "#00CCFF", "#00FFFF", "#3300FF", "#3333FF", "#3366FF",
			"#3399FF", "#33CCFF", "#33FFFF", "#6600FF", "#6633FF", "#6666FF",
			"#6699FF", "#66CCFF", "#66FFFF", "#FF0000", "#000000", "#990000",
			"#993300", "#996600", "#999900", "#99CC00", "#99FF00", "#CC0000",
			"#CC3300", "#CC6600", "#CC9900", "#CCCC00", "#CCFF00", "#FF0000",
			"#FF3300", "#FF6600", "#FF9900", "#FFCC00", "#FFFF00", "#00FF00",
			"#000000", "#990033", "#993333", "#996633", "#999933", "#99CC33",
			"#99FF33", "#CC0033", "#CC3333", "#CC6633", "#CC9933", "#CCCC33",
			"#CCFF33", "#FF0033", "#FF3333", "#FF6633", "#FF9933", "#FFCC33",
			"#FFFF33", "#0000FF", "#000000", "#990066", "#993366", "#996666",
			"#999966", "#99CC66", "#99FF66", "#CC0066", "#CC3366", "#CC6666",
			"#CC9966", "#CCCC66", "#CCFF66", "#FF0066", "#FF3366", "#FF6666",
			"#FF9966", "#FFCC66", "#FFFF66", "#FFFF00", "#000000", "#990099",
			"#993399", "#996699", "#999999", "#99CC99", "#99FF99", "#CC0099",
			"#CC3399", "#CC6699", "#CC9999", "#CCCC99", "#CCFF99", "#FF0099",
			"#FF3399", "#FF6699", "#FF9999", "#FFCC99", "#FFFF99", "#00FFFF",
			"#000000", "#9900CC", "#9933CC", "#9966CC", "#9999CC", "#99CCCC",
			"#99FFCC", "#CC00CC", "#CC33CC", "#CC66CC", "#CC99CC", "#CCCCCC",
			"#CCFFCC", "#FF00CC", "#FF33CC", "#FF66CC", "#FF99CC", "#FFCCCC",
			"#FFFFCC", "#FF00FF", "#000000", "#9900FF", "#9933FF", "#9966FF",
			"#9999FF", "#99CCFF", "#99FFFF", "#CC00FF", "#CC33FF", "#CC66FF",
			"#CC99FF", "#CCCCFF", "#CCFFFF", "#FF00FF", "#FF33FF", "#FF66FF",
			"#FF99FF", "#FFCCFF", "#FFFFFF" };

	final Label colorLabel;
	final Text hexInput;
	/**
	 * Stays null unless a swatch is picked, so closing with the close button leaves getRGB
	 * returning null.
	 */
	private RGB rgb = null;
	Color initialColor;

	public ColorChooser(Shell parentShell, RGB initalRGB) {
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		super(parentShell, SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL);

		// Two columns: the preview and the hex field share the first row, and the swatch grid
		// spans both columns below them.
		setLayout(new GridLayout(2, false));

		colorLabel = new Label(this, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = 50;
		colorLabel.setLayoutData(gd);

		hexInput = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		hexInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Swatch swatch = new Swatch(this);
		swatch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Sizes the shell to its preferred size, which the grid and the 50-pixel preview width
		// determine.
		setSize(computeSize(-1, -1));
		
		// The shell owns this Color and frees it in the dispose listener below.
		initialColor = new Color(getDisplay(), initalRGB);
		setCurrentColor(initialColor);
		
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(initialColor != null && !initialColor.isDisposed()){
					initialColor.dispose();
					initialColor = null;
				}
			}
		});
		
	}

	/**
	 * Each channel becomes two lowercase hex digits, which the other overload uppercases;
	 * RGB(255,128,10) gives "#ff800a", shown as "#FF800A".
	 */
	private void setCurrentColor(Color color) {
		String hex = "#";
		hex += String.format("%02x", color.getRed());
		hex += String.format("%02x", color.getGreen());
		hex += String.format("%02x", color.getBlue());
		setCurrentColor(color, hex);
	}

	private void setCurrentColor(Color color, String hex) {
		colorLabel.setBackground(color);
		hexInput.setText(hex.toUpperCase());
	}

	/**
	 * Copies the channels into a new RGB, which stays usable after the swatch's Color is disposed
	 * along with the shell.
	 */
	private void selectColor(Color color) {
		rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());
		// Closing the shell disposes it, which ends the loop in open and returns control to the
		// caller.
		close();
	}

	public RGB getRGB() {
		return rgb;
	}

	@Override
	public void open() {
		super.open();
		// Blocks the caller, dispatching events until the shell is disposed.
		while (!isDisposed()) {
			if (!getDisplay().readAndDispatch()) {
				getDisplay().sleep();
			}
		}
	}

	/**
	 * Empty override lets this class extend Shell; SWT's default check throws for subclasses
	 * outside its own package.
	 */
	protected void checkSubclass() {
	}

	private class Swatch extends Composite implements MouseTrackListener, MouseListener {

		/**
		 * The swatch where the button went down, so that only a press and release on the same
		 * swatch selects it.
		 */
		Widget mouseDownWidget = null;
		
		public Swatch(Composite parent) {
			super(parent, SWT.NONE);

			// The black background shows through the 1-pixel spacing and draws grid lines between
			// swatches.
			setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			GridLayout layout = new GridLayout(20, true);
			layout.horizontalSpacing = 1;
			layout.verticalSpacing = 1;
			setLayout(layout);

			for (String color : colors) {
				SwatchLabel label = new SwatchLabel(this, color);
				label.setLayoutData(new GridData(15, 15));
				label.addMouseTrackListener(this);
				label.addMouseListener(this);
			}

		}

		@Override
		public void mouseEnter(MouseEvent e) {
			// The cast holds because this listener is added only to SwatchLabel instances.
			SwatchLabel label = (SwatchLabel) e.widget;
			setCurrentColor(label.getColor(), label.getHex());
		}

		@Override
		public void mouseExit(MouseEvent e) {
			//no-op
		}

		@Override
		public void mouseHover(MouseEvent e) {
			//no-op
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			SwatchLabel label = (SwatchLabel) e.widget;
			selectColor(label.getColor());
		}

		@Override
		public void mouseDown(MouseEvent e) {
			mouseDownWidget = e.widget;
		}

		@Override
		public void mouseUp(MouseEvent e) {
			// Bounds are in the label's own coordinates: on a 15x15 swatch, releasing at x=20
			// after dragging away selects nothing.
			if(e.widget == mouseDownWidget){
				SwatchLabel label = (SwatchLabel) e.widget;
				Point size = label.getSize();
				if (e.x >= 0 && e.y >= 0 && size.x >= e.x && size.y >= e.y){
					selectColor(label.getColor());
				}
			}
			// Cleared on every release so an old press never pairs with a later release.
			mouseDownWidget = null;
		}

	}

	private class SwatchLabel extends Label implements DisposeListener {

		Color color;
		String hex;

		public SwatchLabel(Composite parent, String hex) {
			super(parent, SWT.NONE);
			this.hex = hex;

			// Parses two hex digits per channel: "#33CC99" gives red 51, green 204, blue 153.
			String code = hex.replace("#", "");
			int red = Integer.valueOf(code.substring(0, 2), 16);
			int green = Integer.valueOf(code.substring(2, 4), 16);
			int blue = Integer.valueOf(code.substring(4, 6), 16);

			// Each label owns its Color and frees it in widgetDisposed when the label is disposed
			// with the shell.
			color = new Color(getDisplay(), red, green, blue);
			setBackground(color);
			addDisposeListener(this);
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// The guard avoids a second dispose; afterwards getColor returns null.
			if (color != null && !color.isDisposed()) {
				color.dispose();
				color = null;
			}
		}

		public Color getColor() {
			return color;
		}

		public String getHex() {
			return hex;
		}

		protected void checkSubclass() {
		}
	}
}
