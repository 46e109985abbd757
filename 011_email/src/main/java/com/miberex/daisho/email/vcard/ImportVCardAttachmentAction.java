package com.miberex.daisho.email.vcard;

import com.miberex.daisho.core.business.obj.DH_Contact_Handler;
import com.miberex.daisho.core.business.obj.DO_Attach;
import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.email.attach.widgets.AttachmentList;
import com.miberex.daisho.email.attach.widgets.AttachmentListItem;
import com.miberex.daisho.vcard.VCardConverter;

import java.io.File;
import java.util.List;

import net.fortuna.ical4j.vcard.VCard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Imports vCards to the Contact database that are attached to a 
 * received message.
 * 
 */
public class ImportVCardAttachmentAction extends Action {

	/** Where to read attachment from */
	private final AttachmentList list;
	
	/**
	 * @param list	The attachment list to read the selected attachments from
	 */
	public ImportVCardAttachmentAction(final AttachmentList list) {
		setText(Messages.getString("ImportVCardAttachmentAction.1")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ImportVCardAttachmentAction.0")); //$NON-NLS-1$
		
		this.list = list;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		List<AttachmentListItem> selList = list.getSelection();
		
		// An empty selection does nothing and shows no message.
		if (selList.isEmpty()) {
			return;
		} else {
			for (AttachmentListItem item : selList) {
				DO_Attach attachment = item.getAttachment();
				if (attachment != null) {
					String fileName = attachment.getName();
					if (fileName != null) {
						// Only attachments whose names end in ".vcf" are imported, and the match
						// is case-sensitive. Other attachments are skipped silently, as are items
						// with a null attachment or null name.
						if (fileName.endsWith(".vcf")) { //$NON-NLS-1$
							importVCard(attachment);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Imports the single vCard stored in the 
	 * <code>DO_Attach</code>-object passed in to the contact database.
	 * <br>
	 * The vCard can contain information for one or more contacts. In this
	 * case, all contacts will be imported.
	 * 
	 * @param attachment	The <code>DO_Attach</code> object containing the
	 * 						vCard information.
	 */
	public void importVCard(final DO_Attach attachment) {		
		// Any failure here stops the rest of this file. Contacts stored before the failure stay
		// stored, and other selected attachments are still processed.
		try {
			File file = attachment.getAttachment();
			List<VCard> vcards = VCardConverter.read(file);
			List<DO_Contact> contacts = VCardConverter.toContactList(vcards);
			
			final DH_Contact_Handler handler = DH_Contact_Handler.getInstance();
			for (DO_Contact contact : contacts) {
				// Every contact in the file is stored with no check for duplicates, so importing
				// the same card twice stores it twice.
				handler.store(contact, null);
			}
		} catch (Exception e) {
			MessageDialog.openError(list.getShell(), 
					Messages.getString("ImportVCardAttachmentAction.6"), //$NON-NLS-1$
					Messages.getString("ImportVCardAttachmentAction.7")); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

}
