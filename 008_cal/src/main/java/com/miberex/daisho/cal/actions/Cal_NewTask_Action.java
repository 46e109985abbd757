package com.miberex.daisho.cal.actions;

import com.miberex.daisho.cal.Daisho_Calendar;
import com.miberex.daisho.core.interfaces.E_Action_Entry_Type;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Action to create a new task
 * 
 *
 */
public class Cal_NewTask_Action extends CalAction_Action {

	/**
	 * Loaded once per class, so the plugin's shared instance must exist when the class is first
	 * used.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Daisho_Calendar.getDefault(), "images/task.png");
	
	public Cal_NewTask_Action() {
		this(false);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewTask_Action(boolean attachCurrentContact) {
		this(attachCurrentContact, null);
	}
	
	/**
	 * 
	 * @param attachCurrentContact
	 */
	public Cal_NewTask_Action(boolean attachCurrentContact, ISelectionProvider goalProvider) {
		super(Messages.getString("Cal_NewTask_Action.0"), imageDescriptor, E_Action_Entry_Type.TODO, attachCurrentContact, goalProvider); //$NON-NLS-1$
	}
}
