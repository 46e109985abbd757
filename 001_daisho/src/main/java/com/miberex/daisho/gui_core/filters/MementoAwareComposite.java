/*
 * Keeps the filters registered by subclasses and saves and restores each one's state under a
 * memento child named after the string form of its type. saveState creates one child per filter in
 * registration order. restoreState looks up the same names again and skips any filter whose child
 * is missing or holds no attributes.
 */
package com.miberex.daisho.gui_core.filters;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.IMementoAware;

public abstract class MementoAwareComposite extends Composite implements IMementoAware
{
    public MementoAwareComposite(Composite parent, int style)
    {
        super(parent, style);
    }

    private final ArrayList<DaishoGuiFilter> filters = new ArrayList<DaishoGuiFilter>(5);

    protected void addFilter(DaishoGuiFilter filter)
    {
        // A null type is rejected here because both save and restore call getType().toString().
        if ((filter == null) || (filter.getType() == null))
        {
            throw new IllegalArgumentException("Bad filter or filter type provided");
        }
        
        filters.add(filter);
    }
    
    public void restoreState(IMemento memento)
    {
        if (memento == null)
        {
            return;
        }
        
        for (DaishoGuiFilter filter : filters)
        {
            IMemento child = memento.getChild(filter.getType().toString());
            
            // Only restore children that hold stored attributes
            if ((child != null) && (child.getAttributeKeys().length != 0))
            {
                filter.restoreState(child);
            }
        }
    }
    
    public void saveState(IMemento memento)
    {
        for (DaishoGuiFilter filter : filters)
        {
            IMemento child = memento.createChild(filter.getType().toString());
            filter.saveState(child);
        }
    }
}
