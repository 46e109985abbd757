package com.miberex.daisho.gui_core.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * YearSpinner is a specialization of a Spinner for selecting year values.
 * Values are bounded to the range of 1900 to 2050.
 */

public class YearSpinner extends Spinner {

    public YearSpinner(Composite parent, int style) {

        super(parent, style);

        setDefault();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Maximum is set before minimum so the range stays valid at each step from the default range.
     */
    public void setDefault() {
        setMaximum(2050);
        setMinimum(1900);
    }

    public void setYear(int year) {
        // Years outside 1900..2050 are ignored by the Spinner.
        setSelection(year);
    }
}
