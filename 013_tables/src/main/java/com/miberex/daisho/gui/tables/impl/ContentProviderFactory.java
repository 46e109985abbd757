/*
 * Picks the lazy content provider that fills a JFace TableViewer with objects of a given Daisho
 * object type. It tests the type against five known type classes in turn and builds the matching
 * provider around the viewer. The first instanceof match wins, and anything unmatched ends in
 * UnsupportedTypeException.
 */
package com.miberex.daisho.gui.tables.impl;

import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.content.IDaishoLazyContentProvider;
import com.miberex.daisho.gui.tables.impl.action.ActionLazyContentProvider;
import com.miberex.daisho.gui.tables.impl.contact.ContactContentProvider;
import com.miberex.daisho.gui.tables.impl.email.EmailContentProvider;
import com.miberex.daisho.gui.tables.impl.group.GroupContentProvider;
import com.miberex.daisho.gui.tables.impl.history.ContactHistoryContentProvider;
import com.miberex.tools.DB.DBConnectionType;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.viewers.TableViewer;

public class ContentProviderFactory {

	/**
	 * viewAllObjects is passed on only to the mail and contacts-history providers, and connType
	 * only to the mail provider; the other branches ignore them. DaishoDB_Exception can only come
	 * from the provider constructors.
	 */
	public static IDaishoLazyContentProvider getProvider(TableViewer viewer, DO_DaishoObjectType type, boolean viewAllObjects, DBConnectionType connType) throws DaishoDB_Exception, UnsupportedTypeException {
		if (type instanceof DO_Contact_Type) {
			return new ContactContentProvider(viewer, (DO_Contact_Type)type);
		}
		else if (type instanceof DO_Action_Type) {
			// Unlike the other branches, the action provider receives the type uncast, as a
			// DO_DaishoObjectType.
			return new ActionLazyContentProvider(viewer, type);
		} else if (type instanceof DO_Mail_Type) {
			return new EmailContentProvider(viewer, (DO_Mail_Type)type, viewAllObjects, connType);
		} else if (type instanceof DO_ContactsHistory_Type) {
			return new ContactHistoryContentProvider(viewer, (DO_ContactsHistory_Type)type, viewAllObjects);
		} else if (type instanceof DO_ContactGroup_Type) {
			return new GroupContentProvider(viewer, (DO_ContactGroup_Type)type);
		}
		
		// A null type fails every instanceof test, so it lands here as well.
		throw new UnsupportedTypeException(type);
	}
}
