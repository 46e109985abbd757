/*
 * Ties a UI context to part activation in a workbench site. The constructor looks up the context
 * and part services from the site and registers this listener. Each part activation activates the
 * context's id and keeps the returned handle. Each deactivation passes that handle back to the
 * context service. All other part events are ignored, and the kept handle is the state shared
 * between the two paths.
 */
package com.miberex.daisho.gui_core.views;

import com.miberex.daisho.gui_core.trial.UIContext;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class UIContextPartListener implements IPartListener2 {

	private static final Logger log = Logger.getLogger(UIContextPartListener.class);
	private IContextService contextService;
	/**
	 * Handle returned by the latest activateContext call; each activation replaces it, and
	 * deactivateContext passes it back to the service.
	 */
	private IContextActivation contextActivation=null;
	private final UIContext context;
	
	public UIContextPartListener(UIContext context, IWorkbenchPartSite site) {
		this.context=context;
		contextService=site.getService(IContextService.class);
		IPartService partService = site.getService(IPartService.class);
		partService.addPartListener(this);
	}
	
	private void activateContext(){
		contextActivation=contextService.activateContext(context.getId());
		log.debug("Context: "+context.getId()+" is activated");
	}
	
	private void deactivateContext(){
		contextService.deactivateContext(contextActivation);
		log.debug("Context: "+context.getId()+" is deactivated");
	}


	/**
	 * partRef is not checked, so any part activation reported by this part service activates the
	 * context.
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		activateContext();
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// nothing
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// nothing
	}

	/**
	 * Deactivates using whatever handle the last activation stored, so activation and deactivation
	 * are expected to alternate.
	 */
	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		deactivateContext();
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// nothing
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		// nothing		
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// nothing		
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// nothing		
	}

}
