/*
 * Draws a quarter-circle radar anchored at the canvas's bottom-left corner and places one
 * ContactIcon child per contact on it, nearer the corner the more recent its last contact. Each
 * paint runs paintBackground and then paintContacts. paintBackground draws the disc and the dated
 * graduation arcs into an offscreen image and sets radius from the current size. paintContacts and
 * getRelativeDistance then scale time offsets by that radius, so the paint order matters.
 * Double-clicking an icon publishes its contact through SelectionService and opens the contact
 * details view.
 */
package com.miberex.daisho.contacts.radar;

import com.miberex.daisho.core.business.obj.DO_Contact;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.E_Perspective;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.WorkbenchUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.WorkbenchException;

/**
 * This Widget is a radar screen for contact history.
 * 
 * Call setStartDate(), setEndDate() and addContact() to finish the widget.
 */
public class RadarScreen extends Canvas implements PaintListener, ISelectionProvider, MouseListener {

	/**
	 * Weekly graduations are put on this day of the week before whole weeks are added.
	 */
	public static final int WEEK_START_DAY = Calendar.MONDAY;
	public static final int MONTH_START_DAY = 1;
	public static final long SECOND = 1000L;
	public static final long MINUTE = 60 * SECOND;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	public static final long WEEK = 7 * DAY;
	/**
	 * MONTH and YEAR are fixed 30- and 365-day approximations, used only as thresholds that choose
	 * the graduation step.
	 */
	public static final long MONTH = 30 * DAY;
	public static final long YEAR = 365 * DAY;

	/**
	 * Created without a device; the foreground is used for arcs and labels, the background fills
	 * the disc and is passed to every icon added later.
	 */
	private Color foreGround = new Color(null, 127, 33, 33);
	private Color backGround = new Color(null, 235, 235, 235);
	/**
	 * Default start of the time window; callers are expected to replace it with setStartDate.
	 */
	private GregorianCalendar start = new GregorianCalendar(2005, 8, 22);
	/**
	 * Defaults to the moment the widget is constructed.
	 */
	private GregorianCalendar end = new GregorianCalendar();
	private LinkedList<ContactIcon> contacts = new LinkedList<ContactIcon>();
	/**
	 * Radius in pixels, recomputed on every paint as the smaller canvas side; the initial value
	 * matters only before the first paint.
	 */
	private float radius = 100;
	/**
	 * Width and height are cached from the last paint.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Constructs a new instance of this class given the parent. The style
	 * value is ignored.
	 * 
	 * @param parent
	 *            a widget which will be the parent of the new instance (cannot
	 *            be null)
	 * @param style
	 *            ignored
	 */
	public RadarScreen(Composite parent, int style) {
		// The style argument is dropped; the canvas always uses double buffering and a border.
		this(parent);
	}

	public RadarScreen(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		addPaintListener(this);
		setStartDate(start);
		setEndDate(end);
		// Makes child controls such as the icons take this canvas's background.
		setBackgroundMode(SWT.INHERIT_FORCE);
	}

	public RadarScreen(Composite parent, Color foreGround, Color backGround) {
		this(parent);
		// Both colours must be set before addContact is called, because each icon receives
		// backGround when it is created.
		this.foreGround = foreGround;
		this.backGround = backGround;
	}

	/**
	 * The background must be painted first because it sets radius, which paintContacts reads.
	 */
	public void paintControl(PaintEvent e) {
		paintBackground(e);
		paintContacts();
	}

	private void paintBackground(PaintEvent e) {
		// A fresh offscreen image the size of the widget is built and disposed on each paint.
		Image image = new Image(null, getBounds());
		GC gc = new GC(image);

		gc.setForeground(foreGround);
		gc.setBackground(backGround);
		gc.setAntialias(SWT.ON);

		width = getSize().x;
		height = getSize().y;

		// Example: a 400x300 canvas gives radius 300; fillArc gets the box (-300, 0, 600, 600) and
		// angles 0 to 90, which is the quadrant centred on the bottom-left corner (0, 300).
		radius = (width < height) ? width : height;
		int diameter = ((int) radius) * 2;
		gc.fillArc((int) -radius, height - (int) radius, diameter, diameter, 0, 90);

		paintGraduations(gc, width, height);

		// The image is copied to the paint GC before it and its GC are disposed.
		e.gc.drawImage(image, 0, 0);

		gc.dispose();
		image.dispose();
	}

	/**
	 * Chooses the step from the window length: daily under 10 days, weekly under 10 weeks, every
	 * second week under 20 weeks, monthly under 360 days, quarterly under 3 years, half-yearly
	 * beyond that.
	 */
	private void paintGraduations(GC gc, int width, int height) {
		LinkedList<GregorianCalendar> graduations = new LinkedList<GregorianCalendar>();

		long diff = end.getTimeInMillis() - start.getTimeInMillis();
		if (diff < 10 * DAY) {
			int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
			// Handles a window that crosses a month end. Example: start on the 28th, end on the
			// 3rd gives 31 - 28 + 3 = 6, because getMaximum always returns 31 whatever the month.
			if (start.get(Calendar.DAY_OF_MONTH) > end.get(Calendar.DAY_OF_MONTH)) {
				days = start.getMaximum(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
				days += end.get(Calendar.DAY_OF_MONTH);
			}

			// Produces days - 1 marks. Example: start 5th, end 12th gives 7, so marks fall at
			// start + 1 through start + 6 days.
			for (int i = 1; i < days; i++) {
				// Each mark begins as the current time. Its time fields are zeroed and its date is
				// copied from start before i days are added.
				GregorianCalendar date = new GregorianCalendar();
				date.set(Calendar.HOUR, 0);
				date.set(Calendar.MINUTE, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.YEAR, start.get(Calendar.YEAR));
				date.set(Calendar.MONTH, start.get(Calendar.MONTH));
				date.set(Calendar.DATE, start.get(Calendar.DATE));
				date.add(Calendar.DAY_OF_MONTH, i);

				graduations.add(date);
			}
		} else if (diff < 10 * WEEK) {
			int weeks = end.get(Calendar.WEEK_OF_YEAR) - start.get(Calendar.WEEK_OF_YEAR);
			// Wraps across a year end. Example: start in week 50 and end in week 3 gives 53 - 50 +
			// 3 - 1 = 5 weeks.
			if (start.get(Calendar.WEEK_OF_YEAR) > end.get(Calendar.WEEK_OF_YEAR)) {
				weeks = start.getMaximum(Calendar.WEEK_OF_YEAR) - start.get(Calendar.WEEK_OF_YEAR);
				weeks += end.get(Calendar.WEEK_OF_YEAR) - 1;
			}

			// Unlike the daily loop, this one includes the last count.
			for (int i = 1; i <= weeks; i++) {
				GregorianCalendar date = new GregorianCalendar();
				date.clear();
				date.set(Calendar.HOUR, 0);
				date.set(Calendar.MINUTE, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.YEAR, start.get(Calendar.YEAR));
				date.set(Calendar.MONTH, start.get(Calendar.MONTH));
				date.set(Calendar.DATE, start.get(Calendar.DATE));
				date.set(Calendar.DAY_OF_WEEK, WEEK_START_DAY);
				date.add(Calendar.WEEK_OF_YEAR, i);

				graduations.add(date);
			}
		} else if (diff < 20 * WEEK) {
			int weeks = end.get(Calendar.WEEK_OF_YEAR) - start.get(Calendar.WEEK_OF_YEAR);
			if (start.get(Calendar.WEEK_OF_YEAR) > end.get(Calendar.WEEK_OF_YEAR)) {
				weeks = start.getMaximum(Calendar.WEEK_OF_YEAR) - start.get(Calendar.WEEK_OF_YEAR);
				weeks += end.get(Calendar.WEEK_OF_YEAR) - 1;
			}

			// Steps by two, so only every second week gets an arc.
			for (int i = 1; i <= weeks; i += 2) {
				GregorianCalendar date = new GregorianCalendar();
				date.set(Calendar.HOUR, 0);
				date.set(Calendar.MINUTE, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.YEAR, start.get(Calendar.YEAR));
				date.set(Calendar.MONTH, start.get(Calendar.MONTH));
				date.set(Calendar.DATE, start.get(Calendar.DATE));
				date.set(Calendar.DAY_OF_WEEK, WEEK_START_DAY);
				date.add(Calendar.WEEK_OF_YEAR, i);

				graduations.add(date);
			}
		} else if (diff < 12 * MONTH) {
			int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
			// Counts calendar months across years. Example: start in November of one year and end
			// in March of the next gives 2 - 10 + 12 = 4, so i = 1..4 yields four month marks.
			int months = (end.get(Calendar.MONTH) - start.get(Calendar.MONTH)) + (years * 12);

			for (int i = 1; i <= months; i++) {
				GregorianCalendar date = new GregorianCalendar();
				date.set(Calendar.HOUR, 0);
				date.set(Calendar.MINUTE, 0);
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.YEAR, start.get(Calendar.YEAR));
				date.set(Calendar.MONTH, start.get(Calendar.MONTH));
				date.set(Calendar.DATE, start.get(Calendar.DATE));
				// Overrides the copied day, so each monthly mark falls on the first of its month.
				date.set(Calendar.DATE, MONTH_START_DAY);
				date.add(Calendar.MONTH, i);

				graduations.add(date);
			}
		} else if (diff < 3 * YEAR) {
			int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
			int months = (end.get(Calendar.MONTH) - start.get(Calendar.MONTH)) + (years * 12);

			for (int i = 1; i <= months; i++) {
				// Calendar months are zero-based, so this keeps only marks for January, April,
				// July and October.
				if ((start.get(Calendar.MONTH) + i) % 3 == 0) {
					GregorianCalendar date = new GregorianCalendar();
					date.set(Calendar.HOUR, 0);
					date.set(Calendar.MINUTE, 0);
					date.set(Calendar.SECOND, 0);
					date.set(Calendar.YEAR, start.get(Calendar.YEAR));
					date.set(Calendar.MONTH, start.get(Calendar.MONTH));
					date.set(Calendar.DATE, start.get(Calendar.DATE));
					date.set(Calendar.DATE, MONTH_START_DAY);
					date.add(Calendar.MONTH, i);

					graduations.add(date);
				}
			}
		} else {
			int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
			int months = (end.get(Calendar.MONTH) - start.get(Calendar.MONTH)) + (years * 12);

			for (int i = 1; i <= months; i++) {
				// Keeps only the January and July marks.
				if ((start.get(Calendar.MONTH) + i) % 6 == 0) {
					GregorianCalendar date = new GregorianCalendar();
					date.set(Calendar.HOUR, 0);
					date.set(Calendar.MINUTE, 0);
					date.set(Calendar.SECOND, 0);
					date.set(Calendar.YEAR, start.get(Calendar.YEAR));
					date.set(Calendar.MONTH, start.get(Calendar.MONTH));
					date.set(Calendar.DATE, start.get(Calendar.DATE));
					date.set(Calendar.DATE, MONTH_START_DAY);
					date.add(Calendar.MONTH, i);

					graduations.add(date);
				}
			}
		}

		for (GregorianCalendar graduation : graduations) {
			int rad = getRelativeDistance(graduation);

			// A negative distance means the mark lies after end, so it is not drawn.
			if (rad >= 0) {
				gc.drawArc(-rad, height - rad, rad * 2, rad * 2, 0, 90);
				String dateString = getDateString(graduation);
				Point size = gc.stringExtent(dateString);
				// Centres the label on the point where the arc meets the bottom edge and lifts it
				// 2 pixels above that edge.
				size.x /= 2;
				size.y += 2;
				gc.drawString(dateString, rad - size.x, height - size.y);
			}
		}
	}

	private void paintContacts() {
		int count = contacts.size();
		if (count == 0) {
			return;
		}
		// Spreads icons evenly over the quadrant without touching either axis. Example: 3 contacts
		// give steps of pi/8, so the icons sit at 22.5, 45 and 67.5 degrees.
		double arc = (Math.PI / 2) / (count + 1);
		long timespan = end.getTimeInMillis() - start.getTimeInMillis();
		int contactNo = 0;
		for (ContactIcon contact : contacts) {
			++contactNo;
			GregorianCalendar lastContact = contact.getLastContact();
			long offset = end.getTimeInMillis() - lastContact.getTimeInMillis();

			// A last contact at end maps to 0, at the corner; one at start maps to the full
			// radius.
			double distance = ((double) offset / (double) timespan) * (double) radius;
			int x = new Double(distance * Math.cos(arc * contactNo)).intValue();
			int y = new Double(distance * Math.sin(arc * contactNo)).intValue();

			// Converts to SWT coordinates, where y grows downward, with the point used as the
			// icon's location.
			setRelativeLocation(contact, x, y);
		}
	}

	/**
	 * Uses the same scale as paintContacts: start maps to radius, end maps to 0, and dates before
	 * start go past the disc edge.
	 */
	private int getRelativeDistance(GregorianCalendar date) {
		long timespan = end.getTimeInMillis() - start.getTimeInMillis();
		long offset = end.getTimeInMillis() - date.getTimeInMillis();
		return new Double(((double) offset / (double) timespan) * (double) radius).intValue();
	}

	private void setRelativeLocation(ContactIcon icon, int x, int y) {
		Point pos = getSize();
		// y is measured upward from the bottom edge.
		icon.setLocation(x, pos.y - y);
	}

	public void addContact(DO_Contact contact, Color colour, DO_ContactsHistory history) {
		// The icon becomes a child of this canvas and gets its position on the next paint.
		ContactIcon icon = new ContactIcon(this, contact, colour, backGround, history);
		// Only icons get this listener, which is why mouseDoubleClick can cast e.widget to
		// ContactIcon.
		icon.addMouseListener(this);
		contacts.add(icon);
	}

	public void setStartDate(GregorianCalendar start) {
		// Stores the caller's calendar object itself; the new range is used from the next paint.
		this.start = start;
	}

	public void setEndDate(GregorianCalendar end) {
		this.end = end;
	}

	/**
	 * @param cal
	 *            the date to be formatted
	 * @return a string representation of the according date
	 */
	private String getDateString(GregorianCalendar cal) {
		// The label format is fixed to the German short date style, whatever the user's locale.
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN);
		return format.format(cal.getTime());
	}

	/**
	 * Disposes every icon and empties the list, so paintContacts never positions a disposed
	 * widget.
	 */
	public void clear() {
		for (ContactIcon icon : contacts) {
			icon.dispose();
		}
		contacts.clear();
	}

	/**
	 * Holds the icon last double-clicked; it stays null until the first double-click.
	 */
	private ContactIcon selectedIcon = null;
	private LinkedList<ISelectionChangedListener> listeners = new LinkedList<ISelectionChangedListener>();

	public ISelection getSelection() {
		// Gives an empty selection when nothing has been double-clicked yet or the icon holds no
		// contact.
		if ((selectedIcon == null) || (selectedIcon.getContact() == null)) {
			return new StructuredSelection();
		} else {
			return new StructuredSelection(selectedIcon.getContact());
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Selection can only be changed by double-clicking an icon.
	 */
	public void setSelection(ISelection selection) {
		// Nothing to do.
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		selectedIcon = (ContactIcon) e.widget;
		ISelection selection = getSelection();
		// The contact is published under Id.CONTACT before the details view opens, so that view
		// can pick it up.
		SelectionService.getInstance().setSelection(Id.CONTACT, selection);

		try {
			WorkbenchUtils.showView(E_Perspective.CONTACTS, E_View.CONTACT_DETAILS);
		} catch (WorkbenchException e1) {
			// A failure to open the view is printed, not rethrown; the selection stays published.
			e1.printStackTrace();
		}
	}

	/**
	 * mouseDown and mouseUp are empty because MouseListener requires them and only double-clicks
	 * are handled.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}
}
