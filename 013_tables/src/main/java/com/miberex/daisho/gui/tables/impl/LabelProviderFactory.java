/*
 * Maps a Daisho object type to the ITableLabelProvider that turns its rows into column text. It
 * uses the same five instanceof checks, in the same order, as the content provider factory, so a
 * table's content and label providers are chosen by the same rules. Each label provider is built
 * from the column provider alone; the type only selects which class is used.
 */
package com.miberex.daisho.gui.tables.impl;

import com.miberex.daisho.core.business.obj.DO_Action_Type;
import com.miberex.daisho.core.business.obj.DO_ContactGroup_Type;
import com.miberex.daisho.core.business.obj.DO_Contact_Type;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory_Type;
import com.miberex.daisho.core.business.obj.DO_DaishoObjectType;
import com.miberex.daisho.core.business.obj.DO_Mail_Type;
import com.miberex.daisho.gui.tables.InconsistentTypeException;
import com.miberex.daisho.gui.tables.UnsupportedTypeException;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.impl.action.ActionToGenericTodoLabelProvider;
import com.miberex.daisho.gui.tables.impl.contact.ContactLabelProvider;
import com.miberex.daisho.gui.tables.impl.email.EmailLabelProvider;
import com.miberex.daisho.gui.tables.impl.group.GroupLabelProvider;
import com.miberex.daisho.gui.tables.impl.history.ContactHistoryLabelProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;

public class LabelProviderFactory {

	public static ITableLabelProvider getLabelProvider(DO_DaishoObjectType type, ColumnProvider columnProvider) throws InconsistentTypeException, UnsupportedTypeException {
		if (type instanceof DO_Contact_Type) {
			return new ContactLabelProvider(columnProvider);
		}
		else if (type instanceof DO_Action_Type) {
			// Action types get the generic to-do label provider, not ActionLabelProvider, which
			// works only on DO_Action elements.
			return new ActionToGenericTodoLabelProvider(columnProvider);
		} else if (type instanceof DO_Mail_Type) {
			return new EmailLabelProvider(columnProvider);
		} else if (type instanceof DO_ContactsHistory_Type) {
			return new ContactHistoryLabelProvider(columnProvider);
		} else if (type instanceof DO_ContactGroup_Type) {
			return new GroupLabelProvider(columnProvider);
		}
		
		// Reached for null or for any type outside the five checked classes.
		throw new UnsupportedTypeException(type);
	}
}
