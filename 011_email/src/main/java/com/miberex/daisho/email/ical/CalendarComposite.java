/*
 * Widget bound to a mail's attachment list that finds the first iCalendar attachment and shows it
 * as a type line and label rows with buttons below them. loadFromAttr builds an
 * EmailCalendarInterface for that file and the current mail and hands it this widget, which it can
 * fill through the public setters, including setCalendarPerspective. createButtons then offers the
 * answer buttons for a request, an update button for a reply, or a remove button for a
 * cancellation. The buttons read the calInterface field when they are clicked, and each load
 * rebuilds them, so they act on the most recent load.
 */
package com.miberex.daisho.email.ical;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_RelatedList;
import com.miberex.daisho.core.business.obj.DO_Action;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.IEmptinessProvider;
import com.miberex.daisho.email.Activator;
import com.miberex.daisho.gui_core.widgets.IDaishoWidget;
import com.miberex.daisho.ical.E_ICalInvitation;
import com.miberex.daisho.ical.E_ICalStatus;
import com.miberex.daisho.ical.QuestionAndDontShowAgainDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.Component;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the iCalendar attachment of a mail (an invitation, a reply to one or a cancellation) in
 * the mail header, with the buttons to answer it or to bring it into the calendar.
 */
public class CalendarComposite extends Composite implements IDaishoWidget, IEmptinessProvider {

	private static final Logger log = Logger.getLogger(CalendarComposite.class);

	/** preference keys of the question whether to trash an answered invitation */
	private static final String TRASH_ASK = "invitation.trash.ask"; //$NON-NLS-1$
	private static final String TRASH = "invitation.trash"; //$NON-NLS-1$

	/**
	 * Perspective values; any other value, including 0 after a reset, shows no buttons.
	 */
	private static final int REQUEST = 1;
	private static final int REPLY = 2;
	private static final int CANCEL = 3;

	private DA_RelatedList attachmentsAttr;
	/**
	 * Starts empty, so getLastRetrievedAttachments does not return null before the first load.
	 */
	private List<DO_DaishoObject> lastRetrievedAttachments = new ArrayList<DO_DaishoObject>();
	private DO_Mail mail;
	/**
	 * The iCalendar file currently shown; updateCalendar parses it again.
	 */
	private File file;
	private EmailCalendarInterface calInterface;
	/**
	 * Reset to 0 on each load, so a load that does not set it gets no buttons.
	 */
	private int perspective;

	private final Label type;
	private final Label what;
	private final Label when;
	private final Label where;
	private final Label who;
	private final Label partStat;
	private final Label desc;
	private final Composite buttons;
	private final Button editReply;

	public CalendarComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));

		type = new Label(this, SWT.NONE);
		type.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		what = addRow(Messages.getString("CalendarComposite.0")); //$NON-NLS-1$
		when = addRow(Messages.getString("CalendarComposite.2")); //$NON-NLS-1$
		where = addRow(Messages.getString("CalendarComposite.3")); //$NON-NLS-1$
		who = addRow(Messages.getString("CalendarComposite.4")); //$NON-NLS-1$
		partStat = addRow(Messages.getString("CalendarComposite.5")); //$NON-NLS-1$
		desc = addRow(Messages.getString("CalendarComposite.6")); //$NON-NLS-1$

		buttons = new Composite(this, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		buttons.setLayout(new RowLayout(SWT.HORIZONTAL));
		// The check box is a direct child of this widget, below the button row; it is visible only
		// for requests, and its state is passed to replyToInvitation.
		editReply = new Button(this, SWT.CHECK);
		editReply.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		editReply.setText(Messages.getString("CalendarComposite.7")); //$NON-NLS-1$
	}

	/**
	 * Adds a caption label aligned right in the first column and returns the wrapping value label
	 * in the second.
	 */
	private Label addRow(String caption) {
		Label lbl = new Label(this, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		lbl.setText(caption);
		Label value = new Label(this, SWT.WRAP);
		value.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return value;
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr) throws Err_InvalidAttrType {
		// Only a related list can be bound; any other attribute type is rejected with its type
		// name.
		if (!(attr instanceof DA_RelatedList))
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		attachmentsAttr = (DA_RelatedList) attr;
	}

	/**
	 * Reads the attachments of the mail and shows its first iCalendar attachment, if any.
	 */
	@Override
	public void loadFromAttr() {
		// Needs attachAttribute first; the mail is the object that owns the attachment list.
		lastRetrievedAttachments = attachmentsAttr.getObjects();
		mail = (DO_Mail) attachmentsAttr.getDO_DaishoObject();
		File icsFile = null;
		for (DO_DaishoObject object : lastRetrievedAttachments) {
			DO_Attach attach = (DO_Attach) object;
			String name = attach.getName();
			// An attachment counts as calendar data by its content type, compared without regard
			// to case, or by a .ics name in any case, such as "Invite.ICS"; only the first match
			// is shown.
			if (EmailCalendarInterface.TEXT_CALENDAR.equalsIgnoreCase(attach.getContentType())
					|| (name != null && name.toLowerCase().endsWith(".ics"))) { //$NON-NLS-1$
				icsFile = attach.getAttachment();
				break;
			}
		}
		loadFromAttr(icsFile);
	}

	/**
	 * Shows the given iCalendar file of the current mail; null clears the widget.
	 */
	public void loadFromAttr(File icsFile) {
		// State from the previous load is reset first, so a file that cannot be read leaves an
		// empty widget rather than old data.
		file = icsFile;
		calInterface = null;
		perspective = 0;
		for (Label label : new Label[] { type, what, when, where, who, partStat, desc })
			label.setText(""); //$NON-NLS-1$
		if (file != null && mail != null) {
			try {
				// Any exception while reading is logged and leaves calInterface null, so isEmpty
				// returns true and no buttons appear.
				calInterface = new EmailCalendarInterface(file, mail);
				calInterface.populateCalendarComposite(this);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				calInterface = null;
			}
		}
		// The buttons depend on calInterface and perspective, so they are rebuilt only after
		// population.
		createButtons();
		// The label texts and buttons have changed, so all descendants are laid out again.
		layout(true, true);
	}

	public List<DO_DaishoObject> getLastRetrievedAttachments() {
		return lastRetrievedAttachments;
	}

	@Override
	public void storeInAttr() {
		// read only
	}

	@Override
	public boolean isEmpty() {
		// Empty when no iCalendar attachment was found or it could not be read.
		return calInterface == null;
	}

	public void setCalendarPerspective(int perspective) {
		this.perspective = perspective;
	}

	public void setType(String value) {
		type.setText(value);
	}

	public void setWhat(String value) {
		what.setText(value);
	}

	public void setWhen(String value) {
		when.setText(value);
	}

	public void setWhere(String value) {
		where.setText(value);
	}

	public void setWho(String value) {
		who.setText(value);
	}

	public void setPartStat(String value) {
		partStat.setText(value);
	}

	public void setDesc(String value) {
		desc.setText(value);
	}

	public void setvEvent(Component vEvent) {
		// the texts are set one by one; the event itself is not needed here
	}

	private void createButtons() {
		// The old buttons are disposed first, so repeated loads do not pile them up.
		for (org.eclipse.swt.widgets.Control child : buttons.getChildren())
			child.dispose();
		editReply.setVisible(calInterface != null && perspective == REQUEST);
		if (calInterface == null)
			return;
		if (perspective == REQUEST) {
			// Accept and tentative add the entry and reply; decline only replies; the fourth adds
			// the entry as not replied and sends nothing.
			addButton(Messages.getString("CalendarComposite.8"), E_ICalStatus.STATUS_ACCEPTED, E_ICalInvitation.ACCEPTED); //$NON-NLS-1$
			addButton(Messages.getString("CalendarComposite.9"), E_ICalStatus.STATUS_TENTATIVE, E_ICalInvitation.TENTATIVE); //$NON-NLS-1$
			addButton(Messages.getString("CalendarComposite.10"), E_ICalStatus.STATUS_DECLINED, null); //$NON-NLS-1$
			addButton(Messages.getString("CalendarComposite.11"), null, E_ICalInvitation.DID_NOT_REPLY); //$NON-NLS-1$
		} else if (perspective == REPLY) {
			Button update = new Button(buttons, SWT.PUSH);
			update.setText(Messages.getString("CalendarComposite.12")); //$NON-NLS-1$
			update.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateCalendar();
				}
			});
		} else if (perspective == CANCEL) {
			Button remove = new Button(buttons, SWT.PUSH);
			remove.setText(Messages.getString("CalendarComposite.13")); //$NON-NLS-1$
			remove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The entry is removed only after the user confirms the question.
					if (MessageDialog.openQuestion(getShell(), Messages.getString("CalendarComposite.14"), //$NON-NLS-1$
							Messages.getString("CalendarComposite.15"))) //$NON-NLS-1$
						calInterface.removeFromCalendar();
				}
			});
		}
	}

	/**
	 * One answer button: it adds the entry to the calendar with the given invitation state (when
	 * not null) and replies with the given status (when not null).
	 */
	private void addButton(String text, final E_ICalStatus status, final E_ICalInvitation invitation) {
		Button button = new Button(buttons, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (invitation != null)
					calInterface.addToCalendar(invitation);
				if (status != null) {
					// The trash choice is given to calInterface before the reply is sent.
					calInterface.trashInvitation(askTrashInvitation());
					calInterface.replyToInvitation(status.getCode(), editReply.getSelection());
				}
			}
		});
	}

	/**
	 * Asks whether the answered invitation goes to the trash, unless the user chose to be asked
	 * no more; then the last answer holds.
	 */
	private boolean askTrashInvitation() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// With this default the question keeps appearing until the user ticks the don't-show box.
		store.setDefault(TRASH_ASK, true);
		if (!store.getBoolean(TRASH_ASK))
			return store.getBoolean(TRASH);
		QuestionAndDontShowAgainDialog dialog = new QuestionAndDontShowAgainDialog(getShell());
		// OK means trash; any other way of closing, including Cancel, means keep.
		boolean trash = dialog.open() == Window.OK;
		// With don't-show ticked, this answer is stored and returned by later calls without a
		// dialog.
		if (dialog.isDontShow()) {
			store.setValue(TRASH_ASK, false);
			store.setValue(TRASH, trash);
		}
		return trash;
	}

	/**
	 * Applies a received reply to the entry it answers.
	 */
	private void updateCalendar() {
		DO_Action action = calInterface.getAction();
		// When calInterface has no action for this reply, an information dialog is shown and
		// nothing is updated.
		if (action == null) {
			MessageDialog.openInformation(getShell(), Messages.getString("CalendarComposite.16"), //$NON-NLS-1$
					Messages.getString("CalendarComposite.17")); //$NON-NLS-1$
			return;
		}
		// The reply is parsed again from the file and applied to the action; only success is
		// reported to the user.
		UpdateCalendar update = new UpdateCalendar(action, EmailCalendarInterface.getICalendarObject(file));
		if (update.isOkUpdate())
			MessageDialog.openInformation(getShell(), Messages.getString("CalendarComposite.16"), //$NON-NLS-1$
					Messages.getString("CalendarComposite.18")); //$NON-NLS-1$
	}
}
