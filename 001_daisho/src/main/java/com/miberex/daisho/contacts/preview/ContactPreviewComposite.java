/*
 * Shows one contact as a single row of detail viewers. setContact first disposes the previous
 * children, then sizes the grid to one column for the contact plus one per dataset. It fills the
 * contact's viewer and then one viewer per dataset through PreviewUtil, all sharing a single
 * DetailItemBuilder.
 */
package com.miberex.daisho.contacts.preview;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.gui_core.widgets.fancy.DetailItemBuilder;
import com.miberex.daisho.gui_core.widgets.fancy.FancyDetailViewer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ContactPreviewComposite extends Composite {
	private final DetailItemBuilder builder = new DetailItemBuilder();
	private final GridLayout layout = new GridLayout();

	public ContactPreviewComposite(Composite parent, int style) {
		super(parent, style);
		this.setLayout(this.layout);
	}
	
	public void setContact(DO_Contact contact) {
		// Without disposing the old viewers, each call would append another full row of columns to
		// the previous contact's.
		clear();
		List<DO_Dataset> datasets = contact.getAllDatasets();
		// One column per viewer so all viewers sit side by side, e.g. a contact with two datasets
		// gets three columns.
		this.layout.numColumns = datasets.size() + 1;
		
		FancyDetailViewer contactViewer = new FancyDetailViewer(this, SWT.NONE);
		contactViewer.setDetailItemBuilder(builder);
		contactViewer.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, true, true));
		PreviewUtil.drawAllContactInfo(contact, contactViewer);
		
		for (DO_Dataset dataset : datasets) {
			FancyDetailViewer viewer = new FancyDetailViewer(this, SWT.NONE);
			viewer.setDetailItemBuilder(builder);
			viewer.setLayoutData(new GridData(SWT.TOP, SWT.LEFT, true, true));
			PreviewUtil.drawAllDatasetInfo(dataset, viewer);
		}
		
		// The viewers were added after the last layout pass, so the composite must lay out again
		// before they get sizes and positions.
		layout();
	}
	
	private void clear() {
		for (Control control : getChildren()) {
			control.dispose();
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
