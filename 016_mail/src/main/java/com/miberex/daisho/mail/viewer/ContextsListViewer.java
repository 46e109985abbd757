package com.miberex.daisho.mail.viewer;

import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_DaishoObjectHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_ContextType.E_DaishoContextAttr;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

/**
 * Class allowing the users to choose the contexts (daisho Contexts)
 * Wraps a CheckboxTableViewer in a Composite
 * 
 * TODO: Generify for other daisho object
 * ListViewer would be good (but with check possibility, virtual and stuff)
 */
public class ContextsListViewer extends Composite
{
	private Table table;

	final CheckboxTableViewer tableViewer;

	/**
	 * Refilled on every getElements call, so it mirrors the last rows loaded into the table.
	 */
	private ArrayList<DO_Context> contexts= new ArrayList<DO_Context>();
	
	/** The images of the context to put on the table */
	private final Map<Object, Image> images = new HashMap<Object, Image>();
	
    /**
     * A Label Provider to put good informations on columns
     */
    class TableLabelProvider extends LabelProvider
	{
        public String getText(Object element)
		{
			// The label is the context's name
			return ((DO_Context)element).getAttr(E_DaishoContextAttr.NAME.def.getAttrID()).get();
        }
        public Image getImage(Object element)
		{ // Draw Image only once !!!
        	// Images are cached per element so each context colour is drawn only once; the cache
        	// relies on element equals and hashCode.
        	Image image = images.get(element);
            if (image == null)
			{
				// Create Image
                image = new Image(Display.getDefault(), 20, 20);
                GC gc = new GC(image);
                gc.setBackground(((DO_Context)element).getColor());
                gc.fillRectangle(5, 5, 10, 10);
                gc.dispose();
                images.put(element, image);
            }
            return image;
        }
        
        /**
         * The viewer calls this when it is disposed; it releases every cached image because SWT
         * images hold native resources.
         */
        public void dispose()
		{
            Iterator<Image> i = images.values().iterator();
            while (i.hasNext())
			{
				i.next().dispose();
			}
            super.dispose();
        }
    }	
    
    
    /**
     * ContentProvider class, providing the contexts in the table from the DB
     */
    class ContentProvider implements IStructuredContentProvider
	{
    	
    	/** The object handler used to get objects from the DB */
        private DH_DaishoObjectHandler objectHandler;
        
        /** The objects retrieved from the DB */
        private List<DO_DaishoObject> data;
        	
        /**
         * Get the elements (contexts in this case) fill them in the array
         * according to the object input
         */
        public Object[] getElements(Object obj)
		{
			// The input object is a DO_Context
			// FIXME: Daisho generification !!
			assert(obj instanceof DO_Context);
			
			// Order by name, ascending
			ConcreteOrder concrete = new ConcreteOrder();
			// Contexts are sorted by name in ascending order, so the table rows come out
			// alphabetically.
			concrete.add(DO_ContextType.getInstance().
					getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);
			
			// OK, get Objects
			DO_Context daishoObj = (DO_Context)obj;
			objectHandler = daishoObj.getObjectType().getHandler();
			try
			{
				// The input object only supplies the object type; every context of that type is
				// loaded.
				data = objectHandler.getAll(daishoObj.getObjectType(), null, concrete);
			}
			catch (DaishoDB_Exception e)
			{
				// If loading fails, data keeps its previous value; on a first call it becomes
				// an empty list.
				e.printStackTrace();
				if (data == null)
				{
					data = new ArrayList<DO_DaishoObject>();
				}
			}

			Object[] ret = new Object[data.size()];

			// The list is cleared before refilling so entries from an earlier load are not kept
			// twice.
			contexts.clear();	// Clear contexts array
			
			for (int i=0; i<data.size(); i++)
	        {
				contexts.add((DO_Context) data.get(i));
	            ret[i] = data.get(i);
	        }
	        return ret;
        }
		
		public void dispose()
		{
			// nothing to do
        } 
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// nothing to do
        }
    }
	
	/**
	 * Constructs a ContextViewer
	 * @param parent 
	 * @param style 
	 */
	public ContextsListViewer(Composite parent, int style)
	{
		super(parent, style);
		this.setLayout(new FormLayout());
		
		tableViewer = CheckboxTableViewer.newCheckList(this, SWT.MULTI |
														SWT.BORDER |
														SWT.FULL_SELECTION );

		ContentProvider cp = new ContentProvider();
        tableViewer.setContentProvider(cp);
				
		tableViewer.setLabelProvider(new TableLabelProvider());

		// Create an empty context, and put it in tableViewer's model
		DO_Context cont = (DO_Context)
				DO_ContextType.getInstance().createNewObj();
		// A blank new context is used as input only so getElements can reach its type and handler.
		tableViewer.setInput(cont);

        table = tableViewer.getTable();
        FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, 0);
		fd_table.right = new FormAttachment(100, 0);
		fd_table.top = new FormAttachment(0, 0);
		fd_table.left = new FormAttachment(0, 0);
		table.setLayoutData(fd_table);
	}
	
	// TODO: Call dispose for images etc
	public void dispose()
	{
		super.dispose();
	}	
		
	/**
	 * Overridden so SWT allows this class to subclass Composite.
	 */
	protected void checkSubclass()
	{
		// Do not calculate subclass of Composite
	}
	
	/**
	 * Gets an array containing the daisho objects of the elements that
	 * were selected in the list.
	 * @return The array of objects
	 */
	public Object[] getSelectedDaishoObjects()
	{
		// Checkbox state, not row highlight, decides which elements count as selected.
		return tableViewer.getCheckedElements();
	}
	
	
	/**
	 * Gets the number of checked elements
	 * @return The number of checked elements (size of the array returned by
	 * getSelectedDaishoObjects
	 */
	public int getSelectionCount()
	{
		return tableViewer.getCheckedElements().length;
	}
	
	
	/**
	 * Adds an external selection listener to this object's widgets.
	 * Used by clients of this class to associate listener to the table's
	 * widgets.
	 * @param selectionListener The listener to add.
	 */
	public void addExternalSelectionListener(SelectionListener selectionListener)
	{
		table.addSelectionListener(selectionListener);
	}

	
	/**
	 * Gets the table containing the different checkboxes of the contexts
	 * that can be selected.
	 * Used to add listener on the table to redistribute information
	 * @return The table of the viewer
	 */
	public Table getTable()
	{
		return table;
	}
}
