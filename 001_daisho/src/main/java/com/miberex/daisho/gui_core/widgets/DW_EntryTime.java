/*
 * A time entry field: a text box and a drop-down arrow button that opens a PopupTimeSelect next to
 * the button. Text is checked with DT_Utils.isValidTime when the user leaves the field by keyboard
 * or loses focus; invalid text turns the box red and keeps the user in it. The widget binds to a
 * TIME or a DATETIME attribute. loadFromAttr writes the attribute's calendar into the text with
 * seconds cleared, and storeInAttr copies that calendar and replaces only its hour and minute with
 * the ones parsed from the text. The popup is created on the first button release and thrown away
 * when its shell deactivates or scanTime runs.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.DA_Time;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.swtdesigner.SWTResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DW_EntryTime extends Composite implements IDaishoWidget {

	private Text text;
	/**
	 * Calendar shown in the field; getTime and scanTime write the parsed hour and minute into this
	 * same instance, and it stays null until setTime or loadFromAttr gives it a value.
	 */
	private GregorianCalendar time;
	private GregorianCalendar startTime;
	/**
	 * Passed to the popup and sent again on every open, because setMarkTime only stores it.
	 */
	private GregorianCalendar markTime;
	/**
	 * A String.format pattern that takes the calendar as its argument, read from the preferences.
	 */
	private String strTimeFormat = "";
	private DA_DateTime daishoDateTimeAttr;
	private DA_Time daishoTimeAttr;
	private PopupTimeSelect popupTimeSelect = null;
	private Core_Preferences prefs;
	/**
	 * Chooses which of the two attribute fields loadFromAttr and storeInAttr use; only
	 * attachAttribute sets it.
	 */
	private boolean isDatetime;
	/**
	 * Only one listener is kept, and it is added only to popups created after it was set; a popup
	 * that is already open does not get it.
	 */
	private ShellListener customeShellListener;
	private SimpleDateFormat parseFormat;
	private Button button;
	private boolean enabled = true;


	/**
	 * Create the composite.
	 */
	public DW_EntryTime(Composite parent, int style, String parTimeFormat) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		prefs = Core_Preferences.getInstance();
		strTimeFormat = prefs.getTimePrintFormat();
		final String strTimeParseFormat = prefs.getTimeParseFormat();
		// Used only by parseTime, which takes just the hour and minute from the parsed Date.
		parseFormat = new SimpleDateFormat(strTimeParseFormat);

		popupTimeSelect = null;

		text = new Text(this, SWT.BORDER);
		text.setTextLimit(8);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				// The popup is reused while this field is non-null; the deactivation handler below
				// sets it to null, so the next click builds a new one.
				if (popupTimeSelect == null) {
					popupTimeSelect = new PopupTimeSelect(DW_EntryTime.this, text, startTime, markTime);
					if (customeShellListener != null) {
						popupTimeSelect.addShellListener(customeShellListener);
					}
					popupTimeSelect.addShellListener(new ShellAdapter() {
						@Override
						public void shellDeactivated(final ShellEvent e) {
							popupTimeSelect.close();
							popupTimeSelect = null;
						}
					});
				}
				popupTimeSelect.setMarkTime(markTime);

				// Recomputed on each open because the widget may have moved since the last one.
				final Point startPoint = calcStartPointFrom(button);

				popupTimeSelect.setLocation(startPoint);
				popupTimeSelect.setVisible(true);
			}
		});

		text.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Editing and cursor keys always pass; any other traversal, including Tab and
				// Escape, is allowed only while the text is a valid time.
				switch (e.keyCode) {
					case SWT.BS:
					case SWT.DEL:
					case SWT.ARROW_LEFT:
					case SWT.ARROW_RIGHT:
					case SWT.HOME:
					case SWT.END:
						// ALWAYS ALLOW EDITING AND CURSOR KEYS
						e.doit = true;
						break;
					case SWT.ESC:
					default:
						// ALLOW ONLY THE RETURN IF THE TIME IS VALID
						final boolean ok = DT_Utils.isValidTime(text.getText());
						if (!ok) {
							text.setBackground(SWTResourceManager.getColor(255, 213, 213));
						} else {
							text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
						}
						// A Return on valid text is turned into a tab-next traversal, so the focus
						// moves on instead of the dialog's default button firing.
						if (e.detail == SWT.TRAVERSE_RETURN && ok) {
							e.doit = true;

							// AFTER RETURN, SET FOCUS TO NEXT FIELD
							e.detail = SWT.TRAVERSE_TAB_NEXT;
						} else {
							e.doit = ok;
						}
						break;
				}
			}
		});

		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// With invalid text the field takes the focus back, so the user cannot leave it
				// until the time is valid.
				final boolean ok = isValidTime();
				if (!ok) {
					text.setBackground(SWTResourceManager.getColor(255, 213, 213));
					text.setFocus();
				} else {
					text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
				}
			}
		});
		
		setEnabled(true);
	}


	public boolean isValidTime() {
		return DT_Utils.isValidTime(text.getText());
	}

	public void addModifyListener(final ModifyListener listener) {
		text.addModifyListener(listener);
	}

	public void removeModifyListener(final ModifyListener listener) {
		text.removeModifyListener(listener);
	}

	public void addSelectionListener(final SelectionListener selectionlistener) {
		text.addSelectionListener(selectionlistener);
	}

	public void addCustomeShellListener(final ShellListener shellListener) {
		this.customeShellListener = shellListener;
	}

	@Override
	public void attachAttribute(final DA_DaishoAttr attr) throws Err_InvalidAttrType {
		if (attr.getE_Type() == E_DA_AttrType.TIME || attr.getE_Type() == E_DA_AttrType.DATETIME) {
			if (attr.getE_Type() == E_DA_AttrType.TIME) {
				isDatetime = false;
				daishoTimeAttr = (DA_Time) attr;
			} else {
				isDatetime = true;
				daishoDateTimeAttr = (DA_DateTime) attr;
			}
		} else {
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		}

	}

	/**
	 * Lines the popup's right edge up with the button's right edge, in display coordinates.
	 * Example: button right edge at x=500 and popup width 200 give x=300, kept between 0 and the
	 * shell's right edge. The popup opens below the button unless it would run past the display
	 * height. Example: pt.y=700, button height 20, popup height 150, display height 800: 720+150 >
	 * 800, so y=550.
	 */
	private Point calcStartPointFrom(final Button button) {
		int x = 0;
		int y = 0;

		final int width = popupTimeSelect.getSize().x;
		final int height = popupTimeSelect.getSize().y;

		// getLocation is relative to this composite, so toDisplay below converts the corner to
		// screen coordinates.
		final Point rightUpperCorner = button.getLocation();
		rightUpperCorner.x += button.getSize().x;

		final Point pt = toDisplay(rightUpperCorner.x, rightUpperCorner.y);
		final Shell shell = getShell();
		final Rectangle clientArea = shell.getDisplay().map(shell, null, shell.getClientArea());

		x = Math.max(0, pt.x - width);
		x = Math.min(x, clientArea.x + clientArea.width);
		y = pt.y + button.getSize().y;
		if (y + height > shell.getDisplay().getClientArea().height) {
			y = Math.max(0, pt.y - height);
		}
		return new Point(x, y);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Returns the stored calendar itself, updated from the text, not a copy. If no time was set it
	 * returns null, and if the text is invalid it returns the calendar unchanged.
	 */
	public GregorianCalendar getTime() {
		parseTime(time);
		return time;
	}

	@Override
	public void loadFromAttr() {
		if (isDatetime) {
			if (daishoDateTimeAttr != null) {
				if (daishoDateTimeAttr.getObj() == null) {
					text.setText("");
				} else {
					// Cloned so that clearing the seconds does not change the attribute's own
					// calendar.
					time = (GregorianCalendar) daishoDateTimeAttr.getObj().clone();
					time.set(Calendar.SECOND, 0);
					time.set(Calendar.MILLISECOND, 0);
					text.setText(String.format(strTimeFormat, time));
				}
			}
		} else if (daishoTimeAttr != null) {
			if (daishoTimeAttr.getGregorianCalender() == null) {
				text.setText("");
			} else {
				time = (GregorianCalendar) daishoTimeAttr.getGregorianCalender().clone();
				time.set(Calendar.SECOND, 0);
				time.set(Calendar.MILLISECOND, 0);
				text.setText(String.format(strTimeFormat, time));
			}
		}
	}

	/**
	 * Changes the target in place, and only when the target is non-null and the text passes
	 * isValidTime. Hour and minute come from the text, seconds and milliseconds are zeroed, and
	 * the date fields are kept. Example: 14:35 typed over 9:10:42 on some day gives 14:35:00.000
	 * on that day. A ParseException leaves the target untouched.
	 */
	private void parseTime(final GregorianCalendar datetime) {
		if (datetime != null && DT_Utils.isValidTime(text.getText())) {
			try {
				final Date temp = parseFormat.parse(text.getText());
				GregorianCalendar time = new GregorianCalendar();
				time.setTime(temp);

				datetime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
				datetime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
				datetime.set(Calendar.SECOND, 0);
				datetime.set(Calendar.MILLISECOND, 0);
			} catch (final ParseException e) {
			}
		}
	}



	/**
	 * Keeps the caller's instance rather than a copy, so zeroing the seconds also changes the
	 * caller's calendar; null clears the text.
	 */
	public void setTime(final GregorianCalendar time) {
		this.time = time;
		if (time != null) {
			// Remove seconds and milliseconds
			this.time = time;
			this.time.set(Calendar.SECOND, 0);
			this.time.set(Calendar.MILLISECOND, 0);

			text.setText(String.format(strTimeFormat, time));
		}
		else {
			text.setText("");
		}
	}

	@Override
	public void storeInAttr() {
		if (isDatetime) {
			if (daishoDateTimeAttr != null) {
				GregorianCalendar datetime = null;
				if (daishoDateTimeAttr.getObj() != null) {
					datetime = (GregorianCalendar) daishoDateTimeAttr.getObj().clone();
					parseTime(datetime);
				}
				daishoDateTimeAttr.set(datetime);
			}
		} else if (daishoTimeAttr != null) {
			GregorianCalendar datetime = null;
			if (daishoTimeAttr.getGregorianCalender() != null) {
				datetime = (GregorianCalendar) daishoTimeAttr.getGregorianCalender().clone();
			parseTime(datetime);
			}
			daishoTimeAttr.set(datetime);
		}
	}

	/*
	 * access method: parses the entered time string into the time value and
	 * closes the time selection popup
	 */
	public void scanTime() {
		parseTime(time);
		popupTimeSelect.close();
		popupTimeSelect = null;
	}

	public void setMarkTime(final GregorianCalendar markTime) {
		this.markTime = markTime;
	}

	/**
	 * Sent straight to an open popup; otherwise it is kept for the next popup the button creates.
	 */
	public void setStartTime(final GregorianCalendar startTime) {
		this.startTime = startTime;
		if (popupTimeSelect != null) {
			popupTimeSelect.setStartTime(startTime);
		}
	}
	
	@Override
	public void setEnabled(final boolean value) {
		// Kept in a separate field, and isEnabled returns this flag rather than the composite's
		// own state.
		enabled  = value;
		text.setEnabled(value);
		button.setEnabled(value);
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public String getText() {
		return this.text.getText();
	}

}
