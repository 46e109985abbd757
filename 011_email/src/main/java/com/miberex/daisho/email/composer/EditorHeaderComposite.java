/*
 * Builds the header of a mail editor, laid out in two columns: To, Cc and Bcc buttons beside
 * address fields, a subject field and an attachment list. Each field is bound to one attribute of
 * the DO_Mail given to the constructor. loadFromAttributes and storeInAttributes copy values
 * between the widgets and those attributes. Typing in a text field grows that field, up to a fixed
 * height. Pressing any of the three buttons opens a contact dialog, and validate checks the fields
 * for a target mail status, showing a dialog when a check fails.
 */
package com.miberex.daisho.email.composer;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.email.attach.widgets.DW_AttachmentList;
import com.miberex.daisho.email.composer.widgets.AddContactDialog;
import com.miberex.daisho.email.composer.widgets.DW_EmailAddressEntryText;
import com.miberex.daisho.gui_core.widgets.DW_Text;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditorHeaderComposite extends Composite {

	/**
	 * One instance is shared by all four text fields. A MULTI text normally takes Tab as input, so
	 * setting doit on tab traversal makes Tab and Shift-Tab move focus to the next or previous
	 * field instead.
	 */
	private static final TraverseListener traverser = new TraverseListener() {
		@Override
		public void keyTraversed(TraverseEvent e) {
			if( (e.detail==SWT.TRAVERSE_TAB_NEXT) || (e.detail==SWT.TRAVERSE_TAB_PREVIOUS) ) {
				e.doit = true;
			}
		}
	};

	private final static int MAX_LINE_COUNT = 4;
	private final static int LINE_HEIGHT = 16;
	/**
	 * Caps a field's height at 16 * 4 = 64 pixels, so a long address list scrolls rather than
	 * pushing the editor body down.
	 */
	private final static int MAX_HEIGHT = LINE_HEIGHT * MAX_LINE_COUNT;

	/**
	 * One listener serves all four text fields and resizes whichever field fired the event.
	 */
	private final ResizingModifyListener modifyListener = new ResizingModifyListener();
	/**
	 * Shared by all three buttons, so whichever is pressed, the dialog's To, Cc and Bcc picks fill
	 * all three fields.
	 */
	private final OpenContactsSelectionListener openContactsListener = new OpenContactsSelectionListener();

	private final DW_EmailAddressEntryText toText;
	private final DW_EmailAddressEntryText ccText;
	private final DW_EmailAddressEntryText bccText;
	private final DW_Text subjectText;
	private final DW_AttachmentList attachments;
	private Button toButton;
	private Button bccButton;
	private Button ccButton;
	private Label subjectLabel;
	private Label attachmentLabel;

	/**
	 * May be null, in which case no widget is bound to an attribute.
	 */
	private final DO_Mail email;

	public EditorHeaderComposite(final Composite parent, final int style, final DO_Mail email) {
		super(parent, style);
		{
			final GridLayout gridLayout = new GridLayout();
			// Each row holds a button or label in the first column and its input in the second.
			gridLayout.numColumns = 2;
			setLayout(gridLayout);
		}
		{
			toButton = new Button(this, SWT.NONE);
			toButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			toButton.setText(Messages.getString("EmailEditor.0")); //$NON-NLS-1$
			toButton.addSelectionListener(openContactsListener);
		}
		{
			toText = new DW_EmailAddressEntryText(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
			toText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			toText.addTraverseListener(traverser);
		}
		{
			ccButton = new Button(this, SWT.NONE);
			ccButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			ccButton.setText(Messages.getString("EmailEditor.1")); //$NON-NLS-1$
			ccButton.addSelectionListener(openContactsListener);
		}
		{
			ccText = new DW_EmailAddressEntryText(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
			ccText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			ccText.addTraverseListener(traverser);
		}
		{
			bccButton = new Button(this, SWT.NONE);
			bccButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			bccButton.setText(Messages.getString("EmailEditor.2")); //$NON-NLS-1$
			bccButton.addSelectionListener(openContactsListener);
		}
		{
			bccText = new DW_EmailAddressEntryText(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
			bccText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			bccText.addTraverseListener(traverser);		}
		{
			subjectLabel = new Label(this, SWT.NONE);
			subjectLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
			subjectLabel.setText(Messages.getString("EmailEditor.3")); //$NON-NLS-1$
		}
		{
			subjectText = new DW_Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
			subjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The subject is limited to 256 characters.
			subjectText.setTextLimit(256);
			subjectText.addTraverseListener(traverser);		}
		{
			attachmentLabel = new Label(this, SWT.NONE);
			attachmentLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
			attachmentLabel.setText(Messages.getString("EmailEditor.4")); //$NON-NLS-1$
		}
		{
			attachments = new DW_AttachmentList(this, SWT.BORDER | SWT.V_SCROLL, false);
			final GridData gd_attachments = new GridData(SWT.FILL, SWT.CENTER, true, false);

			// Size the attachment list like the subject field
			final Point size = subjectText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			gd_attachments.heightHint = size.y;
			gd_attachments.widthHint = size.x;
			attachments.setLayoutData(gd_attachments);
		}

		{
			// Only the text fields get the resize listener; the attachment list keeps its fixed
			// height hint.
			toText.addModifyListener(modifyListener);
			ccText.addModifyListener(modifyListener);
			bccText.addModifyListener(modifyListener);
			subjectText.addModifyListener(modifyListener);
		}

		// Set after every widget exists, because attachAttributes binds those widgets.
		this.email = email;
		attachAttributes();
	}

	/**
	 * Picked addresses are appended, so addresses already typed are kept. Cancelling the dialog
	 * changes nothing. A RuntimeException is printed and swallowed, so it does not escape the
	 * button's event handler.
	 */
	private void openContactSelectionDialog() {
		try {
			final AddContactDialog searchDialog = new AddContactDialog(getShell());
			if (searchDialog.open() == Window.OK) {
				toText.append(searchDialog.getTo());
				ccText.append(searchDialog.getCc());
				bccText.append(searchDialog.getBcc());
			}

		} catch (final RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only Text widgets are resized; other event sources are ignored.
	 */
	private void resizeEvent(final TypedEvent event) {
		if (event.widget instanceof Text) {
			final Text text = (Text) event.widget;
			final int lineCount = text.getLineCount();
			resizeControl(text, lineCount);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void attachAttributes() {

		// With no mail object, the widgets stay unbound.
		if (email != null) {
			try {
				this.toText.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.TO.def.getAttrID()));
				this.ccText.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.CC.def.getAttrID()));
				this.bccText.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.BCC.def.getAttrID()));
				this.subjectText.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.SUBJECT.def.getAttrID()));
				// The attachment list is bound twice: once to the attachment list attribute and
				// once to the has-attachments flag.
				this.attachments.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.ATTACHMENTS.def.getAttrID()));
				this.attachments.attachAttribute(email.getAttr(DO_Mail_Type.E_DaishoMailAttr.HAS_ATTACHMENTS.def.getAttrID()));
			} catch (final Err_InvalidAttrType e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load data from Attribute persistent store
	 *
	 */
	protected void loadFromAttributes() {

		// Each widget pulls its value from the attribute bound by attachAttributes.
		this.toText.loadFromAttr();
		this.ccText.loadFromAttr();
		this.bccText.loadFromAttr();
		this.subjectText.loadFromAttr();
		attachments.loadFromAttr();
	}

	/**
	 * Mirror of loadFromAttributes: each widget writes its current value back to its bound
	 * attribute.
	 */
	protected void storeInAttributes() {
		this.toText.storeInAttr();
		this.ccText.storeInAttr();
		this.bccText.storeInAttr();
		this.subjectText.storeInAttr();
		attachments.storeInAttr();
	}

	/**
	 * Checks stop at the first failure, after one dialog. WAITING checks address syntax, then that
	 * there is at least one recipient, then the subject (the user may accept an empty one), then
	 * attachments. It then falls into DRAFT, so its attachments are checked twice when all pass.
	 * DRAFT checks only attachments, and SENT or any other status returns true. Example: WAITING
	 * with valid addresses and an empty subject, where the user answers no, returns false before
	 * any attachment check.
	 */
	public boolean validate(E_Mail_Status_Type newStatus) {
		boolean isValid = true;

		switch (newStatus) {

			case WAITING:
				// Validate the addresses.
				if (validateAddresses() == false) {
					// Display the error.
					MessageDialog.openError(getShell(), Messages.getString("EmailEditor.12"), Messages.getString("EmailEditor.13")); //$NON-NLS-1$ //$NON-NLS-2$
					isValid = false;
					break;
				}

				// Validate the to fields are present.
				if (validateToFields() == false) {
					// Display the error.
					MessageDialog.openError(getShell(), Messages.getString("EmailEditor.10"), Messages.getString("EmailEditor.11")); //$NON-NLS-1$ //$NON-NLS-2$
					isValid = false;
					break;
				}

				// Validate the subject is present.
				if (validateSubject() == false) {
					// Display the warning.
					final boolean okToSend = MessageDialog.openQuestion(getShell(), Messages.getString("EmailEditor.14"), Messages.getString("EmailEditor.15")); //$NON-NLS-1$ //$NON-NLS-2$
					if (okToSend == false) {
						isValid = false;
						break;
					}
				}

				// Validate the attachments are still present.
				if (validateAttachments() == false) {
					// Error message generated in method, no duplication required.
					isValid = false;
					break;
				}
				//$FALL-THROUGH$
				// No break

			case DRAFT:
				// Validate the attachments are still present.
				if (validateAttachments() == false) {
					// Error message generated in method, no duplication required.
					isValid = false;
					break;
				}
				//$FALL-THROUGH$

			case SENT:
			default:
				break;
		}
		return isValid;
	}

	public boolean validateToFields() {

		// Check the to, cc, and bcc fields.
		if (toText.getText().isEmpty() && ccText.getText().isEmpty() && bccText.getText().isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean validateSubject() {
		// A subject made only of spaces passes this check.
		if (subjectText.getText().isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean validateAttachments() {

		// Validate attachments exist.
		for (final AttachmentListItem item : getAttachmentList().getAttachments()) {
			// Check the file still exists.
			if (checkAttachments(item) == false) {
				final String file = item.getAttachment().getFilePath();
				final String errMsg = Messages.getString("EmailEditor.25") + file + Messages.getString("EmailEditor.26") + Messages.getString("EmailEditor.27"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				MessageDialog.openWarning(getShell(), Messages.getString("EmailEditor.28"), errMsg); //$NON-NLS-1$
				return false; // No need to continue checking
			}

		}

		return true;
	}

	public boolean validateAddresses() {
		/*
		 * Go through the to, cc, and bcc fields in the composite, and check if they are all valid.
		 */
		if (!toText.validate()) {
			return false;
		}
		if (!ccText.validate()) {
			return false;
		}
		if (!bccText.validate()) {
			return false;
		}

		return true;
	}

	public AttachmentList getAttachmentList() {
		return attachments;
	}

	/**
	 * Unlike the internal resize listener, a caller's listener also hears changes to the
	 * attachment list.
	 */
	public void addModifyListener(ModifyListener listener) {
		toText.addModifyListener(listener);
		ccText.addModifyListener(listener);
		bccText.addModifyListener(listener);
		subjectText.addModifyListener(listener);
		attachments.addModifyListener(listener);
	}

	private boolean checkAttachments(AttachmentListItem item) {

		// Reports whether the attachment's file still exists, as told by the attachment's exists
		// method.
		return item.getAttachment().exists();
	}

	/**
	 * Opens the contact dialog no matter which of the three buttons was pressed.
	 */
	private class OpenContactsSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			openContactSelectionDialog();
		}
	}

	/**
	 * Sends each text change to resizeEvent.
	 */
	private class ResizingModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			resizeEvent(e);
		}
	}

	private static final int MAX_WIDTH = 500;
	private void resizeControl(Control control, int lineCount) {
		Object obj = control.getLayoutData();
		if (obj != null) {
			if (obj instanceof GridData) {
				GridData data = (GridData) obj;
				// The preferred height is computed at a width of at least 500 pixels. Example: a
				// field 300 pixels wide is measured at 500, so wrapping is judged as if the field
				// were wider. If the computed height is 90, it is capped to 64.
				int width = Math.max(MAX_WIDTH, control.getSize().x);
				int height = control.computeSize(width, SWT.DEFAULT).y;
				if (height > MAX_HEIGHT) {
					height = MAX_HEIGHT;
				}
				// The layout is redone only when the height really changes, so most keystrokes
				// cost nothing. Both this composite and its parent are laid out so the rows below
				// and the editor body move.
				if (data.heightHint != height) {
					data.heightHint = height;
					layout();
					getParent().layout();
				}
			}
		}
	}

}
