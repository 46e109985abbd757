/*
 * Shows a CompWeek calendar component as a dashboard view and keeps it in step with the part
 * lifecycle. createPartControl builds the component and activates copy, cut and paste handlers for
 * the part. The lifecycle overrides flag the component active on open or activation and inactive
 * when hidden, register it with GuiElementBroker on open and unregister it on close, each before
 * delegating to the superclass.
 */
package com.miberex.daisho.dashboard.cal;

import com.miberex.daisho.cal.actions.Cal_CopyHandler;
import com.miberex.daisho.cal.actions.Cal_CutHandler;
import com.miberex.daisho.cal.actions.Cal_PasteHandler;
import com.miberex.daisho.cal.gui.CompWeek;
import com.miberex.daisho.cal.gui.GuiElementBroker;
import com.miberex.daisho.gui_core.DH_DateChangeHandler;
import com.miberex.daisho.gui_core.help.HelpContext;
import com.miberex.daisho.gui_core.views.DaishoAbstractViewPart;

import java.util.GregorianCalendar;

import org.eclipse.core.expressions.Expression;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.handlers.IHandlerService;

public class QuickCalendarView extends DaishoAbstractViewPart
{

	private CompWeek	compWeek;

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		parent.setLayout(fl);

		// compWeek is created here and used by every lifecycle handler below, so they assume this
		// method has run; right after setup it is removed from DH_DateChangeHandler's listeners,
		// so application-wide date changes are not delivered to it.
		compWeek = new CompWeek(parent, (short) 5, new GregorianCalendar(), 0);
		compWeek.setDays((short) 1);

		// unregister
		DH_DateChangeHandler.getInstance().removeDateChangeListener(compWeek);

		// add behaviour
		Cal_PasteHandler myPasteHandler = new Cal_PasteHandler();
		// Handlers activated through the part site's service with an always-true expression apply
		// while this part is active, binding the standard edit commands to the calendar handlers.
		IHandlerService service = getSite().getService(IHandlerService.class);
		service.activateHandler("org.eclipse.ui.edit.paste", myPasteHandler, Expression.TRUE);

		Cal_CopyHandler myCopyHandler = new Cal_CopyHandler();
		service.activateHandler("org.eclipse.ui.edit.copy", myCopyHandler, Expression.TRUE);

		Cal_CutHandler myCutHandler = new Cal_CutHandler();
		service.activateHandler("org.eclipse.ui.edit.cut", myCutHandler, Expression.TRUE);
	}

	@Override
	protected void handlePartClosed(IWorkbenchPartReference partRef)
	{
		GuiElementBroker.getInstance().unregister(compWeek);
		super.handlePartClosed(partRef);
	}

	@Override
	protected void handlePartActivated()
	{
		compWeek.setActived(true);
		super.handlePartActivated();
	}

	@Override
	protected void handlePartHidden(IWorkbenchPartReference partRef)
	{
		compWeek.setActived(false);
		super.handlePartHidden(partRef);
	}

	@Override
	protected void handlePartOpened(IWorkbenchPartReference partRef)
	{
		compWeek.setActived(true);
		GuiElementBroker.getInstance().register(compWeek);
		super.handlePartOpened(partRef);
	}

	@Override
	protected HelpContext getHelpContext()
	{
		return HelpContext.DASHBOARD_CALENDAR;
	}
}
