/*
 * Builds a borderless popup shell whose window shape is a rectangle joined to a small triangular
 * arrow on one side, with the side and the arrow's place along it taken from the SWT style bits.
 * The constructor decodes the style into a RegionBuilder, adds one container that fills the shell
 * and passes it to createContents(Composite). Each setSize(int, int) call then builds a new shape
 * for that size, applies it and disposes the old one. Background colour is set on both the shell
 * and the container so they match.
 */
package com.miberex.daisho.gui_core.widgets.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ArrowShell extends NoTrimAutoCloseShell {
	
	private enum Position {
		START,
		CENTER,
		END
	};
	
	private enum Side {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	};
	
	/**
	 * Decodes the style once. The side checks run in the order DOWN, LEFT, RIGHT, so DOWN wins
	 * when several are set, and TOP is the default. END is tested before CENTER, so END wins when
	 * both match.
	 */
	private class RegionBuilder {
		private final Side side;
		private final Position position;
		
		public RegionBuilder(int style) {
			if ((style & SWT.DOWN) == SWT.DOWN) {
				side = Side.BOTTOM;
			} else if ((style & SWT.LEFT) == SWT.LEFT) {
				side = Side.LEFT;
			} else if ((style & SWT.RIGHT) == SWT.RIGHT) {
				side = Side.RIGHT;
			} else {
				side = Side.TOP;
			}
			
			if ((style & SWT.END) == SWT.END) {
				position = Position.END;
			} else if ((style & SWT.CENTER) == SWT.CENTER) {
				position = Position.CENTER;
			} else {
				position = Position.START;
			}
		}
		
		/**
		 * The content rectangle gives up OFFSET pixels on the arrow side, and the triangle fills
		 * that strip. For example, 200x100 with DOWN|CENTER gives content (0,0,200,92), arrow
		 * point (92,92) and triangle (92,92),(100,100),(108,92), centred at x=100.
		 */
		public Region getRegion(int width, int height) {
			Rectangle content = buildContentRectangle(width,height);
			Point pos = getArrowPosition(content);
			Region arrow = buildArrow(pos);
			arrow.add(content);
			return arrow;
		}
		
		private Rectangle buildContentRectangle(int width, int height) {
			switch (side) {
				case BOTTOM:
					return new Rectangle(0,0,width,height - OFFSET);
				case LEFT:
					return new Rectangle(OFFSET,0,width - OFFSET, height);	
				case RIGHT:
					return new Rectangle(0,0,width- OFFSET, height);		
				default:
					return new Rectangle(0,OFFSET,width,height- OFFSET);	
			}
		}
			
		private Point getArrowPosition(Rectangle rectangle) {
			switch(side) {
				case BOTTOM: {
					int x = getTranslation(rectangle.width);
					int y = rectangle.height;
					return new Point(x,y); 
				}
				case LEFT: {
					int x = 0;
					int y = getTranslation(rectangle.height);
					return new Point(x,y); 
				}
				case RIGHT: {
					int x = rectangle.width;
					int y = getTranslation(rectangle.height);
					return new Point(x,y); 
				}	
				default:
					int x = getTranslation(rectangle.width);
					int y = 0;
					return new Point(x,y); 
			}
		}
	
		/**
		 * The triangle is 2*OFFSET wide. CENTER subtracts OFFSET from the midpoint to centre it,
		 * END leaves 2*OFFSET before the far edge so it ends flush, and START puts it at 0.
		 */
		private int getTranslation(int max) {
			switch(position) {
				case CENTER:
					return (max / 2) - OFFSET;
				case END:
					return max - (OFFSET  * 2);
				default:
					return 0;
			}
		}
	
		/**
		 * Each triangle has its base of 2*OFFSET on the content edge and its tip OFFSET pixels
		 * outward. For TOP, the base is at y=OFFSET, the content's top, and the tip is at y=0.
		 */
		private Region buildArrow(Point point) {
			int x = point.x;
			int y = point.y;
		
			Region region = new Region();
		
			switch (side) {
				case BOTTOM:
					region.add(new int[]{x,y,x + OFFSET,y + OFFSET,x + (OFFSET * 2), y});
					break;
				case LEFT:
					region.add(new int[]{x + OFFSET,y,x,y + OFFSET,x + OFFSET, y + (OFFSET * 2)});
					break;
				case RIGHT:
					region.add(new int[]{x,y,x + OFFSET,y + OFFSET,x, y + (OFFSET * 2)});
					break;
				default:
					region.add(new int[]{x,y + OFFSET,x + OFFSET, y,x + (OFFSET * 2),y + OFFSET});
					break;
			}
			
			return region;
		}
	}
	
	/**
	 * Sets both the arrow's depth and half its base width, in pixels.
	 */
	private static final int OFFSET = 8;
	

	private final GridLayout layout = new GridLayout();
	
	private final RegionBuilder regionBuilder;
	
	/**
	 * The shape currently applied to the shell. The shell owns it and disposes it when setSize
	 * replaces it.
	 */
	private Region region;
			
	private final Composite container;
	
	public ArrowShell(Shell parent, int style) {
		super(parent, style | SWT.NO_TRIM);
		regionBuilder = new RegionBuilder(style);
	
		setLayout(layout);
	
		container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
	
		createContents(container);
	
		setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
	}
	
	/**
	 * The superclass constructor calls this hook before the container exists, so it stays empty.
	 * Subclasses build their contents in createContents(Composite).
	 */
	protected void createContents() {
		// Contents are built in createContents(Composite)
	}
	
	protected void shellWillClose() {
		// Default is to do nothing
	}
	
	public Composite getContainer() {
		return container;
	}
	
	/**
	 * Runs at the end of the superclass constructor chain. Field initialisers declared in a
	 * subclass have not run yet at this point.
	 */
	protected void createContents(Composite parent) {
		
	}
	
	/**
	 * The old region is disposed only after the new one is applied, so the shell never holds a
	 * disposed region. layout() then fits the container to the new size.
	 */
	public void setSize(int width, int height) {
		super.setSize(width,height);
		Region previous = region;
		region = regionBuilder.getRegion(width, height);
		setRegion(region);
		if (previous != null) {
			previous.dispose();
		}
		layout();
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
		container.setBackground(color);
	}
	
	/**
	 * Without this override, SWT rejects subclasses of Shell at construction.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
