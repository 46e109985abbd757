/*
 * Labels contacts with their full name and any other element with its toString, so a null element
 * throws NullPointerException.
 */
package com.miberex.daisho.dashboard.contacts;

import com.miberex.daisho.core.business.obj.DO_Contact;

import org.eclipse.jface.viewers.LabelProvider;

public class ContactLabelProvider extends LabelProvider
{

	@Override
	public String getText(Object element)
	{
		if (element instanceof DO_Contact)
		{
			DO_Contact contact = (DO_Contact) element;
			return contact.getFullName();
		}
		else
		{
			return element.toString();
		}
	}
}
