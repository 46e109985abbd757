/*
 * Provides a date entry composite made of a text field and a calendar icon that opens a
 * PopupDateSelect next to the icon. The constructors turn a day/month/year format pattern into
 * column positions, a separator and a String.format pattern. Typed text is filtered key by key,
 * normalised by setValidDate when the user traverses or focus is lost, and read back by parseDate.
 * Values move between the text and an attached DATE or DATETIME attribute through loadFromAttr and
 * storeInAttr. Two instances can be paired as start and end: text changes in the start widget push
 * its parsed date to the end widget, which raises its lower popup bound and, if needed, its own
 * date.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_Date;
import com.miberex.daisho.core.attributes.DA_DateTime;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.err.InvalidDateFormat;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.miberex.daisho.gui_core.Activator;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.sql.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class encapsulates the logic for setting a date.
 */
public class DW_EntryDate extends Composite implements IDateSetter,IDaishoWidget {

	// ========================================================================
	// Types
	// ========================================================================

	public enum E_DW_EntryDate_Role {
		/**
		 * NOT_SPECIFIC is never tested in this class; only ACT_AS_START and ACT_AS_END take part
		 * in pairing through setCorresp_StartWiget, setCorresp_EndWiget and notifycorresponding.
		 */
		NOT_SPECIFIC,
		ACT_AS_START,
		ACT_AS_END;
	}

    /**
     * Stays null unless the role constructor assigns it, because initializeComponents resets it; a
     * null role turns off all start/end pairing.
     */
    private E_DW_EntryDate_Role role;

	// ========================================================================
	// Members
	// ========================================================================
	private Text text;
	/**
	 * Calendar icon; each mouse-up creates a fresh PopupDateSelect in the listener that the
	 * constructor added.
	 */
	private ClickableIcon button;
	/**
	 * Holds the most recently opened popup, or null before the first click; the code checks
	 * isDisposed before touching it.
	 */
	private PopupDateSelect popupDateSelect;
	/**
	 * Self reference used by the anonymous mouse listeners to hand this widget to PopupDateSelect.
	 */
	private DW_EntryDate instance;
	private Core_Preferences prefs;
    /**
     * After attachAttribute, at most one of daishoDTAttr and daishoDateAttr is non-null, and which
     * one it is decides the value type used by storeInAttr, loadFromAttr and getDate.
     */
    private DA_DateTime daishoDTAttr;
    private DA_Date daishoDateAttr;
	/**
	 * Set by the constructor, setSelectedDay, storeInAttr and loadFromAttr, but not by typing, so
	 * it can differ from the visible text.
	 */
	private GregorianCalendar date;
	
	/** optimization.  differs per regional settings */
	private String strDatePrintFormat = "";
	/**
	 * Inclusive column ranges of each field in the format pattern, filled by setFormatFields; for
	 * dd.mm.yyyy they are day 0–1, month 3–4 and year 6–9.
	 */
	private int yearStartPos;
	private int yearEndPos;
	private int monthStartPos;
	private int monthEndPos;
	private int dayStartPos;
	private int dayEndPos;
	private int inputLength;
	/**
	 * Taken from the first non-field character of the pattern; isValidKey lets it through, and the
	 * date parsers split the text on it.
	 */
	private char dateSeparator;
	/**
	 * Bounds handed to each new popup when it opens, and to the live popup when they change; null
	 * means no bound.
	 */
	private GregorianCalendar onlyShowDaysAfterDT;
	private GregorianCalendar onlyShowDaysBeforeDT;
	/**
	 * Gates notifycorresponding: false after initialization, and switched on by a traversal key,
	 * by pairing and at the end of receiveCorrespDT_Value.
	 */
	private boolean do_notify;
	
    /* these store which part of a input text the year, month or day is in. 0 indexed */
	private int yearPart;
	private int monthPart;
	private int dayPart;
	/**
	 * Only the constructor taking newPopupStyle sets this value and passes it to PopupDateSelect.
	 */
	private int popupStyle;
	/**
	 * Only the mouse listener of the popup-style constructor attaches this listener, so it has no
	 * effect on widgets built with the other constructors.
	 */
	private ShellListener popupShellListener;
	

	// ========================================================================
	// Construction
	// ========================================================================
	public DW_EntryDate(Composite parent, int style, GregorianCalendar par_date, String parDateFormat, 
			            E_DW_EntryDate_Role role)throws InvalidDateFormat {
		
		// Delegates first because initializeComponents resets role to null; assigning role
		// afterwards is what makes it stick.
		this(parent, style, par_date, parDateFormat);
		this.role = role;
	}

	public DW_EntryDate(Composite parent, int style, GregorianCalendar par_date, String parDateFormat, 
			            GregorianCalendar beforeDate)throws InvalidDateFormat {
		super(parent, style);
		
		// The upper bound is stored before initializeComponents; that method clears only the lower
		// bound, so this value survives and is passed to every popup.
		setOnlyShowDaysBeforeDT(beforeDate);
		initializeComponents(style, par_date, parDateFormat);
		button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// popupDateSelect must be assigned before calcStartPointFrom runs, because that
				// method reads the popup's size from this field.
				popupDateSelect = new PopupDateSelect(getShell(), instance);
				popupDateSelect.setOnlyShowDaysAfterDT(onlyShowDaysAfterDT);
				popupDateSelect.setOnlyShowDaysBeforeDT(onlyShowDaysBeforeDT);
				Point startPoint = calcStartPointFrom(button);
				popupDateSelect.setLocation(startPoint);
				popupDateSelect.open();
			}
		});
	}

	public DW_EntryDate(Composite parent, int style, GregorianCalendar par_date, String parDateFormat)
			throws InvalidDateFormat {
		super(parent, style);
		
		initializeComponents(style, par_date, parDateFormat);
		button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				popupDateSelect = new PopupDateSelect(getShell(), instance);
				popupDateSelect.setOnlyShowDaysAfterDT(onlyShowDaysAfterDT);
				popupDateSelect.setOnlyShowDaysBeforeDT(onlyShowDaysBeforeDT);
				Point startPoint = calcStartPointFrom(button);
				popupDateSelect.setLocation(startPoint);
				popupDateSelect.open();
			}
		});
	}
	
	public DW_EntryDate(Composite parent, int style, GregorianCalendar par_date, String parDateFormat, int newPopupStyle)
			throws InvalidDateFormat {
		super(parent, style);
		// Set before initializeComponents, and read later when the icon is clicked.
		this.popupStyle = newPopupStyle;
		initializeComponents(style, par_date, parDateFormat);
		button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				popupDateSelect = new PopupDateSelect(getShell(), instance, popupStyle);
				// A listener given through addShellListenerToPopup is attached to each new popup,
				// if one was given.
				if (popupShellListener != null) popupDateSelect.addShellListener(popupShellListener);
				
				popupDateSelect.setOnlyShowDaysAfterDT(onlyShowDaysAfterDT);
				popupDateSelect.setOnlyShowDaysBeforeDT(onlyShowDaysBeforeDT);
				Point startPoint = calcStartPointFrom(button);
				popupDateSelect.setLocation(startPoint);
				popupDateSelect.open();
			}
		});
	}



	/**
	 * Setup shared by every constructor: it resolves the format, falling back to the preference
	 * format when none is given, derives the format fields, creates the text and icon in a
	 * two-column grid and wires the validation listeners. If the format is rejected,
	 * InvalidDateFormat is thrown before any child control exists.
	 */
	private void initializeComponents(int style, GregorianCalendar par_date, String parDateFormat) 
			                          throws InvalidDateFormat {
		prefs = Core_Preferences.getInstance();
		strDateFormat = (parDateFormat == null) ? prefs.getDateFormat() : parDateFormat;
		setFormatFields(strDateFormat);
		popupDateSelect = null;
		role = null;
		instance = this;
		date = par_date;
		onlyShowDaysAfterDT = null;
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		// Notifications to a paired end widget stay off until the user traverses or a pairing is
		// set.
		do_notify = false;
		text = new Text(this, style | SWT.BORDER);
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Rejected characters are dropped by setting doit to false.
				e.doit = isValidKey(e);
			}
		});
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				
				// Editing keys that also arrive as traversal events pass through untouched; every
				// other traversal validates and normalises the text first.
				switch (e.keyCode) {
				case SWT.BS:
				case SWT.DEL:
				case SWT.ARROW_LEFT:
				case SWT.ARROW_RIGHT:
				case SWT.HOME:
				case SWT.END:
					e.doit = true;
					break;
				default:
					boolean ok = setValidDate();
					// An invalid date gives the field the RGB colour 255,213,213, and a valid one
					// resets it.
					if (!ok) text.setBackground(SWTResourceManager.getColor(255, 213, 213));
					else text.setBackground(SWTResourceManager.getColor(20));
					
					// Return on a valid date is turned into a move to the next control; any other
					// traversal is allowed only when the text is valid, so an invalid date keeps
					// the focus.
					if (e.detail == SWT.TRAVERSE_RETURN && ok) {
						e.doit = true;
						do_notify = true;
						e.detail = SWT.TRAVERSE_TAB_NEXT;
					} else {
						e.doit = ok;
						do_notify = true;
					}
					break; 
				}
			}
		});
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Focus loss runs the same check; on failure the focus is pulled back to the text,
				// so an invalid date cannot be left behind, while empty text counts as valid.
				boolean ok = setValidDate();
				if (!ok) {
					text.setBackground(SWTResourceManager.getColor(255, 213, 213));
					text.setFocus();
				}
				else text.setBackground(SWTResourceManager.getColor(20));
			}
		});
		
		
		// Limits input to the pattern length, e.g. 10 characters for dd.mm.yyyy, which is also the
		// length parseDate requires.
		text.setTextLimit(strDateFormat.length());
		
		// DT_Utils.MAX_DATE is shown as empty text, the same as null.
		if (date == null || date.getTime().equals(DT_Utils.MAX_DATE)) {
			text.setText("");
		} else {
			text.setText(String.format(strDatePrintFormat, date));
		}
		
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Added after the initial setText, so showing the initial value does not trigger
		// notifycorresponding.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifycorresponding();
			}
		});
		
		button = new ClickableIcon(this, SWT.NONE);
		
		button.setImage(ResourceManager.getPluginImage(Activator.getDefault(),
                "images/calendar.png"));
		
		
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		// Only the text takes part in tab traversal; the icon is reached by mouse.
		setTabList(new Control[]{text});
		// Must run after both controls exist, because the override touches text and button.
		setEnabled(true);
	}
	
	public void addShellListenerToPopup(ShellListener shellListener) {
		// Only stores the listener; it is attached to popups opened by the popup-style
		// constructor.
		popupShellListener = shellListener;
	}
	
	public void addSelectionListenerToTextbox(SelectionListener listener) {
		text.addSelectionListener(listener);
	}
	
	/**
	 * Aligns the popup's right edge with the icon's right edge below the icon, and moves it above
	 * the icon when it would run past the display's client height. Example: an icon at display
	 * point (500,300) sized 20×20, a popup of 200×180 and a display height of 480 give pt
	 * (520,300) and x 320; y would be 320, but 320+180 exceeds 480, so y becomes 120.
	 */
	private Point calcStartPointFrom(Control button) {
		
		int x = 0;
		int y = 0;
		
		int width = popupDateSelect.getSize().x;
		int height = popupDateSelect.getSize().y;
		
		Point rightUpperCorner = button.getLocation();
		rightUpperCorner.x += button.getSize().x;
		Point pt = toDisplay(rightUpperCorner.x, rightUpperCorner.y);
				
		Shell shell = getShell();
		Rectangle shellArea = shell.getClientArea();
		Point clientPt = toDisplay(shellArea.x, shellArea.y);
		
		x = Math.max(0, pt.x - width);
		// x is also capped by the right side of the shell client area, as mapped through this
		// widget's toDisplay.
		x = Math.min(x, clientPt.x + shellArea.width);

		y = pt.y + button.getSize().y;
		if (y + height > getDisplay().getClientArea().height) {
			y = Math.max(0, pt.y - height);
		}
		
		return new Point(x,y);
	}
	
	/**
	 * Scans the pattern once. The first letter of each field records its start column and appends
	 * a %1$td, %1$tm or %1$ty conversion, later letters move the end column, and any other
	 * character becomes the separator. For dd.mm.yyyy this yields the print pattern
	 * %1$td.%1$tm.%1$tY. Day and month must span exactly two columns and the year two or four;
	 * otherwise InvalidDateFormat is thrown.
	 */
	private void setFormatFields(String strFormat) throws InvalidDateFormat {
		char c;
		boolean bFirstSeparator = true;
		strDatePrintFormat = new String();

		inputLength = strFormat.length();
		dayStartPos = -1;
		dayEndPos = -1;
		monthStartPos = -1;
		monthEndPos = -1;
		yearStartPos = -1;
		yearEndPos = -1;

		int numSep = 0;
		yearPart = -1;
		monthPart = -1;
		dayPart = -1;
		
		for(int i = 0; i < inputLength; i++) {
			c = strFormat.charAt(i);
			switch (c) {
			case 'd':
			case 'D':
				if(dayStartPos < 0) {
					dayStartPos = i;
					strDatePrintFormat = strDatePrintFormat.concat("%1$td");
				}
				else dayEndPos = i;
				dayPart = numSep;
				break;
			case 'm':
			case 'M':
				if(monthStartPos < 0) {
					monthStartPos = i;
					strDatePrintFormat = strDatePrintFormat.concat("%1$tm");
				}
				else monthEndPos = i;
				monthPart = numSep;
				break;
			case 'y':
			case 'Y':
				if(yearStartPos < 0) {
					yearStartPos = i;
					strDatePrintFormat = strDatePrintFormat.concat("%1$ty");
				}
				else yearEndPos = i;
				yearPart = numSep;
				break;
			default:
				// The first such character fixes dateSeparator, and every later one must equal it,
				// so a pattern like dd.mm/yyyy is rejected.
				if(bFirstSeparator) {
					bFirstSeparator = false;
					dateSeparator = c;
					numSep++;
				}
				else numSep++;
				if(c == dateSeparator) {
					strDatePrintFormat = strDatePrintFormat.concat(String.valueOf(dateSeparator));
				}
				else throw new InvalidDateFormat(strFormat);
				break;
			}
		}
		
		// A missing field or a single-letter field leaves an end position at -1.
		if(dayStartPos == -1 || dayEndPos == -1 || monthStartPos == -1 || monthEndPos == -1 ||
		   yearStartPos == -1 || yearEndPos == -1)
			throw new InvalidDateFormat(strFormat);
		
		if(((dayEndPos - dayStartPos) != 1) || ((monthEndPos - monthStartPos) != 1) ||
		   ((yearEndPos - yearStartPos) != 1 && (yearEndPos - yearStartPos) != 3))
			throw new InvalidDateFormat(strFormat);
		
		// A four-column year switches the year conversion to the four-digit %tY; two columns keep
		// %ty.
		if((yearEndPos - yearStartPos) == 3)
			strDatePrintFormat = strDatePrintFormat.replace('y', 'Y');
	}

	/**
	 * Accepts digits and the separator by character, plus editing keys, navigation keys and Return
	 * by key code; anything else, including letters and a different separator, is refused.
	 */
	protected boolean isValidKey(KeyEvent e) {
		boolean bReturn = false;
		
		if(e.character >= '0' && e.character <= '9' || e.character == dateSeparator)
			bReturn = true;
		
		switch (e.keyCode) {
		case SWT.BS:
		case SWT.DEL:
		case SWT.CR:
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
		case SWT.HOME:
		case SWT.END:
			bReturn = true;
			break;
		default:
		}
		return bReturn;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		/* This is left deliberately blank so that this class may be subclassed. */
	}
	/**
	 * Although declared here, its empty initializer runs right after super(), before the
	 * constructor body calls initializeComponents, so the resolved format is not overwritten.
	 */
	private String strDateFormat = "";
	/**
	 * End partner of a start/end pair; only setCorresp_EndWiget sets it, on a start widget.
	 */
	private DW_EntryDate dw_corresp_end;
	/**
	 * Holds the state given to setEnabled; isEnabled reports this flag instead of the composite's
	 * own state.
	 */
	private boolean enabled = true;

	public String getStrDateFormat() {
		return strDateFormat;
	}
	public char getCDateSeparator() {
		return dateSeparator;
	}
	
	public void setCDateSeparator(char dateSeparator) {
		this.dateSeparator = dateSeparator;
	}
	@Override
	public void setStart_date(GregorianCalendar startDate, boolean bFirst) {
		/* does nothing, but due to the interface - some component need to call this, 
		 * while the others may not :) */
	}
	
	@Override
	public GregorianCalendar getStart_date() {
		// Parses the current text, so it yields null until a complete date is shown.
		return parseDate();
	}
	
	@Override
	public int getDays() {
		return 1;
	}
	
	@Override
	public GregorianCalendar getSelectedDay() {
		return getStart_date();
	}
	
	public GregorianCalendar getSelectedGregorian() {
		// Returns the stored field, not the parsed text.
		return date;
	}
	
	@Override
	public void setSelectedDay(GregorianCalendar selectedDay) {
		
		// Null and DT_Utils.MAX_DATE both show empty text, but MAX_DATE is still kept in date. Any
		// text change fires the modify listener, so a start widget notifies its partner from here.
		if (selectedDay == null) {
			date = null;			
			text.setText("");
		}
		else if (selectedDay.getTime().equals(DT_Utils.MAX_DATE)) {
			date = selectedDay;
			text.setText("");
		} else {
			date = selectedDay;
			text.setText(String.format(strDatePrintFormat, date));
		}
		
		// A visible popup is hidden once a day has been set.
		if (popupDateSelect != null && !popupDateSelect.isDisposed() && popupDateSelect.isVisible()) {
			popupDateSelect.setVisible(false);
		}
	}

	public void setDate(Date par_date) {
		// Converts the SQL date through its milliseconds into a new calendar before delegating;
		// null clears the widget.
		if (par_date != null) {
			GregorianCalendar tmp = new GregorianCalendar();
			tmp.setTimeInMillis(par_date.getTime());
			setSelectedDay(tmp);
		}
		else {
			date = null;
			setSelectedDay(null);
		}
	}
	
	public void setDate(GregorianCalendar par_date) {
		if (par_date != null) {
			setSelectedDay(par_date);
		}
		else {
			date = null;
			setSelectedDay(null);
		}
	}

	/**
	 * Once the popup has been disposed, only the stored limit is updated, not the old popup's
	 * limits.
	 */
	public void setOnlyShowDaysAfterDT(GregorianCalendar par_date) {
		
		onlyShowDaysAfterDT = par_date;
		
		if (popupDateSelect != null) {
			if (popupDateSelect.isDisposed()) return;
		}
		
		if (popupDateSelect != null && !popupDateSelect.isDisposed()) {
			popupDateSelect.setOnlyShowDaysAfterDT(par_date);
		}
	}
	
	public void setOnlyShowDaysBeforeDT(GregorianCalendar par_date) {
		
		// Like the lower bound, it is stored for later popups and forwarded to a live one.
		onlyShowDaysBeforeDT = par_date;
		
		if (popupDateSelect != null && !popupDateSelect.isDisposed()) {
			popupDateSelect.setOnlyShowDaysBeforeDT(par_date);
		}
	}

	@Override
	public void attachAttribute(DA_DaishoAttr attr)
			throws Err_InvalidAttrType {
		
		// Accepts only DATE and DATETIME attributes, throwing Err_InvalidAttrType with the type
		// name otherwise, and keeps exactly one of the two references.
		if (attr.getE_Type() != E_DA_AttrType.DATE &&
			attr.getE_Type() != E_DA_AttrType.DATETIME)
			
			throw new Err_InvalidAttrType(attr.getE_Type().toString());
		
		if (attr.getE_Type() == E_DA_AttrType.DATETIME) {
			this.daishoDTAttr = (DA_DateTime)attr;
			this.daishoDateAttr = null;
		} else {
			this.daishoDTAttr = null;
			this.daishoDateAttr = (DA_Date)(Object)attr;
		}
	}

	@Override
	public void storeInAttr() {
		// Reads the date from the text, so the text must be in full format first; partly typed
		// text stores null. The result also replaces date, and with no attribute attached nothing
		// else is written.
		date = parseDate();

		if (daishoDTAttr != null) {
			daishoDTAttr.set(date);
		}
		else if (daishoDateAttr != null) {
			if (date != null) {
				daishoDateAttr.set(new java.sql.Date(date.getTimeInMillis()));
			}
			else {
				daishoDateAttr.set(null);
			}
		}
	}

	/**
	 * Parses loosely, rewrites the text in full format when day, month and year all pass, and
	 * returns whether they did; empty text counts as valid. Example with dd.mm.yyyy and text
	 * 1.2.24: 1 goes to day by column 0, 2 to month by separator count 1 and 24 to year by count
	 * 2, so the year becomes 2024 and the text becomes 01.02.2024.
	 */
	public boolean setValidDate() {
		
		String string = text.getText();
		if (string.isEmpty()) {
			return true;
		}
		
		Character c;
		int num;
		int oldI;
		boolean ret;
		boolean yearOK = false;
		boolean yearSet = false;
		boolean monthOK = false;
		boolean monthSet = false;
		boolean dayOK = false;
		boolean daySet = false;
		int year = 0;
		int month = 0;
		int day = 0;
		int numOfSeps = 0;
		
		if(string.compareTo("") != 0) {
			num = -1;
			// Runs one step past the end and treats that step as a separator, so the last number
			// is assigned.
			for(int i = 0; i <= string.length(); i++) {
				c = dateSeparator;
				if (i < string.length()) {
					c = string.charAt(i);
				}
				
				if(Character.isDigit(c)) {
					if(num == -1) num = 0;
					num = (num * 10) + Integer.parseInt(string.substring(i,i+1));
				}
				else if(c == dateSeparator) {
					oldI = i - 1;
					// Fields are tried in year, month, day order, and an empty number (-1) assigns
					// nothing, so two adjacent separators leave a field unset.
					if(isYearPos(oldI, numOfSeps) && num != -1) {
						year = num;
						yearSet = true;
					}
					else if(isMonthPos(oldI, numOfSeps) && num != -1) {
						month = num;
						monthSet = true;
					}
					else if(isDayPos(oldI, numOfSeps) && num != -1) {
						day = num;
						daySet = true;
					}
					num = -1;
					numOfSeps++;
				}
			}
			
			// Two-digit years pivot at 30: 30..99 becomes 1930..1999 and 0..29 becomes 2000..2029.
			if(year >= 30 && year <= 99) year += 1900;
			else if(year >= 0 && year < 30) year += 2000;

			// The number is built from digits only, so no lower year limit is checked; 2100 and
			// later fail.
			if(yearSet) {
				if(year < 2100) yearOK = true;
			}
			
			if(monthSet) {
				if(month >= 1 && month <= 12) monthOK = true;
			}
			
			if(daySet) {
				if(day >= 1 && day <= 31) dayOK = true;
			}
			
			ret = yearOK && monthOK && dayOK;
			
			if(ret == true) {
				GregorianCalendar dt = new GregorianCalendar(year, month - 1, day);
				// Rewriting the text fires the modify listener, so a paired end widget receives
				// the normalised date.
				text.setText(String.format(strDatePrintFormat, dt));
			}
		}
		else {
			return true;
		}
		return ret;
	}
	
	/**
	 * Runs the same loose parse as setValidDate but only reports the result and leaves the text
	 * untouched; setAutoStore uses it to decide whether to store.
	 */
	public boolean isValidDate() {
		
		String string = text.getText();
		if (string.isEmpty()) {
			return true;
		}
		
		Character c;
		int num;
		int oldI;
		boolean yearOK = false;
		boolean yearSet = false;
		boolean monthOK = false;
		boolean monthSet = false;
		boolean dayOK = false;
		boolean daySet = false;
		int year = 0;
		int month = 0;
		int day = 0;
		int numOfSeps = 0;
		
		if(string.compareTo("") != 0) {
			num = -1;
			for(int i = 0; i <= string.length(); i++) {
				c = dateSeparator;
				if (i < string.length()) {
					c = string.charAt(i);
				}
				
				if(Character.isDigit(c)) {
					if(num == -1) num = 0;
					num = (num * 10) + Integer.parseInt(string.substring(i,i+1));
				}
				else if(c == dateSeparator) {
					oldI = i - 1;
					if(isYearPos(oldI, numOfSeps) && num != -1) {
						year = num;
						yearSet = true;
					}
					else if(isMonthPos(oldI, numOfSeps) && num != -1) {
						month = num;
						monthSet = true;
					}
					else if(isDayPos(oldI, numOfSeps) && num != -1) {
						day = num;
						daySet = true;
					}
					num = -1;
					numOfSeps++;
				}
			}
			
			if(year >= 30 && year <= 99) year += 1900;
			else if(year >= 1 && year < 30) year += 2000;

			if(yearSet) {
				if(year < 2100) yearOK = true;
			}
			
			if(monthSet) {
				if(month >= 1 && month <= 12) monthOK = true;
			}
			
			if(daySet) {
				if(day >= 1 && day <= 31) dayOK = true;
			}
			
			if (yearOK && monthOK && dayOK) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true;
		}
	}
	
	/**
	 * Matches when the digit before the separator lies in the year's columns, or when the number
	 * of separators seen so far equals the year's field index; the second test lets short input
	 * such as 1.2.24 land in the right field.
	 */
	private boolean isYearPos(int i, int numOfSeps) {
		if(i >= yearStartPos && i <= yearEndPos || 
		   numOfSeps == yearPart) return true;
		return false;
	}
	
	private boolean isMonthPos(int i, int numOfSeps) {
		if(i >= monthStartPos && i <= monthEndPos ||
		   numOfSeps == monthPart) return true;
		return false;
	}
	
	private boolean isDayPos(int i, int numOfSeps) {
		if(i >= dayStartPos && i <= dayEndPos ||
		   numOfSeps == dayPart) return true;
		return false;
	}
	
	/**
	 * Reads fields at fixed positions from the format. The text must therefore be in canonical
	 * form first, which setValidDate produces. Empty text, and text that does not fill the format
	 * yet (a date being typed), give null.
	 */
	public GregorianCalendar parseDate() {
		
		// Example with dd.mm.yy and text 01.02.24: the columns give 24, 2 and 1, and the two-digit
		// year becomes 2024. A non-numeric field returns null.
		GregorianCalendar datetime = null;
		String string = text.getText();
		if (string.length() == strDateFormat.length()) {
			int year, month, day;
			try {
				year = Integer.parseInt(string.substring(yearStartPos, yearEndPos + 1));
				if ((yearEndPos - yearStartPos) == 1) year += (year < 30) ? 2000 : 1900;
				month = Integer.parseInt(string.substring(monthStartPos, monthEndPos + 1));
				day = Integer.parseInt(string.substring(dayStartPos, dayEndPos + 1));
			} catch (NumberFormatException e) {
				return null;
			}
			// Starts from the current time; only year, month and day are set before
			// DT_Utils.floorToWholeDay.
			datetime = new GregorianCalendar();
			
			datetime.set(GregorianCalendar.YEAR, year);
			datetime.set(GregorianCalendar.MONTH, month - 1);
			datetime.set(GregorianCalendar.DATE, day);
			datetime = DT_Utils.floorToWholeDay(datetime);
		}
		
		return datetime;
		
	}

	@Override
	public void loadFromAttr() {
		// Copies the attribute value into date and displays it: a clone for DATETIME, or a new
		// calendar from the SQL date's milliseconds for DATE. No attribute or a null value clears
		// the field.
		if (daishoDTAttr != null) {
			if (daishoDTAttr.getObj() == null) {
				setSelectedDay(null);
			}
			else {
				date = (GregorianCalendar)daishoDTAttr.getObj().clone();
				setSelectedDay(date);
			}
		}
		else if (daishoDateAttr != null) {
			Date tmpDate = daishoDateAttr.getDate();
			if (tmpDate == null) {
				setSelectedDay(null);			
			} else {
				date = new GregorianCalendar();
				date.setTimeInMillis(tmpDate.getTime());
				setSelectedDay(date);
			}
		}
		else {
			setSelectedDay(null);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);	
	}
	
	public void removeModifyListener(ModifyListener listener) {
		text.removeModifyListener(listener);
	}

	/**
	 * Reads the attached attribute rather than the text, so it reflects the last storeInAttr or an
	 * outside change to the attribute.
	 */
	public java.sql.Date getDate() {
		java.sql.Date ret = null;
		
		if (daishoDTAttr != null && daishoDTAttr.getObj() != null) {
			ret = new java.sql.Date(daishoDTAttr.getObj().getTimeInMillis());
		}
		else if (daishoDateAttr != null && daishoDateAttr.getDate() != null) {
			ret = new java.sql.Date(daishoDateAttr.getDate().getTime());
		}
		
		return ret;
	}
	
	public void setTextEnabled(boolean newValue) {
		text.setEnabled(newValue);
	}
	
	public void setButtonVisible(boolean newValue) {
		button.setVisible(newValue);
	}

	public void setCorresp_StartWiget(DW_EntryDate widget) {
		// Only switches on notifications for an end widget paired with a start widget; the start
		// widget is not stored, and data flows only from start to end through dw_corresp_end.
		if (role == E_DW_EntryDate_Role.ACT_AS_END && widget.getRole() == E_DW_EntryDate_Role.ACT_AS_START) {
			do_notify = true;
		}		
	}

	public void setCorresp_EndWiget(DW_EntryDate widget) {
		// Called on the start widget with its end partner; both roles must have been set through
		// the role constructor, or nothing happens.
		if (role == E_DW_EntryDate_Role.ACT_AS_START &&
			widget.getRole() == E_DW_EntryDate_Role.ACT_AS_END) {
			dw_corresp_end = widget;
			do_notify = true;
		}		
	}
	
    // Activates or deactivates the whole widget: the state is kept and
    // propagated to the Text control and the button.
	public void setEnabled(boolean enable) {
        enabled = enable;
        text.setEnabled(enable);
        button.setEnabled(enable);
    }

	public E_DW_EntryDate_Role getRole() {
		return role;
	}
	protected void notifycorresponding() {

		// Runs on every text change; it sends the parsed date only from a start widget with
		// notifications on, a partner set and a complete date in the text.
		GregorianCalendar current = parseDate();
		if (do_notify && this.role == E_DW_EntryDate_Role.ACT_AS_START && 
				this.dw_corresp_end != null && current != null) {
			dw_corresp_end.receiveCorrespDT_Value(new java.sql.Date(current.getTimeInMillis()), this.role);
		}	
		
	}
	protected void receiveCorrespDT_Value(java.sql.Date datetime2,
			E_DW_EntryDate_Role sender_role) {
		
		// Raises this end widget's lower popup bound to the start date and re-sends the upper
		// bound to a live popup. When DT_Utils.compare_date(start, current end) is positive, the
		// end date is replaced by the start date. Nothing happens while this widget has no date,
		// and do_notify is true afterwards whatever it was before.
		if (role == E_DW_EntryDate_Role.ACT_AS_END && sender_role == E_DW_EntryDate_Role.ACT_AS_START && datetime2 != null && date != null) {
			do_notify = false;
			GregorianCalendar temp = new GregorianCalendar();
			temp.setTimeInMillis(datetime2.getTime());
			setOnlyShowDaysAfterDT(temp);
			setOnlyShowDaysBeforeDT(onlyShowDaysBeforeDT);
			if (DT_Utils.compare_date(temp, date) > 0)
				setSelectedDay(temp);	
			do_notify = true;

		}
	}

	public void clearText() {
		// Clears only the text; date and the attached attribute keep their values.
		text.setText("");
	}
	@Override
	public void updateSelectedDate(GregorianCalendar selectedDate) {
		// nothing on the day part set here. OverWritten method.		
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String string) {	
		text.setText(string);
	}

	public void setTextEditable(boolean newValue) {
		text.setEditable(newValue);
		
	}

	@Override
	public void addTraverseListener(TraverseListener listener) {
		// Outside listeners go to the inner text, which also holds the validation listeners
		// registered in initializeComponents.
		text.addTraverseListener(listener);
	
	}

	@Override
	public void removeTraverseListener(TraverseListener listener) {
		text.removeTraverseListener(listener);		
	}
	
	public boolean isEnabled() {
        return enabled;
    }

	public void addFocusListener(FocusListener listener) {
		text.addFocusListener(listener);		
	}

	public void removeFocusListener(FocusListener listener) {
		text.removeFocusListener(listener);	
	}

	public void setAutoStore() {
        // Creates a DW_AutoStorer for this widget and its text whose modifyText passes events to
        // the base behaviour only while isValidDate holds, so partial or invalid input is skipped;
        // the instance is not kept in a field.
        new DW_AutoStorer(this, text) {
			public void modifyText(ModifyEvent e) {
				if (isValidDate()) {
					super.modifyText(e);
				}
			}};
    }
}
