package com.miberex.daisho.email.views.emailDetailView.helpers;

import com.miberex.daisho.core.business.obj.DH_Mail_Handler;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.core.interfaces.E_HeaderField;
import com.miberex.daisho.core.interfaces.E_Mail_Status_Type;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.gui_core.dialogs.CheckboxMessageDialog;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.Calendar;
import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

/**
 * Handles the Disposition-Notification-To header by showing a notice and, if preferences allow,
 * asking whether to send a read receipt.
 */
public class DispositionHandler extends EmailActionHandler implements MouseListener {
    private final Logger log = Logger.getLogger(EmailActionHandler.class);
    private static final String MSG_BOX_TITLE = Messages.getString("DispositionHandler.0"); //$NON-NLS-1$
    private static final String QUESTION = Messages.getString("DispositionHandler.1"); //$NON-NLS-1$
    private static final String QUESTION_LABEL = Messages.getString("DispositionHandler.2"); //$NON-NLS-1$
    private static final String QUESTION_MSG_BOX = Messages.getString("DispositionHandler.3"); //$NON-NLS-1$

    private static final String KEY = E_HeaderField.DISPOSITION_NOTIFICATION_TO.toString();
    private final EmailPreferenceStore prefs = EmailPreferenceStore.getInstance();
    private Properties properties = null;
    private DO_Mail email = null;
    private Label label = null;

    public DispositionHandler(final InfoLabel info) {
        super(info);
    }

    @Override
    public void setEmail(final DO_Mail email) {
        // Drops any label from an earlier email before the new email is checked.
        this.label = null;
        this.email = email;

        if (email != null) {
            this.properties = email.getHeaderProperties();
            if (this.properties.containsKey(KEY)) {
                this.label = info.addMessage(QUESTION + QUESTION_LABEL);
                this.label.addMouseListener(this);
                // Runs whenever the header is present, before the user answers the dialog.
                email.setNeverRead(false);
                // The dialog appears only while the preference allows it; otherwise the user must
                // click the label.
                if (prefs.getShowReceiptDialog()) {
                    final int response = showMessage();
                    if (response == CheckboxMessageDialog.YES_ID) {
                    	sendReadReceipt();
                    }
                } 
            }
        }
    }

    private int showMessage() {
	final CheckboxMessageDialog dialog = new CheckboxMessageDialog(info.getShell(), MSG_BOX_TITLE, QUESTION + QUESTION_MSG_BOX);
	final CheckboxMessageDialog.CheckButton ckButton = dialog.getCheckButton(Messages.getString("DispositionHandler.6"), false); //$NON-NLS-1$
	dialog.addCheckBoxes(new CheckboxMessageDialog.CheckButton[] {ckButton});
	dialog.addButton(CheckboxMessageDialog.YES);
	dialog.addButton(CheckboxMessageDialog.NO);
	final int ret = dialog.open();

	// A ticked box turns the dialog off for later emails; the preference is saved whatever button
	// was pressed.
	final boolean checkBoxValue = !ckButton.getSelection();
	this.prefs.setShowReceiptDialog(checkBoxValue);
	return ret;
    }

    /**
     * Stores the receipt with WAITING status; it is not sent from here.
     */
    private void createAndSendReadReceipt(final DO_Mail email, final String notificationDestinationEmailAddress) {
        final DO_Mail receipt = DO_Mail_Type.getInstance().createNewObj();
        // check if there is somebody different in the Disposition-Notification-To field
        if (!notificationDestinationEmailAddress.isEmpty() && notificationDestinationEmailAddress != null) {
            receipt.setTo(notificationDestinationEmailAddress);
        } else {
            // The original sender is used only when the header value is empty.
            receipt.setTo(email.getFrom());
        }

        // Try to convert the From field to an InternetAddress
        final String from = email.getTo();
        try {
            final InternetAddress address = new InternetAddress(from);
            receipt.setFrom(address);
        } catch (final AddressException e) {
            // If the address cannot be parsed, the raw string is used for both the address and the
            // name.
            receipt.setFromAddress(from);
            receipt.setFromName(from);
        }
        receipt.setEmailAccount(email.getEmailAccount());

        // Create a message that states that the email has been read.
        final String message = getReadReceiptMessage(receipt.getFromName(), receipt.getFromAddress());
        receipt.setMessage(message);

        // Create a subject string
        receipt.setSubject(Messages.getString("DispositionHandler.8")); //$NON-NLS-1$
        receipt.setHtml(false);
        receipt.setStatus(E_Mail_Status_Type.WAITING);
        try {
            DH_Mail_Handler.getInstance().store(receipt, null);
        } catch (final DaishoDB_Exception e) {
            e.printStackTrace();
        }
    }

    private String getReadReceiptMessage(final String fromName, final String fromAddress) {
        final StringBuilder build = new StringBuilder();
        String from;
        // A null name is shown as empty text, so the message still reads as "<address>".
        if (fromName == null) {
            from = ""; //$NON-NLS-1$
        } else {
            from = fromName;
        }
        build.append(Messages.getString("DispositionHandler.4")); //$NON-NLS-1$
        // Uses the subject of the email held in the field, not the receipt.
        build.append(this.email.getSubject());
        build.append(Messages.getString("DispositionHandler.5")); //$NON-NLS-1$
        build.append(from);
        build.append(" <"); //$NON-NLS-1$
        build.append(fromAddress);
        build.append("> on \n"); //$NON-NLS-1$
        // The time is the local moment the receipt was built.
        build.append(Calendar.getInstance().getTime());

        return build.toString();
    }

    private void sendReadReceipt() {
        final String address = this.properties.getProperty(KEY);
        createAndSendReadReceipt(this.email, address);
	    try {
	        // Removing the header and storing the email stops a second receipt request for it.
	        this.email.removeHeaderProperty(KEY);
	        DH_Mail_Handler.getInstance().store(this.email, null);
	    } catch (final Exception e) {
		    log.error(e.getMessage(), e);
	    }
        // Disposes of the label, which also triggers the relayout listeners on InfoLabel and its
        // parent.
        clear();
    }

    private void clear() {
        if (label != null) {
            this.label.dispose();
            this.label = null;
        }
    }

    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        sendReadReceipt();
    }

    @Override
    public void mouseDown(final MouseEvent e) {
        sendReadReceipt();
    }

    @Override
    public void mouseUp(final MouseEvent e) {
    }

}
