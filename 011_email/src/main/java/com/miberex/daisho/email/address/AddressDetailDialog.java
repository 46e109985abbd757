/*
 * Shows a modal summary of one email address and offers actions for it. The constructor resolves
 * the address to a stored contact through lookupContact, and that result decides both the display
 * name and which buttons createButtonsForButtonBar adds. When a contact is found, the user can
 * jump to it in the contacts perspective or open a history dialog prefilled from the mail.
 * Otherwise the user can create a new contact from the address. Every button runs its action in
 * buttonPressed and then closes the dialog as if OK had been pressed.
 */
package com.miberex.daisho.email.address;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DH_EmailAddress_Handler;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Email;
import com.miberex.daisho.core.business.obj.DO_Email_Type;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.email.imap.DialogHistory;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.List;

import javax.mail.internet.InternetAddress;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.WorkbenchException;

public class AddressDetailDialog extends TitleAreaDialog {

	/**
	 * Custom button ids, kept apart from the standard JFace ids so buttonPressed can tell the
	 * three actions apart; each one is added in createButtonsForButtonBar only when it applies.
	 */
	private static final int SHOW_CONTACT = 99;

	private static final int CREATE_HISTORY = 98;

	private static final int ADD_CONTACT = 97;

	/**
	 * Regex for one or more whitespace characters, so runs collapse: splitting "Jane  Q Doe" gives
	 * three tokens, not four.
	 */
	public static final String WHITE_SPACES = "[ \t\n\f\r]+"; //$NON-NLS-1$

	private Text emailAddressText;
	private Text contactNameText;

	private final DO_Contact contact;
	private final InternetAddress address;
	private final String name;

	/**
	 * The mail the address was taken from; when it is null, createHistory opens the history
	 * without a topic or date.
	 */
	private DO_Mail email;

	public AddressDetailDialog(final Shell parentShell,
			final InternetAddress address, final DO_Mail email) {
		super(parentShell);

		assert address != null;

		this.email = email;
		this.address = address;

		final String addr = address.getAddress();
		// The lookup happens here, before any widget exists, because the displayed name and the
		// button set both depend on whether a contact was found.
		this.contact = lookupContact(addr);

		// Name priority: the stored contact's full name, then the personal part of the address,
		// then a localized default text.
		if (this.contact != null) {
			this.name = this.contact.getFullName();
		} else {
			final String name = address.getPersonal();
			this.name = (name != null) ? name : Messages
					.getString("AddressDetailDialog.0"); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		// Two-column grid inside the title area's client area: right-aligned labels in the first
		// column, and read-only text fields that stretch with the width in the second.
		final Composite container = new Composite(area, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 15;
		gridLayout.marginRight = 15;
		gridLayout.marginLeft = 15;
		gridLayout.marginTop = 15;
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label contactNameLabel = new Label(container, SWT.NONE);
		contactNameLabel.setLayoutData(new GridData(SWT.END,
				SWT.CENTER, false, false));
		contactNameLabel.setText(Messages.getString("AddressDetailDialog.1")); //$NON-NLS-1$

		this.contactNameText = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		final GridData gd_contactNameText = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		this.contactNameText.setLayoutData(gd_contactNameText);
		this.contactNameText.setText(this.name);

		final Label emailAddressLabel = new Label(container, SWT.NONE);
		emailAddressLabel.setLayoutData(new GridData(SWT.END,
				SWT.CENTER, false, false));
		emailAddressLabel.setText(Messages.getString("AddressDetailDialog.2")); //$NON-NLS-1$

		this.emailAddressText = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		final GridData gd_emailAddressText = new GridData(SWT.FILL, SWT.CENTER,
				true, false);
		this.emailAddressText.setLayoutData(gd_emailAddressText);
		this.emailAddressText.setText(this.address.getAddress());

		setTitle(Messages.getString("AddressDetailDialog.3")); //$NON-NLS-1$
		setMessage(Messages.getString("AddressDetailDialog.4")); //$NON-NLS-1$

		return area;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// A known contact gets the show and history actions, while an unknown address gets only
		// the add action; OK is always added and is the default button.
		if (this.contact != null) {
			createButton(parent, SHOW_CONTACT,
					Messages.getString("AddressDetailDialog.5"), false); //$NON-NLS-1$
			createButton(parent, CREATE_HISTORY,
					Messages.getString("AddressDetailDialog.7"), false); //$NON-NLS-1$
		} else {
			createButton(parent, ADD_CONTACT,
					Messages.getString("AddressDetailDialog.8"), false); //$NON-NLS-1$
		}
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	/**
	 * Fixed starting size of 500 by 250 pixels instead of the computed size.
	 */
	protected Point getInitialSize() {
		return new Point(500, 250);
	}

	/**
	 * Searches email address objects whose address attribute equals the given string, then walks
	 * from the first match to its dataset and on to the dataset's contact. Returns null when
	 * nothing matches, when the first match is not a DO_Email, when it has no dataset, or when the
	 * database call throws. If several objects match, only the first is used.
	 */
	private DO_Contact lookupContact(final String emailAddress) {
		final DA_DaishoAttrType att = DO_Email_Type.getInstance().getAttrType(
				DO_Email_Type.E_DaishoEmailAttr.EMAIL_ADDRESS.def.getAttrID());
		final FilterExpr filter = new BLeafFilter(att, E_FilterOp.EQ,
				emailAddress);

		try {
			final List<DO_DaishoObject> objects = DH_EmailAddress_Handler
					.getInstance().getAll(DO_Email_Type.getInstance(), filter);

			if (objects.isEmpty()) {
				return null;
			}

			final DO_DaishoObject object = objects.get(0);

			if (!(object instanceof DO_Email)) {
				return null;
			}

			final DO_Email email = (DO_Email) object;

			final DO_Dataset dataset = email.getDaishoDataset();

			if (dataset == null) {
				return null;
			}

			return dataset.getDaishoContact();

		} catch (final DaishoDB_Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Only reachable when a contact exists. Brings up the contact list view in the contacts
	 * perspective, then pushes the contact into the shared contact selection provider so it
	 * becomes the selected entry; workbench errors are only printed.
	 */
	private void showContact() {

		try {

			WorkbenchUtils.showView(E_Perspective.CONTACTS,
					E_View.CONTACT_LIST);
			final ISelectionProvider provider = SelectionService.getInstance()
					.getSelectionProvider(Id.CONTACT);
			provider.setSelection(new StructuredSelection(this.contact));

		} catch (final WorkbenchException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void buttonPressed(final int buttonId) {

		// Runs the chosen action, then forwards OK_ID to the base class whatever button was
		// pressed, so each action closes the dialog with the OK return code.
		if (buttonId == SHOW_CONTACT) {
			showContact();
		} else if (buttonId == CREATE_HISTORY) {
			createHistory();
		} else if (buttonId == ADD_CONTACT) {
			addContact();
		}

		super.buttonPressed(IDialogConstants.OK_ID);
	}

	/**
	 * Builds and stores a new contact from the address. The personal part is split on whitespace:
	 * the first token becomes the first name, the last token the last name, and any tokens between
	 * are joined with single spaces into the middle name. So "Anna Maria van Berg" yields Anna /
	 * Maria van / Berg, and a lone "Anna" sets only the first name.
	 */
	private void addContact() {

		final DO_Contact newContact = DO_Contact_Type.getInstance()
				.createNewObj();

		if (this.address.getPersonal() != null) {
			final String[] fullName = this.address.getPersonal().split(
					WHITE_SPACES);
			for (int i = 0; i < fullName.length; i++) {
				if (i == 0) {
					// first name
					newContact.setFirstName(fullName[i]);
				} else if (i == fullName.length - 1) {
					newContact.setLastName(fullName[i]);
				} else {
					// middle name
					newContact.setMiddleName(newContact.getMiddleName()
							+ (newContact.getMiddleName().isEmpty() ? "" : " ") //$NON-NLS-1$ //$NON-NLS-2$
							+ fullName[i]);
				}
			}

		} else {
			// Without a personal part, the first name is a localized default text.
			newContact.setFirstName(Messages.getString("AddressDetailDialog.6")); //$NON-NLS-1$
		}

		try {
			// The email object goes into the contact's default business dataset and the dataset
			// into the contact, both queued with addForStoring; the single store call on the
			// contact handler then persists the whole tree. Any failure is only printed.
			final DO_Dataset business = newContact.getDefaultBusinessDataset();
			newContact.addForStoring(business, null);
			// add new email address
			final DO_Email emailObject = DO_Email_Type.getInstance()
					.createNewObj();
			emailObject.setEmailAddress(this.address.getAddress());
			emailObject.setDefault(true);
			business.addForStoring(emailObject, null);

			final DH_Contact_Handler DH_Contact_Handler = com.miberex.daisho.core.business.obj.DH_Contact_Handler
					.getInstance();
			DH_Contact_Handler.store(newContact, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// display contact
		final StructuredSelection selection = new StructuredSelection(
				newContact);

		try {
			WorkbenchUtils.showView(E_Perspective.CONTACTS,
					E_View.CONTACT_DETAILS);
			final ISelectionProvider provider = SelectionService.getInstance()
					.getSelectionProvider(Id.CONTACT);
			provider.setSelection(selection);

		} catch (final WorkbenchException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a contact was found, matching the button set. The date source follows the
	 * mail status: received mails use the received time with flag true, sent mails the sent time,
	 * and drafts and waiting mails the creation time, both with flag false. Any other status
	 * leaves the date unset, and without a mail only the contact and type are set.
	 */
	private void createHistory() {
		if (this.contact != null) {
			final DialogHistory history = new DialogHistory(getShell(),
					this.contact);
			history.setType(3);
			if (this.email != null) {

				history.setTopic(email.getSubject());

				if (this.email.getStatus().equals(E_Mail_Status_Type.RECEIVED)) {
					history.setDataFromEmail(email.getReceived(), true);
				} else if (this.email.getStatus().equals(E_Mail_Status_Type.SENT)) {
					history.setDataFromEmail(email.getSent(), false);
				} else if (this.email.getStatus().equals(
						E_Mail_Status_Type.DRAFT)
						|| this.email.getStatus().equals(
								E_Mail_Status_Type.WAITING)) {
					history.setDataFromEmail(email.getCreated(), false);
				}
			}

			history.open();
		}
	}

}
