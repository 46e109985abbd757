/*
 * Options submenu offering one radio action per mail sensitivity. Each action pulls the current
 * mail from the editor, which first stores the widget state, and sets its sensitivity. The four
 * actions are added next to each other, so the menu treats them as one radio group.
 */
package com.miberex.daisho.email.composer;

import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.interfaces.E_Mail_Sensitivity;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;

public class SensitivityMenuManager extends MenuManager {
	private final EmailEditor editor;

	
	
	public SensitivityMenuManager(final EmailEditor editor) {
		super(Messages.getString("SensitivityMenuManager.0")); //$NON-NLS-1$
		this.editor = editor;
		
		final Action noSensitivityAction = new SensitivityAction(E_Mail_Sensitivity.NONE);
		final Action privateSensitivityAction = new SensitivityAction(E_Mail_Sensitivity.PRIVATE);
		final Action personalSensitivityAction = new SensitivityAction(E_Mail_Sensitivity.PERSONAL);
		final Action confidentialSensitivityAction = new SensitivityAction(E_Mail_Sensitivity.CONFIDENTIAL);
		
		add(noSensitivityAction);
		add(privateSensitivityAction);
		add(personalSensitivityAction);
		add(confidentialSensitivityAction);
	}
	
	
	/**
	 * Inner class so it can reach the editor; the label is the enum's toString.
	 */
	private class SensitivityAction extends Action {
		final private E_Mail_Sensitivity sensitivity;
		
		public SensitivityAction(final E_Mail_Sensitivity sensitivity) {
			super(sensitivity.toString(), IAction.AS_RADIO_BUTTON);
			this.sensitivity = sensitivity;
		}
		
		
		@Override
		public void run() {
			final DO_Mail email = editor.getEmail();
			email.setSensitivity(sensitivity);
		}
	}
}
