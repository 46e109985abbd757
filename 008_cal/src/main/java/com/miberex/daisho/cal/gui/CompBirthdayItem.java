/*
 * Shows a birthday icon beside a small list with one line per contact, giving the age reached in
 * the displayed day's year and the contact's name. setBirthdayList fills the list widget and keeps
 * the contact list in the same order, and the double-click handler depends on that to map a row
 * index back to its contact. Double-clicking a row opens the contact details view in the contacts
 * perspective and publishes the contact as the current contact selection.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.WorkbenchException;

public class CompBirthdayItem extends Composite {
	private List list;
	
	private java.util.List<DO_Contact> birthdayContactList;
	private GregorianCalendar currentDay;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CompBirthdayItem(Composite parent, GregorianCalendar currentDay, int style) {
		super(parent, style);
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		this.currentDay = currentDay;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginRight = 1;
		gridLayout.marginLeft = 1;
		gridLayout.numColumns = 2;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 1;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		
		CLabel label = new CLabel(this, SWT.NONE);
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		label.setImage(ResourceManager.getPluginImage(Daisho_Calendar.getDefault(), "images/birthday.png"));
		
		list = new List(this, SWT.NONE);
		list.setToolTipText(Messages.getString("CompBirthdayItem.1"));
		list.setFont(SWTResourceManager.getFont("", 7, SWT.NONE));
		list.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				/** Extracting contact to be shown */
				int i = list.getSelectionIndex();
				// getSelectionIndex returns -1 when no row is selected, and in that case nothing
				// happens.
				if (i < 0) {
					return;
				}
				// The row index equals the list index because setBirthdayList adds one row per
				// contact in list order. This works only after setBirthdayList has run.
				DO_Contact contact = birthdayContactList.get(i);
				
				/** Obtaining of feasible perspective for displaying of contacts */
				try {
					// The view is shown before the selection is set, so the details view already
					// exists when the selection changes.
					WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
					ISelection selection = new StructuredSelection(contact);
					SelectionService.getInstance().setSelection(Id.CONTACT, selection);
				} catch (WorkbenchException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {}

	/**
	 * Sets up the entries and related stuff in this list.
	 * 
	 * @param birthdayContactList
	 */
	public void setBirthdayList(java.util.List<DO_Contact> birthdayContactList) {
		// Null leaves the rows and the stored list as they were. Any other list, even an empty
		// one, replaces both.
		if (birthdayContactList != null) {
			// clear list in GUI
			list.removeAll();

			// set internal list
			this.birthdayContactList = birthdayContactList;

			// A single calendar is reused for every contact, and only its year is read.
			GregorianCalendar dateOfBirth = new GregorianCalendar();
			for (DO_Contact contact : birthdayContactList) {
				dateOfBirth.setTime(contact.getBirthDate());
				// Compares calendar years alone, ignoring month and day. For example, a birth year
				// Y and a displayed year Y+30 give 30.
				Integer birthday = currentDay.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
				
				String line = String.format("%d: %s %s", birthday, contact.getFirstName(), contact.getLastName());
				list.add(line);
			}
			// Lays the list out again so the new rows are sized.
			layout(true);
		}
	}
}
