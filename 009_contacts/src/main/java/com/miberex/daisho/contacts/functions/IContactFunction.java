/*
 * Contract for contact commands: isValidSelection reports whether the command applies to the given
 * contacts, and execute runs it with a parent shell.
 */
package com.miberex.daisho.contacts.functions;

import com.miberex.daisho.core.business.obj.DO_Contact;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public interface IContactFunction {
	
	boolean isValidSelection(List<DO_Contact> contacts);
	
	void execute(List<DO_Contact> contacts, Shell shell);

}
