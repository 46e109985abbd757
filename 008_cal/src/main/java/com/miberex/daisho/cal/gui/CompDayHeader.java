/*
 * Heads one day column with the date, shown as an abbreviated weekday plus the user's short date
 * format, above a presence selector for the same day. It listens to core preferences and rewrites
 * the date text when the short-format property changes. A dispose listener removes that
 * registration. The mark methods switch the date label between the highlight, bold and normal
 * looks, and mouse listeners added to the header go to the date label.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;
import com.miberex.daisho.gui_core.utils.FontUtil;
import com.miberex.daisho.gui_core.widgets.DW_PresenceSelection;
import com.swtdesigner.SWTResourceManager;

import java.util.GregorianCalendar;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CompDayHeader extends Composite implements IPropertyChangeListener {

   private CLabel lblDate;
   private DW_PresenceSelection dwPresence;

   private CalendarPreferenceStore calPrefs = CalendarPreferenceStore.getInstance();

   private Core_Preferences corePrefs = Core_Preferences.getInstance();

   /**
    * A private clone of the constructor argument, so later changes to the caller's calendar do not
    * move this header.
    */
   GregorianCalendar date;

   /**
    * These fonts are shared by all headers and created once when the class loads: the system font
    * one step bigger, plain and bold.
    */
   private static final Font system = Display.getDefault().getSystemFont();
	private static final Font normal = FontUtil.getBiggerFont(system,1);
	private static final Font bold = FontUtil.getBiggerFont(system,1, true);

   public CompDayHeader (Composite parent, int style, GregorianCalendar par_date) {
	  super(parent, style);

	  GridLayout gl = new GridLayout();
	  calPrefs = CalendarPreferenceStore.getInstance();
		// Paired with the dispose listener below, so a disposed header no longer receives
		// preference events.
		corePrefs.addPropertyChangeListener(this);

		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				corePrefs.removePropertyChangeListener(CompDayHeader.this);
			}
		});

	  gl.verticalSpacing = 0;
	  gl.marginHeight = 0;
	  gl.horizontalSpacing = 0;
	  gl.marginWidth = 0;


	  this.setLayout(gl);
	  setBackground(SWTResourceManager.getColor(SWT.COLOR_GRAY));

	  date = (GregorianCalendar)par_date.clone();

	  lblDate = new CLabel(this, SWT.CENTER | SWT.BORDER);
	  lblDate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	  String datePrintFormat = corePrefs.getDatePrintFormatShort();

	  // "%1$ta" prints the abbreviated weekday, and the preference pattern is appended and applied
	  // to the same argument; a pattern such as %1$td.%1$tm. yields the weekday, a space, then day
	  // and month.
	  lblDate.setText(String.format("%1$ta "+datePrintFormat ,date));

	  dwPresence = new DW_PresenceSelection(this, SWT.BORDER, date);
	  dwPresence.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

	  dwPresence.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
   }

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

   public void mark_today() {
	  // Today gets highlight colours plus bold; mark_normal resets only the font, not these
	  // colours.
	  this.lblDate.setBackground(calPrefs.getHighlight_BackgroundColor());
	  this.lblDate.setForeground(calPrefs.getHighlight_ForegroundColor());
	  this.lblDate.setFont(bold);
   }
   public void mark_selected() {
		lblDate.setFont(bold);
   }

   public void mark_normal() {
		this.lblDate.setFont(normal);
   }

   public DW_PresenceSelection getDW_Presence() {
	  return (dwPresence);
   }

	/**
	 * Overridden so listeners attach to the date label only; clicks on the presence widget or the
	 * header background do not reach them.
	 */
	public void addMouseListener(MouseListener listener) {
		lblDate.addMouseListener(listener);
	}
	public void removeMouseListener(MouseListener listener) {
		lblDate.removeMouseListener(listener);
	}

	public GregorianCalendar getDate() {
		return( date);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only this property key triggers a refresh, which rebuilds the same text as the
		// constructor.
		if ( event.getProperty().equals("date.print.format.short")) {
			String datePrintFormat = corePrefs.getDatePrintFormatShort();
			lblDate.setText(String.format("%1$ta "+datePrintFormat ,date));

		}
	}

}
