/*
 * Draws a vertical hours scale: a top label with a thin separator under it and, when needed, a
 * second label and separator at the preferred-hours level. setHours rewrites the labels and, if
 * the maximum is above the preferred value, rounds it up to a multiple of ten. The preferred label
 * is then placed at a matching fraction of the height, with the separator created the first time
 * and kept afterwards.
 */
package com.miberex.daisho.cal.planning;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CompScale extends Composite {
	
	private int maxHours = 0;
	private int prefHours = 0;
	private Label labelMax;
	private Label labelPref;
	private Label scalePref = null;

	/**
	 * @param parent the parent
	 * @param style the style
	 */
	public CompScale(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		
		labelMax = new Label(this, SWT.CENTER);
		labelMax.setAlignment(SWT.CENTER);
		FormData fd_labelMax = new FormData();
		fd_labelMax.top = new FormAttachment(0, 0);
		fd_labelMax.left = new FormAttachment(0, 0);
		labelMax.setLayoutData(fd_labelMax);
		
		labelPref = new Label(this, SWT.CENTER);
		FormData fd_labelPref = new FormData();
		// Before the first setHours call, the preferred label spans from 19 to 5 pixels above the
		// bottom edge.
		fd_labelPref.bottom = new FormAttachment(100, -5);
		fd_labelPref.top = new FormAttachment(100, -19);
		labelPref.setLayoutData(fd_labelPref);
		labelPref.setAlignment(SWT.CENTER);
		
		Label label = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setAlignment(SWT.CENTER);
		FormData fd_label = new FormData();
		fd_label.right = new FormAttachment(100, 0);
		fd_label.bottom = new FormAttachment(labelMax, 2, SWT.BOTTOM);
		fd_label.top = new FormAttachment(labelMax, 0, SWT.BOTTOM);
		fd_label.left = new FormAttachment(0, 0);
		label.setLayoutData(fd_label);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setHours(int max, int pref, boolean single) {
		maxHours = max;
		prefHours = pref;
		// When the maximum does not exceed the preferred value, only the top label is used and it
		// shows the preferred hours. Any preferred separator is disposed and cleared, so it is
		// made again if needed later.
		if (maxHours <= prefHours) {
			labelMax.setText(prefHours + " " + Messages.getString("CompScale.0"));
			labelPref.setText("");
			if (scalePref != null) {
				scalePref.setVisible(false);
				scalePref.dispose();
				scalePref = null;
			}
		} else {
			// Round the maximum up to the next multiple of ten
			if (max % 10 != 0) {
				// For example, 37 becomes 40, while 40 stays 40.
				maxHours += 10 - max % 10;
			}
			labelMax.setText(maxHours + " " + Messages.getString("CompScale.2"));
			labelPref.setText(prefHours + " " + Messages.getString("CompScale.3"));
			FormData fd_labelPref = new FormData();
			fd_labelPref.right = new FormAttachment(labelMax, 0, SWT.RIGHT);
			if (single){
				// The bottom edge sits (maxHours - prefHours) / maxHours of the height from the
				// top, and the label reaches 15 pixels above that. With 40 and 30 it sits at 25
				// percent.
				fd_labelPref.bottom = new FormAttachment(maxHours - prefHours, maxHours, 0);
				fd_labelPref.top = new FormAttachment(maxHours - prefHours, maxHours, -15);				
			} else {
				fd_labelPref.bottom = new FormAttachment(maxHours - prefHours, maxHours, 0);
				fd_labelPref.top = new FormAttachment(maxHours - prefHours, maxHours, -15);
			}
			fd_labelPref.left = new FormAttachment(labelMax, 0, SWT.LEFT);
			labelPref.setLayoutData(fd_labelPref);
			
			// The separator is created on the first call of this branch and reused on later
			// calls.
			if (scalePref == null) {
				scalePref = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
			}
			FormData fd_label = new FormData();
			fd_label.right = new FormAttachment(100, 0);
			fd_label.bottom = new FormAttachment(labelPref, 2, SWT.BOTTOM);
			fd_label.top = new FormAttachment(labelPref, 0, SWT.BOTTOM);
			fd_label.left = new FormAttachment(0, 0);
			scalePref.setLayoutData(fd_label);
		}
		// Lays this composite out again so the new texts and attachments take effect.
		this.layout();
	}
}
