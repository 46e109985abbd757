/*
 * An SWT composite that pairs a small colour swatch with a read-only combo listing the active
 * contexts, and binds the selection to a foreign-key attribute. The constructor builds the layout,
 * registers the widget with the context handler and fills the combo through refresh. The handler's
 * post-store events call refresh again. attachAttribute must run before loadFromAttr, storeInAttr,
 * getContextColor or getContextKey, because each of these reads daishoAttr. The attribute's key is
 * turned into a combo index by loadFromAttr, user picks update selectedContext and the swatch, and
 * storeInAttr writes the chosen key back.
 */
package com.miberex.daisho.gui_core.widgets;

import com.miberex.daisho.core.attributes.DA_DaishoAttr;
import com.miberex.daisho.core.attributes.DA_ForeignKey;
import com.miberex.daisho.core.attributes.E_DA_AttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.Err_InvalidAttrType;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Go and pick all available contexts
 */
public class DW_ContextSelection extends Composite implements IDaishoWidget, IObjectTypeListener {
    
    /**
     * Shown on the swatch while the widget is disabled; it is built from the parent's display in
     * the constructor.
     */
    private final Color GREY;   // Color used for illustrating insensitive state

    private DA_ForeignKey               daishoAttr;     // Daisho attribute this widget represents
    private ConcreteOrder               order;          // Order by which active contexts are displayed
    private BLeafFilter                 filter;         // Filter determining whether a context is active
    /**
     * Entry n of this list is shown at combo index n+1, because index 0 holds the blank "no
     * context" entry.
     */
    private ArrayList<DO_DaishoObject>  contexts = null;// List of contexts

    private final DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();
    private final DO_ContextType    contextType = DO_ContextType.getInstance();

    private CLabel                      lblColor;
    private Combo                       ccomboContext;

    /**
     * Null means the blank entry is chosen; set by loadFromAttr and by setContextColor when the
     * user picks an item.
     */
    private DO_Context                  selectedContext = null;     // The context we selected

    public DW_ContextSelection(Composite parent, int style) {
        super(parent, style);
        // Registers for store events so the list follows context changes; the dispose listener
        // below unregisters, so the handler stops notifying a disposed widget.
        DH_ContextHandler.getInstance().addObjectTypeListener(this);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                DH_ContextHandler.getInstance().removeObjectTypeListener(DW_ContextSelection.this);
            }
        });
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        // Two columns: the swatch first, then the combo filling the remaining width.
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 2;
        setLayout(gridLayout);

        lblColor = new CLabel(this, SWT.SHADOW_NONE | SWT.RIGHT | SWT.BORDER);
        GridData gd_lblColor = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        // Fixes the swatch at 12 by 12 pixels whatever its content.
        gd_lblColor.heightHint = 12;
        gd_lblColor.widthHint = 12;
        lblColor.setLayoutData(gd_lblColor);

        ccomboContext = new Combo(this, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER);
        ccomboContext.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only updates selectedContext and the swatch; the attribute itself changes only
                // when storeInAttr is called.
                setContextColor();
            }
        });
        GridData gd_lblContext = new GridData(SWT.FILL, SWT.CENTER, true, true);
        ccomboContext.setLayoutData(gd_lblContext);
        
        GREY = new Color(parent.getDisplay(), 192, 192, 192);

        refresh();
    }
    
    
    /**
    * Get the contexts which we consider valid
    */
   private void refresh() {
       // refresh is also reached from handler callbacks, which may arrive after the combo has been
       // disposed.
       if (!ccomboContext.isDisposed()) {
           try {
               // Order
               this.order = new ConcreteOrder();
               // Sorting by name ascending sets the order of the combo items.
               order.add(DO_ContextType.getInstance().getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);

               // Filter
               this.filter = new BLeafFilter(
                       contextType
                               .createNewObj()
                               .getAttr(
                                       DO_ContextType.E_DaishoContextAttr.ACTIVE.def
                                               .getAttrID()).getAttrType(),
                       E_FilterOp.EQ, Boolean.valueOf(true));

               // If the query throws, contexts keeps its earlier list (null on the first call) and
               // the combo is refilled from that.
               contexts = (ArrayList<DO_DaishoObject>) contextHandler.getAll(contextType,
                       filter, order);
           } catch (DaishoDB_Exception e) {
               e.printStackTrace();
           }

           // Fill the combo with the context names, after an empty entry
           ccomboContext.removeAll();
           // This blank item at index 0 stands for "no context" and shifts every real context one
           // place down.
           ccomboContext.add("");
           if (contexts != null) {
               for (DO_DaishoObject obj : contexts) {
                   DO_Context context = (DO_Context) obj;
                   ccomboContext.add(context.getName());
               }
           }
       }
   }

    /**
     * Attach the attribute to the gui element
     */
    @Override
    public void attachAttribute(DA_DaishoAttr attr)
            throws Err_InvalidAttrType {

        // Only foreign-key attributes are accepted; any other type raises an error carrying the
        // type name and leaves daishoAttr unchanged.
        if (attr.getE_Type() != E_DA_AttrType.FOREIGN_KEY) {
            throw new Err_InvalidAttrType(attr.getE_Type().toString());
        }
        else {
            daishoAttr = (DA_ForeignKey)attr;
        }
    }

    /**
     * Initialise the GUI element from the data in the attribute
     */
    @Override
    public void loadFromAttr() {
        selectedContext = null;
        // A null or placeholder key means no context and selects the blank entry.
        PrimaryKey contextKey = daishoAttr.getKey();
        if (contextKey != null && !contextKey.equals(DO_DaishoObject.getPlaceholderKey())) {
            // Find the context from the key
            boolean found = false;
            // Starts at 1 to skip the blank entry: a key matching contexts.get(2) leaves i at 3,
            // which is that context's combo index.
            int i = 1;
            for (DO_DaishoObject obj : contexts) {
                DO_Context context = (DO_Context)obj;
                if (context.getPrimaryKey().equals(contextKey) == true) {
                    selectedContext = context;
                    found = true;
                    break;
                }
                i++;
            }

            if (found) {
                 ccomboContext.select(i);
            }
            else {
                ccomboContext.select(0);
                // The key belongs to no active context, so the attribute is cleared to null.
                daishoAttr.set(null);
            }
        }
        else {
            ccomboContext.select(0);
        }

        // The swatch colour is looked up from the attribute's key through the handler, not taken
        // from selectedContext.
        lblColor.setBackground(getContextColor());
    }

    public Color getContextColor() {
        // Set context color
        Color ret = SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
        // The default widget background is used when there is no real key; otherwise the context
        // is loaded with getOne and its colour used, and a database error keeps the default.
        PrimaryKey key = daishoAttr.getKey();
        if ((key != null) && (!key.equals(DO_DaishoObject.getPlaceholderKey()))) {
         // Get the context handler
         DH_ContextHandler handler = DH_ContextHandler.getInstance();

         try {
             // Now get the actual context object
             DO_Context context =  (DO_Context)handler.getOne(key);
             ret = SWTResourceManager.getColor(context.getColor().getRGB());
         } catch (DaishoDB_Exception e) {
             e.printStackTrace();
         }
        }

        return ret;
    }

    /**
     * Store the changes made in the GUI element
     */
    @Override
    public void storeInAttr() {
        // Get the key of the context
        if (selectedContext != null) {
            // storeInAttr writes selectedContext's key, or the placeholder key when the blank
            // entry is chosen.
            daishoAttr.set(selectedContext.getPrimaryKey());
        }
        else {
            daishoAttr.set(DO_DaishoObject.getPlaceholderKey());
        }
    }

    /**
     * Reads the attribute, so it can differ from getKey until storeInAttr has run.
     */
    public PrimaryKey getContextKey() {
       return daishoAttr.getKey(); 
    }

    public void setContext(DO_Context context) {
        // Does nothing before attachAttribute. It only sets the attribute; the combo, swatch and
        // selectedContext stay as they are until loadFromAttr runs.
        if (daishoAttr != null) {
            PrimaryKey key = daishoAttr.getKey();
            key = context.getPrimaryKey();
            daishoAttr.set(key);
        }
    }

    
    /**
     * Bulk and pre-store events need no action; only created, deleted and updated events after a
     * store reload the list.
     */
    public void postStore_bulkModified(Long id) {
    }

    public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
       refresh();
    }

    public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
        refresh();
    }

    public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
            refresh();
    }

    public void preStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
    }

    public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
        
    }

    public void preStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {
    }

    /**
     * Follows the current combo choice, falling back to the placeholder key when nothing is
     * chosen.
     */
    public PrimaryKey getKey() {
        if (selectedContext != null) {
            return selectedContext.getPrimaryKey();
        }
        else { 
            return DO_DaishoObject.getPlaceholderKey();
        }
    }

    /**
     * The caller's listener goes on the combo next to the internal one added in the constructor,
     * which sets selectedContext and the swatch.
     */
    public void addSelectionListener(SelectionAdapter selectionAdapter) {
        ccomboContext.addSelectionListener(selectionAdapter);
    }

    public DO_Context getContext() {
        return selectedContext;
    }

    private void setContextColor() {
        int index = ccomboContext.getSelectionIndex();

        // Index -1 (no selection) and 0 (blank entry) both clear the choice; index 2 maps to
        // contexts.get(1).
        if (index > 0) {
         selectedContext = (DO_Context)contexts.get(index-1);
         Color bg = selectedContext.getColor();
         lblColor.setBackground(SWTResourceManager.getColor(bg.getRGB()));
        }
        else {
         selectedContext = null;
         lblColor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled shows the grey swatch; enabling recomputes the colour and selectedContext from
        // the combo's current selection.
        if (enabled == false) {
            lblColor.setBackground(GREY);
        }
        else {
            setContextColor();
        }
           // Child widgets are disabled explicitly as well, so they also look disabled.
           lblColor.setEnabled(enabled);
           ccomboContext.setEnabled(enabled);
    }
}
