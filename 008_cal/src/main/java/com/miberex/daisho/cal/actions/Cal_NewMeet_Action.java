/*
 * Fixes CalAction_Action to the MEETING entry type with the meeting image and a localized label.
 * The constructors chain so that missing arguments mean no attached contact and no goal provider,
 * which gives a blank dialog.
 */
package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Action to create a new meeting
 * 
 *
 */
public class Cal_NewMeet_Action extends CalAction_Action {

	/**
	 * Loaded once per class, so the plugin's shared instance must exist when the class is first
	 * used.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/meeting.png");
	
	public Cal_NewMeet_Action() {
		this(false);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewMeet_Action(boolean attachCurrentContact) {
		this(attachCurrentContact, null);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewMeet_Action(boolean attachCurrentContact, ISelectionProvider goalProvider) {
		super(Messages.getString("Cal_NewMeet_Action.0"), imageDescriptor, E_Action_Entry_Type.MEETING, attachCurrentContact, goalProvider); //$NON-NLS-1$
	}
}
