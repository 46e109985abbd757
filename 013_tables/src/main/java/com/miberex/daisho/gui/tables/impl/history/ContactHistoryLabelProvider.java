/*
 * Gives the text and icon for each cell of the contact-history table. Both methods turn the column
 * index into a column-list entry through the shared column provider, so the index must follow that
 * provider's column layout. Cell text comes from fields of the history record. Icons are either
 * one of five static images from the calendar plugin, chosen by entry type, or a colour icon for
 * the context. Elements that are not history records, and columns without a case, give null.
 */
package com.miberex.daisho.gui.tables.impl.history;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.interfaces.E_Contact_History_Type;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui.tables.column.ColumnProvider;
import com.miberex.daisho.gui.tables.label.AbstractLabelProvider;
import com.miberex.daisho.gui_core.utils.ImageUtils;

import java.util.GregorianCalendar;

import org.eclipse.swt.graphics.Image;

public class ContactHistoryLabelProvider extends AbstractLabelProvider {
	
	/***************************************************************************
	 * 					Images
	 **************************************************************************/	
	private static final String CALENDAR_PLUGIN_ID = "com.miberex.daisho.cal";
	
	/**
	 * The images are fetched once, when the class loads, and all instances share them.
	 */
	private static final Image MEETING_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/meeting.png");
	private static final Image CALL_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/phone.png");
	private static final Image FAX_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/print.png");
	private static final Image EMAIL_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/at.png");
	private static final Image LETTER_ICON = ImageUtils.fetchImage(CALENDAR_PLUGIN_ID, "images/read.png");	

	
	private final ColumnProvider<E_ContactHistoryColumn, E_ContactHistoryColumnList> columnProvider;
	
	public ContactHistoryLabelProvider(ColumnProvider<E_ContactHistoryColumn, E_ContactHistoryColumnList> columnProvider) {
		this.columnProvider = columnProvider;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex){
		if (element instanceof DO_ContactsHistory) {
			DO_ContactsHistory history = (DO_ContactsHistory) element;	
			E_ContactHistoryColumnList column = columnProvider.getColumn(columnIndex);

			// GOAL has no case here, so it falls through to the null at the end.
			switch (column) {
				case ENTRY_TYPE:	return history.getContactType();
				case DESCRIPTION:	return history.getTopic();
				case CONTEXT:		
					DO_Context context = history.getContext();
					if (context != null) 
						return context.getName();
					
					// A record without a context gives null text instead of a name; the CONTACT
					// case below does the same.
					return null;
				case CONTACT:
					DO_Contact contact = history.getContact();
					if (contact != null) 
						return contact.getFullName();
					
					return null;
				case DATE:
					GregorianCalendar date = history.getStartDate();
					return DT_Utils.getDateTime_Long(date);
					
				case DURATION:
					// The duration is the end time minus the start time in milliseconds; a start
					// at 10:00 and an end at 10:45 give 2,700,000, which millisToString formats.
					long start = history.getStartDate().getTimeInMillis();
					long end = history.getEndDate().getTimeInMillis();
					long duration = end - start;
					return DT_Utils.millisToString(duration);
					
				case COMMENT:
					// collapse line breaks and other whitespace into single spaces
					String comment = history.getNote();
					// A note such as "Called\n\n  back" becomes "Called back", so the cell stays
					// on one line.
					return comment.replaceAll("[\\s]+", " ");

			}
		}

		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex){		
		if (element instanceof DO_ContactsHistory) {
			DO_ContactsHistory history = (DO_ContactsHistory) element;	
			E_ContactHistoryColumnList column = columnProvider.getColumn(columnIndex);

			switch (column) {
		
				case CONTEXT:		
					
					DO_Context context = history.getContext();
					if (context != null) {
						return ImageUtils.getContextColorIcon(context.getColor());
					}
					
					break;
					
				// The entry-type icon is drawn in the DESCRIPTION column, while the ENTRY_TYPE
				// column shows only text.
				case DESCRIPTION:	
					
					// A null type, or a type without a case below, reaches break and gets no icon.
					E_Contact_History_Type type = history.getContactTypeEnum();
					if (type != null) {
						switch (type) {
							case MEETING: return MEETING_ICON;
							case CALL: return CALL_ICON;
							case LETTER: return LETTER_ICON;
							case EMAIL: return EMAIL_ICON;
							case FAX: return FAX_ICON;
						}
					}
					
					break;
			
			}
		}

		return null;
	}
	
}
