package com.miberex.daisho.skype.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_Dataset;
import com.miberex.daisho.core.business.obj.DO_Dataset.DatasetDetailType;
import com.miberex.daisho.core.business.obj.DO_SkypeId;
import com.miberex.daisho.core.business.obj.DO_Telephone;
import com.miberex.daisho.skype.CallType;
import com.miberex.daisho.skype.CommunicationType;
import com.skype.Skype;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Skype sub-menu of the contact table: call, chat and SMS entries for the Skype ids and numbers
 * of the selected contact. It is rebuilt when the parent menu is about to show; with no contact
 * selected, or without Skype installed, it stays empty and so hidden.
 */
public class SkypeMenuManager extends MenuManager implements IMenuListener {

	private final TableViewer contactViewer;

	public SkypeMenuManager(TableViewer contactViewer) {
		super(Messages.getString("SkypeMenuManager.0")); //$NON-NLS-1$
		this.contactViewer = contactViewer;
	}

	/**
	 * Runs each time the parent menu is about to show. Old entries are removed first so they do
	 * not pile up across selections.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		removeAll();
		IStructuredSelection selection = (IStructuredSelection) contactViewer.getSelection();
		// Only one contact at a time can be called.
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof DO_Contact) || !Skype.isInstalled()) {
			return;
		}
		DO_Contact contact = (DO_Contact) selection.getFirstElement();
		for (DO_SkypeId id : contact.getAssociatedSkypeIds()) {
			String skypeId = id.getSkypeId();
			// Blank ids are skipped; each other id gets a call entry and a chat entry.
			if (skypeId != null && !skypeId.trim().isEmpty()) {
				addEntry(new StartSkypeCallAction(skypeId), "SkypeMenuManager.1", skypeId, CommunicationType.CALL); //$NON-NLS-1$
				addEntry(new StartInstantMessagingAction(skypeId), "SkypeMenuManager.2", skypeId, CommunicationType.IM); //$NON-NLS-1$
			}
		}
		// Numbers of every dataset are listed. PHONE numbers get a call entry only; MOBILE numbers
		// get a call entry and an SMS entry.
		for (DO_Dataset dataset : contact.getAllDatasets()) {
			for (DO_Telephone phone : dataset.getTelephones(DatasetDetailType.PHONE)) {
				addPhoneEntries(contact, phone, false);
			}
			for (DO_Telephone phone : dataset.getTelephones(DatasetDetailType.MOBILE)) {
				addPhoneEntries(contact, phone, true);
			}
		}
	}

	/**
	 * The number shown is the value as entered; the system format is dialled.
	 */
	private void addPhoneEntries(DO_Contact contact, DO_Telephone phone, boolean mobile) {
		String value = phone.getValue();
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		String number = phone.getSystemFormat();
		// Uses the same label key as a Skype call, so both read as the call text plus the target.
		addEntry(new StartPhoneCallAction(number, CallType.HOME), "SkypeMenuManager.1", value, CommunicationType.CALL); //$NON-NLS-1$
		// Only mobile numbers can receive SMS.
		if (mobile) {
			addEntry(new StartSMSAction(number, contact.getFullName()), "SkypeMenuManager.3", value, CommunicationType.SMS); //$NON-NLS-1$
		}
	}

	private void addEntry(Action action, String key, String target, CommunicationType type) {
		// The label is the bundle text followed by the target, so "Call " and "ben.sample" give
		// "Call ben.sample".
		action.setText(Messages.getString(key) + target);
		// Wraps the shared icon; CommunicationType keeps owning the image.
		action.setImageDescriptor(ImageDescriptor.createFromImage(type.getIcon()));
		add(action);
	}
}
