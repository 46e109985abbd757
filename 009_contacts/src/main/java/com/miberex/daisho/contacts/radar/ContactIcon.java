package com.miberex.daisho.contacts.radar;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;

/**
 * One contact on the radar: a dot in the given colour, placed by the radar screen according to the
 * date of the last contact; the tool tip names the contact and that date.
 */
public class ContactIcon extends Canvas implements PaintListener {

	/**
	 * Width and height in pixels; the dot is drawn at 1,1 with 12 - 2 = 10 pixels across, one
	 * pixel inside each edge.
	 */
	private static final int SIZE = 12;

	private final DO_Contact contact;
	private final Color colour;
	private final DO_ContactsHistory history;

	public ContactIcon(RadarScreen parent, DO_Contact contact, Color colour, Color background, DO_ContactsHistory history) {
		super(parent, SWT.NONE);
		this.contact = contact;
		this.colour = colour;
		this.history = history;
		// A null background keeps the canvas default.
		if (background != null) {
			setBackground(background);
		}
		setSize(SIZE, SIZE);
		// history must not be null, since its start date is read here; the tool tip is fixed at
		// construction and uses the default locale's date format.
		setToolTipText(contact.getFullName() + " - " //$NON-NLS-1$
				+ DateFormat.getDateInstance().format(getLastContact().getTime()));
		addPaintListener(this);
	}

	public void paintControl(PaintEvent e) {
		e.gc.setAntialias(SWT.ON);
		// A contact whose history has no context gets dark blue.
		e.gc.setBackground(colour != null ? colour : getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		e.gc.fillOval(1, 1, SIZE - 2, SIZE - 2);
	}

	public DO_Contact getContact() {
		return contact;
	}

	public GregorianCalendar getLastContact() {
		return history.getStartDate();
	}
}
