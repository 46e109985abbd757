/*
 * Builds the context menu for one timeslot as a JFace MenuManager, holding a context submenu, a
 * separator and a delete action. Delete asks for confirmation and then calls
 * DH_TimeslotHandler.delete. Choosing a context goes through a ContextItemListener, which sets the
 * timeslot's context, stores it and publishes the context to the SelectionService. finalize
 * disposes the MenuManager, and TSInteractionItem calls it explicitly when disposed.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.business.obj.DH_TimeslotHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_Timeslot;
import com.miberex.daisho.core.interfaces.ITimeslot;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.tools.DB.DaishoDB_Exception;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TSMenu implements IContextSubMenu{
	private final ContextSubMenu menuHandler = new ContextSubMenu();
	private org.eclipse.jface.action.MenuManager tsMenu;

	private DH_TimeslotHandler tsHandler = DH_TimeslotHandler.getInstance();
	private ITimeslot timeSlot;

	/**
	 * This menu registers itself with the submenu handler before the menu contents are built.
	 */
	public TSMenu(Control parent, ITimeslot tSlot){
		menuHandler.addContextSubMenuListener(this);
		
		tsMenu = new MenuManager();
		this.timeSlot = tSlot;
		// Final copies are needed so the anonymous delete action can capture the timeslot and the
		// shell.
		final ITimeslot ts = tSlot;
		final Shell shell = parent.getShell();
		Action deleteAction = new Action() {
			@Override
			public void run() {
				boolean confirm = MessageDialog.openQuestion(shell, "", Messages.getString("TSMenu.0")); //$NON-NLS-1$
				if (confirm){
					try {
						// The delete assumes the timeslot is a DO_Timeslot, so the cast fails for
						// other ITimeslot types. Storage errors are only printed.
						tsHandler.delete((DO_Timeslot) ts, null);
					} catch (DaishoDB_Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		deleteAction.setText(Messages.getString("TSMenu.1")); //$NON-NLS-1$
		
		// This TSMenu is passed as the IContextSubMenu, whose getNewSelectionAdapter yields the
		// listeners for context entries.
		tsMenu.add(menuHandler.getNewContextMenu(tsMenu, this));
		tsMenu.add(new Separator());
		tsMenu.add(deleteAction);
	}

	@Override
	protected void finalize() throws Throwable {
		if (tsMenu != null){
			tsMenu.dispose();
		}
		timeSlot = null;
		super.finalize();
	}
	
	@Override
	public MenuManager getContextMenu(){
		return tsMenu;
	}

	@Override
	public SelectionAdapter getNewSelectionAdapter(int index, DO_Context context) {
		return new ContextItemListener(timeSlot, context);
	}
	
	public class ContextItemListener extends SelectionAdapter{

		private ITimeslot ts;
		private DO_Context context;
		private DH_TimeslotHandler tsHandler = DH_TimeslotHandler.getInstance();

		public ContextItemListener(ITimeslot ts, DO_Context context) {
			this.ts = ts;
			this.context = context;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			
			// Choosing the context the timeslot already has does nothing, and nothing is stored.
			if (ts.getContext().equals(context) == false){

				final DO_Context oldContext = ts.getContext();

				// For GUI
				ts.setContext(context);

				// for DH
				try {
					// The context is set on the object before storing; a failed store restores
					// the previous context and informs the user.
					tsHandler.store(ts, null);

					// For selection context
					SelectionService.getInstance().setSelection(Id.CONTEXT, new StructuredSelection(context));
				} catch (DaishoDB_Exception e1) {
					e1.printStackTrace();
					ts.setContext(oldContext);
					// String.valueOf shows a null exception message as the text "null" instead of
					// failing.
					MessageDialog.openError(e.display.getActiveShell(), "", String.valueOf(e1.getMessage())); //$NON-NLS-1$
				}
	
			}
		}
	}







}
