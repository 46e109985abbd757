/*
 * Hosts a CompWeekMonth, the week grid plus the month overview, filling the whole view. The
 * memento from init is handed to CompWeekMonth when the controls are built, and saveState writes
 * the component's state back. Building the controls also points the workbench's paste, copy and
 * cut commands at calendar handlers and fills the toolbar with new-entry actions and a delete
 * action. Activation marks the week grid active before the parent's handling. getCalendarSnapshot
 * copies the pixels currently drawn into a new image.
 */
package com.miberex.daisho.cal.gui;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.cal.actions.Cal_CopyHandler;
import com.miberex.daisho.cal.actions.Cal_CutHandler;
import com.miberex.daisho.cal.actions.Cal_NewCall_Action;
import com.miberex.daisho.cal.actions.Cal_NewDayEvent_Action;
import com.miberex.daisho.cal.actions.Cal_NewMeet_Action;
import com.miberex.daisho.cal.actions.Cal_NewTask_Action;
import com.miberex.daisho.cal.actions.Cal_PasteHandler;
import com.miberex.daisho.cal.table.ActionDelete;
import com.miberex.daisho.gui_core.E_View;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;
import com.swtdesigner.ResourceManager;

import org.eclipse.core.expressions.Expression;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The main calendar view: the week (day columns) and the multi-month overview side by side.
 */
public class CalendarView extends DaishoAbstractViewPart {

	public static final String ID = E_View.CAL_WEEK_VIEW.getViewId();

	private CompWeekMonth compWeekMonth;
	private IMemento memento;
	private Action act_Delete;

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Kept because init runs before createLockablePartControl, where the memento is passed on
		// to restore the saved week and month state.
		this.memento = memento;
	}

	@Override
	public void createLockablePartControl(Composite parent) {
		// Zero margins and one child make CompWeekMonth take the whole view.
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		parent.setLayout(fl);

		// registers itself with the GuiElementBroker
		compWeekMonth = new CompWeekMonth(parent, SWT.NONE, memento);

		// Activated through this part site's handler service, so the standard edit commands reach
		// the calendar handlers while this view is the active part.
		IHandlerService service = getSite().getService(IHandlerService.class);
		service.activateHandler("org.eclipse.ui.edit.paste", new Cal_PasteHandler(), Expression.TRUE); //$NON-NLS-1$
		service.activateHandler("org.eclipse.ui.edit.copy", new Cal_CopyHandler(), Expression.TRUE); //$NON-NLS-1$
		service.activateHandler("org.eclipse.ui.edit.cut", new Cal_CutHandler(), Expression.TRUE); //$NON-NLS-1$

		// The same message serves as label and tooltip.
		act_Delete = new Action(Messages.getString("CalendarView.0")) { //$NON-NLS-1$
			@Override
			public void run() {
				// Deletes whatever entry the GuiElementBroker holds as selected, not a viewer
				// selection; the shell parents any confirmation dialog.
				ActionDelete.deleteActionFromGuiElementBroker(getSite().getShell());
			}
		};
		act_Delete.setToolTipText(Messages.getString("CalendarView.0")); //$NON-NLS-1$
		act_Delete.setImageDescriptor(ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/cross.png")); //$NON-NLS-1$

		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(new Cal_NewMeet_Action());
		toolBar.add(new Cal_NewCall_Action());
		toolBar.add(new Cal_NewTask_Action());
		toolBar.add(new Cal_NewDayEvent_Action());
		toolBar.add(act_Delete);
	}

	@Override
	public void saveState(IMemento memento) {
		// The workbench may call saveState before the controls exist or after they are disposed;
		// then nothing is written.
		if (compWeekMonth != null && !compWeekMonth.isDisposed()) {
			compWeekMonth.saveState(memento);
		}
	}

	@Override
	protected void handlePartActivated() {
		if (compWeekMonth != null) {
			// The week grid is flagged active before the parent's activation handling runs.
			compWeekMonth.getCompWeek().setActived(true);
		}
		super.handlePartActivated();
	}

	public Action getAct_Delete() {
		return act_Delete;
	}

	public CompWeekMonth getCompWeekMonth() {
		return compWeekMonth;
	}

	/**
	 * An image of the calendar as shown; the caller disposes it. Null when no calendar is shown.
	 */
	public Image getCalendarSnapshot() {
		// Null when the controls were never built or are already disposed.
		if (compWeekMonth == null || compWeekMonth.isDisposed()) {
			return null;
		}
		Point size = compWeekMonth.getSize();
		// SWT rejects an image with zero or negative width or height, so a collapsed view returns
		// null instead of failing.
		if (size.x <= 0 || size.y <= 0) {
			return null;
		}
		Image image = new Image(compWeekMonth.getDisplay(), size.x, size.y);
		// The GC is disposed right after the copy, but the image is handed to the caller, who must
		// dispose it.
		GC gc = new GC(compWeekMonth);
		try {
			gc.copyArea(image, 0, 0);
		} finally {
			gc.dispose();
		}
		return image;
	}

	@Override
	public void setFocus() {
		if (compWeekMonth != null && !compWeekMonth.isDisposed()) {
			compWeekMonth.setFocus();
		}
	}

	@Override
	protected HelpContext getHelpContext() {
		return HelpContext.CALENDAR_WEEK;
	}
}
