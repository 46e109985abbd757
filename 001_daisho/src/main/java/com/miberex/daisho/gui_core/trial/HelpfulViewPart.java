package com.miberex.daisho.gui_core.trial;

import com.miberex.daisho.gui_core.help.HelpContext;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Base view that exposes a help context resolved once in init; subclasses supply it through
 * getHelpContext.
 */
public abstract class HelpfulViewPart extends ViewPart implements
		IContextProvider {

	// Any class extending this abstract class must have an
	// associated HELP CONTEXT

	private IContext context = null;

	protected abstract HelpContext getHelpContext();

	/**
	 * @see org.eclipse.help.IContextProvider#getContext(java.lang.Object)
	 */
	@Override
	public IContext getContext(Object target) {
		// Returns the context cached in init, whatever the target; null before init or when the
		// subclass gives no help context.
		return context;
	}

	/**
	 * @see org.eclipse.help.IContextProvider#getContextChangeMask()
	 */
	@Override
	public int getContextChangeMask() {
		// NONE tells the help system the context does not change with selection, so the cached
		// value stays valid.
		return NONE;
	}

	/**
	 * @see org.eclipse.help.IContextProvider#getSearchExpression(java.lang.Object)
	 */
	@Override
	public String getSearchExpression(Object target) {
		return null;
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#init(IViewSite)
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		HelpContext helpContext = this.getHelpContext();
		// Resolved after super.init so the site is set before the subclass is asked for its help
		// context.
		context = this.getContext(helpContext);
	}

	/**
	 * Helper method that gets IContext instance representing the specified help
	 * context.
	 */
	private IContext getContext(HelpContext helpContext) {
		// A null help context yields no IContext rather than a failed lookup.
		if (helpContext != null) {
			String contextId = helpContext.getContextId();
			return HelpSystem.getContext(contextId);
		}
		return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

}
