/*
 * Builds a white, fixed-size pop-up window that describes one calendar action: its type icon, time
 * range, topic, presence, location and participants. The constructor first lays out a two-column
 * grid of bold header labels and value labels, then reads the action from the mapper and fills in
 * the values. Each participant line gets its reply status from getInvitationString, which turns a
 * numeric key into text from the message bundle.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_ActionContacts_Relationship;
import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Relationship;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.gui_related.ActionToGUIMapper;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.gui_core.widgets.DW_ActionTypeIcon;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * A pop-up Shell window showing some information about a calendar action.
 * 
 */
public class HooverShell_CalendarItem extends org.eclipse.swt.widgets.Shell {

	private Core_Preferences prefs = Core_Preferences.getInstance();

	/**
	 * The grid is filled in creation order, two cells per row, so labels must stay paired: the
	 * icon with the time, then each bold header with its value. Inserting or removing a single
	 * label shifts every later value under the wrong header.
	 */
	public HooverShell_CalendarItem(Shell parent, int style, ActionToGUIMapper calItem) {
		super(parent, style);

		this.setSize(320, 160);
		this.setLayout(new GridLayout());
		// The cast holds because a GridLayout was set on the line above; numColumns of 2 is what
		// makes the header and value pairing work.
		final GridLayout gridLayout = (GridLayout) this.getLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.numColumns = 2;
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// The icon takes the header cell of the first row, so the time label beside it has no text
		// header.
		DW_ActionTypeIcon lblEntryTypeIcon = new DW_ActionTypeIcon(this, SWT.NO_BACKGROUND);
		lblEntryTypeIcon.setBlackWhite(false);
		lblEntryTypeIcon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblEntryTypeIcon.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEntryTypeIcon.setLayout(new FormLayout());

		CLabel lblTime = new CLabel(this, SWT.NONE);
		final GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		lblTime.setLayoutData(gridData);
		lblTime.setBackground(SWTResourceManager.getColor(255, 255, 255));

		CLabel lblHeadTopic = new CLabel(this, SWT.NONE);
		lblHeadTopic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblHeadTopic.setBackground(SWTResourceManager.getColor(255, 255, 255));
		lblHeadTopic.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD)); //$NON-NLS-1$
		lblHeadTopic.setAlignment(SWT.RIGHT);
		lblHeadTopic.setText(Messages.getString("HooverShell_CalendarItem.1")); //$NON-NLS-1$

		CLabel lblTopic = new CLabel(this, SWT.NONE);
		GridData gridData_1 = new GridData(SWT.LEFT, 128, true, false);
		gridData_1.widthHint = 272;
		lblTopic.setLayoutData(gridData_1);
		lblTopic.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTopic.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL)); //$NON-NLS-1$

		CLabel lblHeadPresence = new CLabel(this, SWT.NONE);
		lblHeadPresence.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblHeadPresence.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD)); //$NON-NLS-1$
		lblHeadPresence.setText(Messages.getString("HooverShell_CalendarItem.4")); //$NON-NLS-1$

		CLabel lblPresence = new CLabel(this, SWT.NONE);
		lblPresence.setBackground(SWTResourceManager.getColor(255, 255, 255));

		CLabel lblHeadLocation = new CLabel(this, SWT.NONE);
		lblHeadLocation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblHeadLocation.setBackground(SWTResourceManager.getColor(255, 255, 255));
		lblHeadLocation.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD)); //$NON-NLS-1$
		lblHeadLocation.setAlignment(SWT.RIGHT);
		lblHeadLocation.setText(Messages.getString("HooverShell_CalendarItem.6")); //$NON-NLS-1$

		CLabel lblLocation = new CLabel(this, SWT.NONE);
		lblLocation.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gridData_2 = new GridData(SWT.LEFT, 128, true, false);
		gridData_2.widthHint = 268;
		lblLocation.setLayoutData(gridData_2);

		CLabel lblHeadContacts = new CLabel(this, SWT.NONE);
		lblHeadContacts.setLayoutData(new GridData(SWT.RIGHT, 128, false, true));
		lblHeadContacts.setBackground(SWTResourceManager.getColor(255, 255, 255));
		lblHeadContacts.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD)); //$NON-NLS-1$
		lblHeadContacts.setAlignment(SWT.RIGHT);
		lblHeadContacts.setText(Messages.getString("HooverShell_CalendarItem.8")); //$NON-NLS-1$

		// Wrap and multi styles let this label show one participant per line, since the entries
		// are joined with newlines below; its grid data also lets it take spare vertical space.
		CLabel lblContacts = new CLabel(this, SWT.WRAP | SWT.MULTI);
		GridData gridData_3 = new GridData(SWT.LEFT, 128, true, true);
		gridData_3.widthHint = 360;
		lblContacts.setLayoutData(gridData_3);
		lblContacts.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblContacts.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL)); //$NON-NLS-1$

		// Only an exact ActionToGUIMapper is filled in; an instance of a subclass keeps the layout
		// but leaves every value label blank. A null argument would throw here.
		if (calItem.getClass() != ActionToGUIMapper.class) {
			return;
		}
		final ActionToGUIMapper imap = calItem;
		
		DO_Action rawAciton = imap.getAction();
		
		// If the entry type attribute cannot be attached, the error is only printed and
		// loadFromAttr still runs, so the pop-up opens either way.
		try {
			lblEntryTypeIcon.attachAttribute(rawAciton.getAttr(DO_Action_Type.E_DaishoActionAttr.ENTRYTYPE.def.getAttrID()));
		} catch (Err_InvalidAttrType e) {
			e.printStackTrace();
		}
		lblEntryTypeIcon.loadFromAttr();
		            
		String strTimeFormat = prefs.getTimePrintFormat();
		String timeString;
		// A compare_date result of 0 is taken to mean both ends fall on the same date, so only
		// times are shown, as "<start time> - <end time>"; otherwise each end gets its date and
		// time, as "<start date> <start time> - <end date> <end time>". Both preference values are
		// used as String.format patterns with the start or end value as the argument.
		if (DT_Utils.compare_date(rawAciton.getStart(), rawAciton.getEnd()) == 0) {
			// Same date.
			timeString = String.format(strTimeFormat, rawAciton.getStart())
					+ " - " + String.format(strTimeFormat, rawAciton.getEnd());
		} else {
			String strDateFormat = prefs.getDatePrintFormat();
			timeString = String.format(strDateFormat, rawAciton.getStart())
					+ " " + String.format(strTimeFormat, rawAciton.getStart())
					+ " - " 
					+ String.format(strDateFormat, rawAciton.getEnd())
					+ " " 
					+ String.format(strTimeFormat, rawAciton.getEnd());
		}
		lblTime.setText(timeString);
		lblTopic.setText(rawAciton.getDesc());
		lblPresence.setText(rawAciton.getPresence());
		lblLocation.setText(rawAciton.getLocation());
		
		String contacts = ""; //$NON-NLS-1$
		// Each participant becomes one line: the full name, then ", company" only when the company
		// is not empty, then ", " and the reply status text. The first line is recognised by the
		// still-empty string and gets no leading newline, while each later one is prefixed with
		// "\n". The first element of each pair is cast to DO_ActionContacts_Relationship, so the
		// list must hold that type.
		List<Pair<DO_Relationship, DO_Contact>> list = rawAciton.getParticipantsWithSettings();
		for (Pair<DO_Relationship, DO_Contact> pair : list) {
			DO_Contact contact = pair.getE2();
			DO_ActionContacts_Relationship acrel = (DO_ActionContacts_Relationship) pair.getE1();
			if (contacts.equals("")) { //$NON-NLS-1$
				contacts = contact.getFullName() 
					+ ((contact.getCompany().isEmpty()) ? "" : ", " + contact.getCompany()) //$NON-NLS-1$ //$NON-NLS-2$
					+  ", " +
					getInvitationString(acrel.getInvitationKey()); //$NON-NLS-1$
			} else {
				contacts = contacts + "\n" + 
						contact.getFullName() 
						+ ((contact.getCompany().isEmpty()) ? "" : ", " + contact.getCompany()) //$NON-NLS-1$ //$NON-NLS-2$
						+  ", " +
						getInvitationString(acrel.getInvitationKey()); //$NON-NLS-1$
			}
		}
		lblContacts.setText(contacts);

	}

	/**
	 * Get the textual interpretation of the invitation string.
	 *
	 * @param invitationKey the int wrapped in a string to be interpreted
	 * @return the string or ""
	 */
	private String getInvitationString(String invitationKey) {
		// The -1 start value is never compared, because parsing either replaces it or returns
		// early.
		int key = -1;
		
		// A null or non-numeric key makes parseInt throw NumberFormatException, which is turned
		// into an empty string; for example "abc" gives "".
		try {
			key = Integer.parseInt(invitationKey);
		} catch (NumberFormatException e) {
			return "";
		}
		
		// The parsed key is checked against the codes of four invitation states in turn, and each
		// match returns its own message text.
		if (key == E_ICalInvitation.ACCEPTED.getCode()) {
			return Messages.getString("HooverShell_CalendarItem.9");
		} else if (key == E_ICalInvitation.DECLINED.getCode()) {
			return Messages.getString("HooverShell_CalendarItem.10");
		} else if (key == E_ICalInvitation.NOT_INVITED.getCode()) {
			return Messages.getString("HooverShell_CalendarItem.11");
		} else if (key == E_ICalInvitation.TENTATIVE.getCode()) {
			return Messages.getString("HooverShell_CalendarItem.12");
		} 
		
		// A number matching none of the four codes also yields an empty string, so the contact
		// line ends right after ", ".
		return "";
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass() This method is
	 * overridden, so that this class can be subclassed contrary to the normal
	 * implementation in SWT
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
