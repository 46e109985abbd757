/*
 * Hosts a ContextListViewer filling the view, makes its table viewer the view site's selection
 * provider and registers it with SelectionService under Id.CONTEXT. editContext and newContext
 * forward to the viewer for the action delegates.
 */
package com.miberex.daisho.gui_core.context;

import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ContextView extends ViewPart {
	private ContextListViewer contexts;


	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		contexts = new ContextListViewer(parent, SWT.NONE);
		ISelectionProvider provider = contexts.getSelectionProvider();
		getSite().setSelectionProvider(provider);
		
		SelectionService.getInstance().addSelectionProvider(Id.CONTEXT, provider);
	}

	public void setFocus() {
		
	}
	
	public void editContext () {
		contexts.editContext();
	}
	
	public void newContext () {
		contexts.createContext();
	}

}
