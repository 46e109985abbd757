package com.miberex.daisho.gui_core.views;

import com.miberex.daisho.gui_core.help.HelpContext;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The HelpfulViewPart is the base class for extended  Daisho ViewParts.  It provides ViewPart enhancements such as
 * being able to create a View with it's own help context.
 */
public abstract class HelpfulViewPart extends ViewPart implements IContextProvider {

    private IContext context = null;

    /**
     * The help context identifer of the ViewPart.  If you do not want help context around this ViewPart, return null.
     * @return The help context ID of the view.
     */
    protected abstract HelpContext getHelpContext();

    @Override
    public IContext getContext(Object target) {
        return context;
    }

    @Override
    public int getContextChangeMask() {
        // 0 reports that the context never changes, so the one built in init is reused.
        return 0;
    }

    @Override
    public String getSearchExpression(Object target) {
        return null;
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        HelpContext helpContext = getHelpContext();
        // Resolved once at init; later changes to getHelpContext() are not seen.
        context = getContext(helpContext);
    }

    /**
     * Create the IContext from the HelpContextId.
     * @param helpContext The HelpContext to get the context from, if HelpContext null, method returns null.
     * @return Context associated with HelpContextId or null if HelpContextId has no corresponding Context.
     */
    private IContext getContext(HelpContext helpContext) {

        if (helpContext != null) {
            String contextId = helpContext.getContextId();
            return HelpSystem.getContext(contextId);
        } else {
            return null;
        }
    }

    @Override
    public void setFocus() {
    }

}
