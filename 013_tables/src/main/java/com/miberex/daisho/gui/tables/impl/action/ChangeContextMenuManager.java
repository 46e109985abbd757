/*
 * Builds a JFace submenu with one entry per active context, sorted by name, and lets the user move
 * the selected item into the chosen context. The contexts are queried once, at construction, so
 * contexts added, renamed or deactivated later do not appear until a new manager is built. Each
 * entry is a SetContextAction that reads the selection provider only when it runs. It then changes
 * the first selected element according to its type. A to-do action is updated in memory, while a
 * contacts history entry or a goal is also stored through its handler.
 */
package com.miberex.daisho.gui.tables.impl.action;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContactsHistory_Handler;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DH_Goal_Handler;
import com.miberex.daisho.core.business.obj.DO_ContactsHistory;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Goal;
import com.miberex.daisho.core.gui_related.ActionToGenericTodo;
import com.miberex.daisho.core.interfaces.Orderable;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ChangeContextMenuManager extends MenuManager  
{

    private static final Logger log = Logger.getLogger(ChangeContextMenuManager.class);
    private static final DO_ContextType contextType = DO_ContextType.getInstance();    
    private static final DH_ContextHandler handler = DH_ContextHandler.getInstance();
    /**
     * Name orderable, added with ASC in createActions so menu entries appear in alphabetical order
     * of context name.
     */
    private static final Orderable CONTEXT_NAME_ORD = DO_ContextType.getInstance().getOrderable(DO_ContextType.E_ContextOrderables.NAME.def);
    /**
     * The ACTIVE attribute type, used by the filter in createActions.
     */
    private static final DA_DaishoAttrType CONTEXT_ACTIVE_TYPE = contextType.getAttrType(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID());

    /**
     * Read in SetContextAction.run rather than here, so each click acts on whatever is selected at
     * that moment.
     */
    private final ISelectionProvider provider;
    
    public ChangeContextMenuManager(String text, ISelectionProvider provider) {
        super(text);

        this.provider = provider;
        // createActions must run first, because initializeMenu only copies the already filled
        // actions list into the menu.
        createActions();        
        initializeMenu();
    }
    
    /**
     * Although declared below the constructor, this initializer runs before the constructor body,
     * so createActions never sees a null list.
     */
    private final List<Action> actions = new LinkedList<>();
        
    private void createActions()
    {        
        try {
            ConcreteOrder order = new ConcreteOrder();
            order.add(CONTEXT_NAME_ORD, E_OrderModifier.ASC);
            
            // only contexts whose ACTIVE attribute is true
            FilterExpr filter = new BLeafFilter(CONTEXT_ACTIVE_TYPE, E_FilterOp.EQ, true);

            // Returns the active contexts already sorted by name, so menu order follows query
            // order.
            List<DO_DaishoObject> objects = handler.getAll(contextType, filter, order);
            for (DO_DaishoObject object : objects) {
                // The cast relies on the handler returning DO_Context instances for contextType.
                DO_Context context = (DO_Context) object;
                actions.add(new SetContextAction(context));
            }
        } catch (DaishoDB_Exception e) {
            // If the query fails, no actions are added and the menu is left empty; the error is
            // only logged.
            log.error(e.getMessage());
            e.printStackTrace();
        }                
    }
        
    private void initializeMenu() 
    {
        for (Action action : actions) {
            add(action);
        }
    }        
    
    /**
     * Menu entry bound to one context, labelled with the context's menu name and a swatch of its
     * colour.
     */
    class SetContextAction extends Action
    {
        private final DO_Context context;
        
        public SetContextAction(DO_Context context) {            
            this.context = context;
            setText(context.getNameForMenu());
            setImageDescriptor(getImageDescriptor(context));
        }

        @Override
        public void run() 
        {            
            // Only the first element of a multi-selection is changed; the others are ignored.
            ISelection sel = provider.getSelection();
            if (sel instanceof StructuredSelection) {
                StructuredSelection selection = (StructuredSelection) sel;
                if (!selection.isEmpty()) {
                    Object object = selection.getFirstElement();
                    // The three checks are independent ifs, so an object matching more than one
                    // type receives every matching update.
                    if (object instanceof ActionToGenericTodo) {
                        setActionContext((ActionToGenericTodo) object);
                    } 
                    if (object instanceof DO_ContactsHistory) {
                        setHistoryContext((DO_ContactsHistory) object);
                    }
                    if (object instanceof DO_Goal) {
                        setGoalContext((DO_Goal) object);
                    }
                }                
            }            
        }
          
        /**
         * An action without a context key is assigned this context, and an action already in
         * this context is left untouched.
         */
        private void setActionContext(ActionToGenericTodo action)
        {
            if (action.getContextKey() == null
                    || !action.getContextKey().equals(context.getPrimaryKey())) {
                action.setContext(context, null);
            }
        }
        
        private void setHistoryContext(DO_ContactsHistory history)
        {                
            try {
                // History records take the context's primary key, while goals take the context
                // object itself.
                history.setContext(context.getPrimaryKey());
                // The new context is set before storing, so if store throws, the in-memory object
                // keeps the change and the error is only logged.
                DH_ContactsHistory_Handler.getInstance().store(history, null);
            } catch (DaishoDB_Exception e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }                
        }
        
        private void setGoalContext(DO_Goal goal)
        {            
            try {
                goal.setContext(context);
                // As with history, a failed store leaves the goal changed in memory and only logs
                // the exception.
                DH_Goal_Handler.getInstance().store(goal, null);
            } catch (DaishoDB_Exception e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }                
        }        

        /**
         * Icon is made from the context's colour by ImageUtils, so contexts with the same colour
         * get identical icons.
         */
        private ImageDescriptor getImageDescriptor(DO_Context context) 
        {
            Color color = context.getColor();
            Image image = ImageUtils.getContextColorIcon(color);
            return ImageDescriptor.createFromImage(image);
        }      
    };

    
    
}
