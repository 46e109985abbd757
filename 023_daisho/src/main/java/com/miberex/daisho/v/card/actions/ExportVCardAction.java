/*
 * Exports a list of contacts as vCard text to a file the user picks. export() first settles the
 * contact list, taking either the one given at construction or the provider's current selection
 * for a table source. It then derives a suggested file name and converts every contact to vCard
 * text. Only after that does it ask for a save path and write the text. A conversion failure
 * therefore ends the export before any dialog opens. Overwriting an existing file needs a yes in a
 * confirmation dialog.
 */
package com.miberex.daisho.v.card.actions;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.vcard.VCardConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.vcard.VCard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportVCardAction {
	/**
	 * CONTACT_TABLE makes export() read the contacts from the selection provider; CONTACT_VIEW
	 * keeps the list passed to the constructor.
	 */
	public static enum Source {CONTACT_VIEW, CONTACT_TABLE};
	protected static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
	
	private final static String title 			 = Messages.getString("ExportVCardAction.1"); //$NON-NLS-1$
	/**
	 * Labels for the save dialog's filters, matched by index to filterExt.
	 */
	private final static String[] filterNames = {Messages.getString("ExportVCardAction.2"),  //$NON-NLS-1$
				                                        Messages.getString("ExportVCardAction.3")}; //$NON-NLS-1$
	private final static String[] filterExt   = {"*.vcf", "*.txt"}; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Set lazily by getShell(). getSavePath runs before the overwrite question, so that dialog
	 * receives the cached shell.
	 */
	private Shell shell = null;
	
	private List<DO_Contact> contacts;
	private ISelectionProvider provider;
	private Source source;
	
	public ExportVCardAction(List<DO_Contact> contacts, Source source) {
		this.contacts = contacts;
		this.source = source;
	}

	public ExportVCardAction(ISelectionProvider provider, Source source) {
		this.provider = provider;
		this.source = source;
	}

	public void export() {
		try {
			if(source == Source.CONTACT_TABLE) {
				StructuredSelection selection = (StructuredSelection)provider.getSelection();
				// Replaces any earlier list. The cast expects the provider from the second
				// constructor to return a StructuredSelection.
				contacts = selection.toList();
			}
			String fileName = getFileName();
			String vCardString = getVCardString();
			// Failures here are only printed; the user sees no message.
			writeToFile(vCardString, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
	}
	
	private void writeToFile(String vcards, String fileName) throws IOException {
		try {
			String pathName = getSavePath(fileName);
			File file = new File(pathName);
			boolean allowed = true; 
			if (file.exists()) {
				String message = Messages.getString("ExportVCardAction.6") + " \"" + file.getName() + "\" " + Messages.getString("ExportVCardAction.8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				allowed = MessageDialog.openQuestion(shell, Messages.getString("ExportVCardAction.9"), message); //$NON-NLS-1$
			}
			if (allowed) {
				// The file is written in DEFAULT_CHARSET. A write
				// failure skips close() and propagates as an IOException.
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), DEFAULT_CHARSET);
				writer.write(vcards);
				writer.close();
			}
		} catch (NullPointerException e) {
			// dialog was cancelled, no path chosen
			return;
		}
	}
	
	private String getFileName() {
		// Example: one contact named " Ann Lee " gives "AnnLee.vcf", and zero or several contacts
		// keep "vcard.vcf". A single name that is blank after trimming gives an empty suggestion.
		int size = contacts.size();
		String fileName = "vcard.vcf"; //$NON-NLS-1$
		if (size == 1) {
			DO_Contact contact = contacts.get(0);
			fileName = contact.getFullName().trim();
			if(!fileName.isEmpty()) {
				fileName = fileName.replaceAll("\\s", "")+".vcf"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return fileName;
	}

	private String getSavePath(String fileName) {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(title);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExt);
		dialog.setFileName(fileName);
		// Returns null when the dialog is cancelled; writeToFile relies on File's constructor
		// throwing NullPointerException for that case.
		return dialog.open();
	}

	private Shell getShell() {
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return shell;
	}
	
	private String getVCardString() throws IOException, ValidationException {
		StringBuffer buffer = new StringBuffer();
		// Card texts are appended back to back with no separator, and an empty list gives an empty
		// string.
		for(DO_Contact contact : contacts) {
			VCard vcard = VCardConverter.toVCard(contact);
			String string = VCardConverter.toString(vcard);
			buffer.append(string);
		}
		return buffer.toString();
	}
}
