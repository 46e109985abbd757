/*
 * Splits the planning area horizontally using a FormLayout. A CompBudget fills the left side, a
 * vertical sash sits in the middle, and a CompMultiMonth fills the space from the sash to the
 * right edge. The sash is placed from the right edge by the month view's width, and the budget
 * gets the width that remains. A mouse release on the sash asks the month view for a new width,
 * moves the sash, and resizes and refreshes the budget. Focus changes recolour the sash and are
 * passed on to the budget.
 */
package com.miberex.daisho.cal.planning;

import com.miberex.daisho.cal.gui.CompMultiMonth;
import com.miberex.daisho.core.prefs.cal.CalendarPreferenceStore;

import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;

public class CompPlanningMonth extends Composite {
	/**
	 * The month view's current width in pixels, as last returned by changeWidth.
	 */
	private int iWidth;

	private CompMultiMonth compMultiMonth;

	private CompBudget compBudget;
	private CalendarPreferenceStore prefs = CalendarPreferenceStore.getInstance();
	private final Sash sash;

	public CompPlanningMonth(Composite parent, int style) {
		super(parent, style);

		setLayout(new FormLayout());

		sash =new Sash(this, SWT.VERTICAL);
		FormData fdSash = new FormData();
		fdSash.top = new FormAttachment(0, 0);
		fdSash.bottom = new FormAttachment(100, 0);
		fdSash.left = new FormAttachment(50, 0);
		sash.setLayoutData(fdSash);
		sash.setBackground(prefs.getInactiveSashColor());

		sash.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// changeWidth gets the old width minus the release x and returns the width
				// actually used. For example, with iWidth 300 and e.x 20, it is asked for 280.
				int iNewWidth = compMultiMonth.changeWidth(iWidth-e.x);
				// fdSash is the same FormData already set on the sash, so replacing its left
				// attachment takes effect on the next parent layout.
				fdSash.left = new FormAttachment(100,-iNewWidth);
				compBudget.setNewWidth(getSize().x - iNewWidth);
				compBudget.refresh(true);
				iWidth = iNewWidth;
				sash.getParent().layout();
			}
		});
		GregorianCalendar startDate = new GregorianCalendar();
		compBudget = new CompBudget(this, (short) 7, startDate, 0);
		FormData fdcompPlan = new FormData();
		fdcompPlan.top = new FormAttachment(0, 0);
		fdcompPlan.bottom = new FormAttachment(100, 0);
		fdcompPlan.left = new FormAttachment(0, 0);
		compBudget.setLayoutData(fdcompPlan);

		compMultiMonth = new CompMultiMonth(this, SWT.NONE, compBudget);
		// The budget's right edge sits 4 pixels left of the month view.
		fdcompPlan.right = new FormAttachment(compMultiMonth, -4, SWT.LEFT);
		FormData fdCompMultiMonth = new FormData();
		fdCompMultiMonth.top = new FormAttachment(0, 0);
		fdCompMultiMonth.bottom = new FormAttachment(100, 0);
		fdCompMultiMonth.left = new FormAttachment(sash, 0);
		fdCompMultiMonth.right = new FormAttachment(100, 0);
		compMultiMonth.setLayoutData(fdCompMultiMonth);

		// changeWidth(0) returns the month view's starting width, which then replaces the 50
		// percent position the sash was given above.
		iWidth = compMultiMonth.changeWidth(0);
		fdSash.left = new FormAttachment(100,-iWidth);

		//Size the budget area to the space left by the month view
		compBudget.setNewWidth(getSize().x - iWidth);
		compBudget.refresh(true);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public CompBudget getCompBudget() {
		return compBudget;
	}

	public CompMultiMonth getcompMultiMonth() {
		return compMultiMonth;
	}

	/**
	 * The sash colour shows focus, using active and inactive colours from the calendar
	 * preferences.
	 */
	public void focusGained() {
		sash.setBackground(prefs.getActiveSashColor());
		compBudget.focusGained();
	}

	public void focusLost() {
		sash.setBackground(prefs.getInactiveSashColor());
		compBudget.focusLost();
	}
}
