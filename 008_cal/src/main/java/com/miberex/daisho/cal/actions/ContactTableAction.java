/*
 * View action delegate that runs a new-entry calendar action chosen by the entry type fixed at
 * construction; the subclasses in this package only pass that type to the constructor.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ContactTableAction implements IViewActionDelegate {
	private static final Logger log = Logger.getLogger(ContactTableAction.class);
	/**
	 * Selects which action run starts; a type matching none of the four branches makes run do
	 * nothing.
	 */
	protected E_Action_Entry_Type type;

	public ContactTableAction(E_Action_Entry_Type type) {
		super();
		this.type = type;
	}

	@Override
	public void run(IAction action) {
		try {
			if (type == E_Action_Entry_Type.MEETING) {
				new Cal_NewMeet_Action(true).run();
			} else if (type == E_Action_Entry_Type.CALL) {
				new Cal_NewCall_Action(true).run();
			} else if (type == E_Action_Entry_Type.TODO) {
				new Cal_NewTask_Action(true).run();
			} else if (type == E_Action_Entry_Type.DAY_EVENT) {
				// Like the other branches, this one constructs the action and calls
				// run.
				new Cal_NewDayEvent_Action(true).run();
			}
		} catch (Exception e) {
			// Any failure from the started action is logged here and not passed on to the
			// workbench.
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// We don't need selection changed
	}

	@Override
	public void init(IViewPart view) {
		// We don't need init part
	}
}
