/*
 * Toolbar and menu action that sends the editor's mail. It asks the editor to store the mail as
 * waiting and close, and only on success starts a send-and-receive pass. Database errors are shown
 * in an error dialog; other runtime errors are only printed.
 */
package com.miberex.daisho.email.composer;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.composer.actions.AbstractComposerAction;
import com.miberex.daisho.email.net.actions.SendAndReceiveAction;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;

public class SendEmailAction extends AbstractComposerAction {
	private final EmailEditor editor;
	private static final ImageDescriptor imageDescriptor = ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/sent.png");
	
	
	public SendEmailAction(final EmailEditor editor) {
		super();
		
		setText(Messages.getString("SendEmailAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("SendEmailAction.1")); //$NON-NLS-1$
		
		setImageDescriptor(imageDescriptor);
		
		this.editor = editor;
	}
	
	
	
	
	
	@Override
	public void run() {
		try {
			try {
				// False means validation failed and the editor is still open, so no transfer
				// starts.
				final boolean sent = editor.sendEmail();

				if (sent) {
					new SendAndReceiveAction().run(true, false, true);
				}
			} catch (final DaishoDB_Exception e) {
				MessageDialog.openError(editor.getShell(), Messages.getString("SendEmailAction.2"), e.getMessage());
				e.printStackTrace();
			}
		} catch (final RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	
	
	

	public void init(IViewPart view) {}
}
