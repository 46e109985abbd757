/*
 * Composer action that adds an attachment to the editor's attachment list. It hands the work to a
 * NewAttachmentAction that it builds on the first run and reuses afterward.
 */
package com.miberex.daisho.email.composer.actions;

import com.miberex.daisho.email.Activator;
import com.miberex.daisho.email.attach.NewAttachmentAction;
import com.miberex.daisho.email.composer.EmailEditor;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;

public class AttachAction extends AbstractComposerAction {
	
	private final EmailEditor editor;
	private Action newAttachmentAction = null;
	
	public AttachAction( EmailEditor _editor ){
		super();
		setText(Messages.getString("AttachAction.0")); //$NON-NLS-1$
		setToolTipText(Messages.getString("AttachAction.1")); //$NON-NLS-1$
		setImageDescriptor(ResourceManager.getPluginImageDescriptor(Activator.getDefault(), "images/attachment.png")); //$NON-NLS-1$
		
		editor = _editor;
		
	}
	
	/**
	 * The view-delegate init does nothing, because the editor comes in through the constructor.
	 */
	@Override
	public void init(IViewPart view) {
		
				
	}
	
	@Override
	public void run(){
		
		// The inner action is created lazily, so the attachment list is read from the editor on
		// the first run. Every later run reuses that same action and list.
		if( newAttachmentAction == null ){
			newAttachmentAction = new NewAttachmentAction( editor.getAttachmentList() );
		}
		
		newAttachmentAction.run();
	}
	
	

}
