/*
 * Fixes CalAction_Action to the CALL entry type with the phone image and a localized label. The
 * constructors chain so that missing arguments mean no attached contact and no goal provider,
 * which gives a blank dialog.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to create a new call
 * 
 *
 */
public class Cal_NewCall_Action extends CalAction_Action implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Loaded once per class from this plugin, so Daisho_Calendar.getDefault must already be set
	 * when the class is first used.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/phone.png");

	public Cal_NewCall_Action() {
		this(false);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewCall_Action(boolean attachCurrentContact) {
		this(attachCurrentContact, null);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewCall_Action(boolean attachCurrentContact, ISelectionProvider goalProvider) {
		super(Messages.getString("Cal_NewCall_Action.0"), imageDescriptor, E_Action_Entry_Type.CALL, attachCurrentContact, goalProvider); //$NON-NLS-1$
	}
}
