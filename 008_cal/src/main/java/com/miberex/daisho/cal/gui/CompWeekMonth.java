package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.navigator.IMementoAware;

/**
 * The CompWeekMonth class handles the resizing of the week and the month views.
 */
public class CompWeekMonth extends Composite implements IMementoAware {
	private final static String COMP_WEEK_MONTH = "comp_week_month";
	private final static String NUMBER_OF_DAYS = "number_of_days";

	private int iWidth;
	private GuiElementBroker guiElementBroker;

	private CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
	private final Sash sash;
	private short init_number_of_days;
	
	private CompWeek compWeek;
	private CompMultiMonth compMultiMonth;
	
	private IMemento memento;

	/**
	 * A composite of the CompWeek and the CompMultiMonth widgets with a sash in
	 * the middle.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the widget style
	 */
	public CompWeekMonth(Composite parent, int style, IMemento memento) {
		super(parent, style);
		
		// The memento is read before any child is built, because CompWeek below is created with
		// the restored number of days.
		restoreState(memento);
		setLayout(new FormLayout());

		sash = new Sash(this, SWT.VERTICAL);

		final FormData fdSash = new FormData();
		fdSash.top = new FormAttachment(0, 0);
		fdSash.bottom = new FormAttachment(100, 0);
		fdSash.left = new FormAttachment(50, 0);
		sash.setLayoutData(fdSash);
		sash.setBackground(prefs.getInactiveSashColor());

		sash.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// e.x is the drop offset relative to the sash, so dragging left by 40 px asks for
				// a multi-month panel 40 px wider; changeWidth may return a different width, which
				// is what gets stored.
				int iNewWidth = compMultiMonth.changeWidth(iWidth - e.x);

				// change width of the composites
				fdSash.left = new FormAttachment(100, -iNewWidth);
				iWidth = iNewWidth;
				// Changing the FormData alone moves nothing until the parent is laid out again.
				sash.getParent().layout();
			}
		});

		// Add the widgets.
		GregorianCalendar start_date1 = new GregorianCalendar();
		// Uses init_number_of_days from the memento, or 5 when none was saved.
		compWeek = new CompWeek(this, init_number_of_days, start_date1, 0);
		final FormData fdcompWeek = new FormData();
		fdcompWeek.top = new FormAttachment(0, 0);
		fdcompWeek.bottom = new FormAttachment(100, 0);
		fdcompWeek.left = new FormAttachment(0, 0);
		fdcompWeek.right = new FormAttachment(sash, 0);
		compWeek.setLayoutData(fdcompWeek);
		
		compMultiMonth = new CompMultiMonth(this, SWT.NONE, compWeek);
		final FormData fdCompMultiMonth = new FormData();
		fdCompMultiMonth.top = new FormAttachment(0, 0);
		fdCompMultiMonth.bottom = new FormAttachment(100, 0);
		fdCompMultiMonth.left = new FormAttachment(sash, 0);
		fdCompMultiMonth.right = new FormAttachment(100, 0);
		compMultiMonth.setLayoutData(fdCompMultiMonth);
		
		// set width of the composites
		iWidth = compMultiMonth.changeWidth(0);
		// Anchoring the sash at 100% minus the width keeps the month panel a fixed pixel width on
		// the right while the week view takes the rest.
		fdSash.left = new FormAttachment(100, -iWidth);

		compMultiMonth.adjustNumberOfMonths();

		guiElementBroker = GuiElementBroker.getInstance();
		guiElementBroker.register(this);
		// Unregistering on dispose keeps the broker from holding disposed widgets.
		this.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				guiElementBroker.unregister(CompWeekMonth.this);
			}});

		
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass() This method is
	 * overridden, so that this class can be subclassed contrary to the normal
	 * implementation in SWT
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * @return the compWeek
	 */
	public CompWeek getCompWeek() {
		return compWeek;
	}

	/**
	 * @return the compMultiMonth
	 */
	public CompMultiMonth getcompMultiMonth() {
		return compMultiMonth;
	}

	/**
	 * The focus has been gained. Change the sash to active color.
	 */
	public void focusGained() {
		sash.setBackground(prefs.getActiveSashColor());
	}

	/**
	 * The focus has been lost. Change the sash to inactive color.
	 */
	public void focusLost() {
		sash.setBackground(prefs.getInactiveSashColor());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.IMementoAware#restoreState(org.eclipse.ui.IMemento
	 * )
	 */
	public void restoreState(IMemento iMemento) {
		// A null argument keeps any memento already held; if there is none, an empty root is
		// created so that initMementoValues never reads from null.
		if (iMemento != null) {
			memento = iMemento;
		}
		if (memento == null) {
			memento = XMLMemento.createWriteRoot(COMP_WEEK_MONTH);
		}
		initMementoValues();
		
	}

	private void initMementoValues() {
		Integer num_of_days = memento.getInteger(NUMBER_OF_DAYS);
		if (num_of_days == null) {
			num_of_days = 5;
		}
		// The stored Integer is cut to a short, so values outside the short range wrap around.
		init_number_of_days = num_of_days.shortValue();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.navigator.IMementoAware#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento mem) {
		// Only the day count is saved; the sash width is not.
		Integer num_of_days = compWeek.getDays();
		mem.putInteger(NUMBER_OF_DAYS, num_of_days);
	}
	
}
