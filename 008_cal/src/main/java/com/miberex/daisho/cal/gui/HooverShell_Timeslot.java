/*
 * Shows a small white pop-up with a timeslot's time range and its context name, and closes itself
 * when clicked. The constructor builds a two-column grid, fills it from the item's timeslot, and
 * attaches one shared close listener to every label and to the shell itself.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.timeslots.TSInteractionItem;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.utils.DT_Utils;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * A pop-up Shell window showing some information about a timeslot. Any click
 * on it closes it.
 * 
 */
public class HooverShell_Timeslot extends org.eclipse.swt.widgets.Shell {

	private Core_Preferences prefs = Core_Preferences.getInstance();

	public HooverShell_Timeslot(int style, TSInteractionItem tsItem) {
		// Calling super with only a style and no parent creates a top-level shell.
		super(style);

		this.setSize(150, 50);
		this.setLayout(new GridLayout());
		final GridLayout gridLayout = (GridLayout) this.getLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.numColumns = 2;
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		CLabel lblTime = new CLabel(this, SWT.NONE);
		GridData gd_time = new org.eclipse.swt.layout.GridData(SWT.LEFT, SWT.CENTER, true, false);
		// Spanning both columns puts the time on a row of its own, so the context header and the
		// topic share the second row.
		gd_time.horizontalSpan = 2;
		gd_time.horizontalIndent = 10;
		lblTime.setLayoutData(gd_time);
		lblTime.setBackground(SWTResourceManager.getColor(255, 255, 255));
		// closeListener is declared further down but is already set here, because instance field
		// initializers run right after the super call and before the rest of the constructor body.
		lblTime.addMouseListener(closeListener);

		CLabel lblContext = new CLabel(this, SWT.NONE);
		final GridData lblContextGridData = new org.eclipse.swt.layout.GridData(SWT.LEFT, SWT.CENTER, false, false);
		lblContext.setLayoutData(lblContextGridData);
		lblContext.setBackground(SWTResourceManager.getColor(255, 255, 255));
		lblContext.setFont(SWTResourceManager.getFont("", 8, SWT.BOLD)); //$NON-NLS-1$
		lblContext.setAlignment(SWT.RIGHT);
		lblContext.setText(Messages.getString("HooverShell_Timeslot.1")); //$NON-NLS-1$
		lblContext.addMouseListener(closeListener);

		CLabel lblTopic = new CLabel(this, SWT.NONE);
		final GridData gridData = new org.eclipse.swt.layout.GridData(SWT.LEFT, 128, true, false);
		gridData.widthHint = 272;
		lblTopic.setLayoutData(gridData);
		lblTopic.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTopic.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL)); //$NON-NLS-1$
		lblTopic.addMouseListener(closeListener);

		// Only an exact TSInteractionItem is filled in; for an instance of a subclass the time and
		// topic labels stay empty, though clicking still closes the shell.
		if (tsItem.getClass() == TSInteractionItem.class) {
			final TSInteractionItem imap = tsItem;
			
			ITimeslot ts = imap.getTs();
	        String strTimeFormat = prefs.getTimePrintFormat();
	        String timeString;
	        // Same rule as for calendar items: equal dates show "<start time> - <end time>", and
	        // different dates put the date before each time.
	        if (DT_Utils.compare_date(ts.getStart(), ts.getEnd()) == 0) {
	            // Same date.
	            timeString = String.format(strTimeFormat, ts.getStart())
	                    + " - " + String.format(strTimeFormat, ts.getEnd());
	        } else {
	            String strDateFormat = prefs.getDatePrintFormat();
	            timeString = String.format(strDateFormat, ts.getStart())
	                + " " + String.format(strTimeFormat, ts.getStart())
	                + " - " + String.format(strDateFormat, ts.getEnd())
	                + " " + String.format(strTimeFormat, ts.getEnd());
	        }
	        lblTime.setText(timeString);
	        lblTopic.setText(ts.getContext().getNameForMenu());
		}
		
		// SWT delivers mouse events to the control under the pointer, not to its parent, so each
		// label and the shell all need the listener for a click anywhere to close the pop-up.
		this.addMouseListener(closeListener);

	}

	/**
	 * Closing happens on release, so a plain click closes the shell; pressing the button alone
	 * does nothing because mouseDown is empty.
	 */
	private MouseListener closeListener = new MouseListener() {

		public void mouseDoubleClick(MouseEvent e) {
			HooverShell_Timeslot.this.close();
		}

		public void mouseDown(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
			HooverShell_Timeslot.this.close();
		}
		
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass() This method is
	 * overridden, so that this class can be subclassed contrary to the normal
	 * implementation in SWT
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
