/*
 * Menu action that saves the editor's mail as a draft through EmailEditor.saveEmail. Database
 * errors are printed and shown in an error dialog; a failed header validation leaves the editor
 * unchanged with no further message from this action.
 */
package com.miberex.daisho.email.composer;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.composer.actions.AbstractComposerAction;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;

public class SaveEmailAction extends AbstractComposerAction {
	
	private final EmailEditor editor;
	
	/**
	 * Loaded once for the class and shared by every instance.
	 */
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/save.png");

	
	public SaveEmailAction(final EmailEditor editor) {
		setText(Messages.getString("SaveEmailAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("SaveEmailAction.1")); //$NON-NLS-1$
		
		setImageDescriptor(imageDescriptor);
		
		this.editor = editor;
	}
	

	
	
	/**
	 * A failed save is reported to the user. A validation failure returns false and is ignored here.
	 */
	public void run() {
		try {
			editor.saveEmail();
		} catch (final DaishoDB_Exception e) {
			e.printStackTrace();
			MessageDialog.openError(editor.getShell(), Messages.getString("EmailEditor.6"), e.getMessage()); //$NON-NLS-1$
		}
	}


	/**
	 * Nothing to set up; the editor is given in the constructor.
	 */
	public void init(IViewPart view) {}
}
