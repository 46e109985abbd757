/*
 * Shows a borderless, always-on-top popup listing selectable times of day and writes the clicked
 * time into a text field owned by a DW_EntryTime. The list starts at a start time rounded up to
 * the next slot boundary and steps by the slot size from preferences until midnight. The first row
 * at or after the mark time is selected and scrolled to the top. Clicking a row copies its text
 * and calls back into the owning entry widget via scanTime. Row strings and setMarkTime both use
 * the preferences' time print format, so a formatted mark time can be found in the list by string
 * match.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.prefs.Core_Preferences;
import com.miberex.daisho.core.prefs.E_TimeScalet_Unit;
import com.miberex.daisho.core.utils.DT_Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

class PopupTimeSelect extends Shell {
    private List list;
    private Text text;

    private GregorianCalendar startTime;
    private GregorianCalendar markTime;

    private DW_EntryTime dw_EntryTime;

    Core_Preferences prefs;

    public PopupTimeSelect (DW_EntryTime dw_entrytime, Text text, GregorianCalendar startTime, GregorianCalendar markTime ) {

        // The popup is parented to the entry widget's shell; ON_TOP keeps it above other windows
        // and NO_TRIM removes the title bar and border.
        super(dw_entrytime.getShell(), SWT.ON_TOP | SWT.NO_TRIM);

        this.dw_EntryTime = dw_entrytime;

        // Must be assigned before setStartTime below, which reads the timeslot preference from
        // prefs.
        prefs = Core_Preferences.getInstance();

        // With no start time the list begins at the current day's 00:00 (hour and minute cleared).
        if (startTime == null) {
            this.startTime = new GregorianCalendar();
            this.startTime.set(Calendar.HOUR_OF_DAY, 0);
            this.startTime.set(Calendar.MINUTE, 0);
        } else {
            // The list does not exist yet here, so setStartTime only rounds and stores the time;
            // the list is filled later in createContents.
            this.setStartTime(startTime);
        }

        if (markTime == null) {
            this.markTime = new GregorianCalendar();
        } else {
            this.markTime = markTime;
        }

        this.text = text;

        // Contents are built before open so the list is already filled and its selection set when
        // the shell first appears.
        createContents();

        open();

        layout();
    }

    protected void createContents() {

        this.setBounds(0, 0, 70,160);
        layout(true, true);

        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.ESC) {
                    // Escape only hides the shell; it is not disposed.
                    PopupTimeSelect.this.setVisible(false);
                }
            }
        });

        this.setLayout(new FillLayout());
        list = new List(this, SWT.BORDER | SWT.V_SCROLL);

        fill_list(list);

        list.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // A mouse up with no row selected leaves the text field as it is.
                String[] selection = list.getSelection();
                if (selection.length == 0) {
                    return;
                }
                String t = selection[0];
                text.setText(t);
                // Called after setText so that scanTime works on the newly chosen string.
                dw_EntryTime.scanTime();
            }
        });

        // context sensitive help
        PlatformUI
                .getWorkbench()
                    .getHelpSystem()
                        .setHelp(this.getShell(), "com.miberex.daisho.cal.Help_PopupTimeSelect"); //$NON-NLS-1$

    }

    protected void checkSubclass () {
        // Disable the check that prevents subclassing of SWT components
    }

    private String fill_list(List list) {
        String ret = "";

        // determine the extra time increment
        E_TimeScalet_Unit timeslot = prefs.getTimeEntry_Timeslot();

        // Works on a clone so stepping through the day leaves startTime unchanged.
        GregorianCalendar incrTime = (GregorianCalendar) startTime.clone();

        int minutes;

        switch (timeslot) {
            case FOUR_HOURS: minutes = 240; break;
            case HALF_HOUR: minutes = 30; break;
            case HOUR: minutes = 60; break;
            case QUARTER_HOUR: minutes = 15; break;
            case TWO_HOURS: minutes = 120; break;

            default: minutes = 30; break;
        }

        int accMinutes = 0;
        int row = 0;

        // Minutes left until midnight; for example a 22:30 start gives 1440 - 1350 = 90, so with
        // 30-minute slots the rows are 22:30, 23:00 and 23:30.
        int maxMinutes = 24 * 60 - (incrTime.get(Calendar.HOUR_OF_DAY) * 60 + incrTime.get(Calendar.MINUTE));

        while (accMinutes < maxMinutes) {
            String strTime = String.format(prefs.getTimePrintFormat(), incrTime);
            list.add(strTime);

            // Only the first row at or after markTime is selected, because ret stops being the
            // initial empty literal once it is assigned.
            if (ret == ""
                    && DT_Utils.compare_time(incrTime, this.markTime) >= 0) {
                ret = strTime;
                list.setSelection(row);
                list.setTopIndex(row);
            }
            incrTime.add(Calendar.MINUTE, minutes);
            accMinutes += minutes;
            row++;
        }
        return ret;
    }

    public void setStartTime(GregorianCalendar time) {
        if (time != null) {
            // determine the extra time increment
            E_TimeScalet_Unit timeslot = prefs.getTimeEntry_Timeslot();

            GregorianCalendar newTime = (GregorianCalendar) time.clone();
            int minutes = newTime.get(Calendar.MINUTE);

            switch (timeslot) {
                case FOUR_HOURS:
                    minutes = 60;
                    break;
                case HALF_HOUR:
                    // Rounds up to the next boundary, even when already on one: 9:10 gives
                    // (0+1)*30 = 30, so 9:30; 9:30 gives (1+1)*30 = 60, so 10:00.
                    minutes =  (minutes / 30 + 1 ) * 30;
                    break;
                case HOUR:
                    // Hourly, two-hour and four-hour slots all start at the next whole hour.
                    minutes = 60;
                    break;
                case QUARTER_HOUR:
                    minutes = (minutes / 15 + 1 ) * 15;
                    break;
                case TWO_HOURS:
                    minutes = 60;
                    break;

                default:
                    minutes = (minutes / 30 + 1 ) * 30;
                    break;
            }

            newTime.set(Calendar.MINUTE, 0);
            // Adding to a zeroed minute field lets 60 roll into the next hour, and 23:50 with
            // quarter-hour slots becomes 00:00 of the next day.
            newTime.add(Calendar.MINUTE, minutes);

            this.startTime = newTime;

            // When called after construction, the list is rebuilt from the new start time.
            if (list != null) {

                list.removeAll();
                fill_list(list);
            }

        }
    }

    public void setMarkTime(GregorianCalendar time) {
        if (time != null) {
            this.markTime = time;
            String strTime = String.format(prefs.getTimePrintFormat(), this.markTime);
            text.setText(strTime);

            // Matches by formatted string, so this only finds a row when the mark time formats
            // exactly like one of the listed slot times.
            int index = list.indexOf(strTime);
            list.select(index);
            list.setTopIndex(index);
        }
    }
}
