/*
 * Draws one cell of a time grid as a stretching middle area followed by a horizontal separator. A
 * hidden marker label inside the middle area is placed with FormLayout percentages. mark shades
 * the slice between two percentages of the area's height, and unmark hides it. setBackground
 * recolours only the middle area, and the cell carries its own context menu.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.gui.menu.ContextMenu_CompGridEntry;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class CompGridEntry  extends Composite {
	private Composite compMid;
	private Color stdColor;
	private Color markColor;
	private ContextMenu_CompGridEntry menuContext;
	private FormData formData;
	private Label labMarker;
	private CompDayColumn cal;
	public CompGridEntry(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		this.setLayout(gridLayout);

		stdColor = SWTResourceManager.getColor(20);
		markColor = SWTResourceManager.getColor(191, 183, 208);

		compMid = new Composite(this, SWT.NONE);
		compMid.setLayout(new FormLayout());
		compMid.setEnabled(false);
		compMid.setBackground(stdColor);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The height hint is 1, but vertical grabbing lets the area fill whatever height the
		// parent gives the cell.
		gridData.heightHint = 1;
		
		compMid.setLayoutData(gridData);

		labMarker = new Label(compMid, SWT.NONE);
		labMarker.setEnabled(false);
		labMarker.setBackground(markColor);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		// Until mark is called, the hidden marker spans the top half of the area.
		formData.bottom = new FormAttachment(0, 50);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		
		labMarker.setLayoutData(formData);
		labMarker.setVisible(false);
		
		final Label sepBottom = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_NONE);
		sepBottom.setEnabled(false);
		sepBottom.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		new ContextMenu_CompGridEntry(this);
		menuContext = new ContextMenu_CompGridEntry(this);
		Menu menu = menuContext.getContextMenu().createContextMenu(this);
		this.setMenu(menu);

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public void setBackground(Color color) {
		compMid.setBackground(color);
		
	}

	public void mark(int startPercent, int endPercent) {
		// For mark(25, 75) on an area 40 pixels tall, the marker runs from pixel 10 to pixel 30.
		formData.top = new FormAttachment(startPercent, 0);
		formData.bottom = new FormAttachment(endPercent, 0);
		
		// The shared FormData is changed in place, so layout(true) flushes cached sizes; otherwise
		// the marker keeps its old position.
		compMid.layout(true);
		labMarker.setVisible(true);
		
	}

	public void unmark() {
		// The last percentages are kept, and the next mark call overwrites them.
		labMarker.setVisible(false);
	}

}
