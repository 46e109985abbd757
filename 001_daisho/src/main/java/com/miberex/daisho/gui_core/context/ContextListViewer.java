/*
 * Shows all contexts in a table under a header with the selected context's colour and name, and
 * opens a dialog to create or edit contexts. Selecting a row sets activeContext, updates the
 * header, publishes the context to SelectionService under Id.CONTEXT and notifies registered
 * IContextChangedListeners later on the UI thread. The content provider loads contexts from
 * DH_ContextHandler sorted by name, and shows only active ones unless the checkbox is ticked.
 * Checkbox toggles and the handler's create, update and bulk-modify events all go through refresh,
 * which re-reads the list and keeps or restores a selection. On dispose the handler listener is
 * removed and the cached header icons are freed.
 */
package com.miberex.daisho.gui_core.context;

import com.miberex.daisho.core.attributes.DA_DaishoAttrType;
import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.filter.FilterExpr;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.selection.Id;
import com.miberex.daisho.core.selection.SelectionService;
import com.miberex.daisho.gui_core.dialogs.ContextDialog;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.daisho.gui_core.widgets.ForcedSelectionTable;
import com.miberex.tools.DB.DaishoDB_Exception;
import com.swtdesigner.SWTResourceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

public class ContextListViewer extends Composite {
	
	private final static Logger log = Logger.getLogger(ContextListViewer.class);	
	
	/**
	 * Held in a field so that the same instance can be passed to removeObjectTypeListener on
	 * dispose.
	 */
	private final MyContextListener myContextListener = new MyContextListener();
	
 	/**
 	 * Bold font used only for the active context name in the header.
 	 */
 	private final Font activeContextFont = SWTResourceManager.getFont("", 10, SWT.BOLD);
	private final TableViewer contextTableViewer;
	private final Button showInactiveContextsButton;
	private final Label contextColorLabel;
	private final Label contextNameLabel;
	
	/**
	 * Set on every selection change from fetchContext, so it becomes null when the selection is
	 * empty or not a context.
	 */
	protected DO_Context activeContext;
	
	public ContextListViewer(Composite parent, int style) {
		super(parent, style);
		
		// Two columns with every child spanning both, so header, separators, table and checkbox
		// stack vertically.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		
		setLayout(layout);
		
		Composite activeContextGroup = new Composite(this,SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		activeContextGroup.setLayout(groupLayout);
		activeContextGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				
		Label label = new Label(activeContextGroup, SWT.NONE);
		label.setText(Messages.getString("ContextListViewer.2")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		contextColorLabel = new Label(activeContextGroup, SWT.NONE);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// Matches the 16-pixel icon built by getLargeColorIcon.
		gd.widthHint = 16;
		contextColorLabel.setLayoutData(gd);
		
		contextNameLabel = new Label(activeContextGroup, SWT.NONE);
		contextNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		contextNameLabel.setFont(activeContextFont);
		
		Label hr = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Table table = new ForcedSelectionTable(this, SWT.NONE);
		table.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,2,1));
		
		contextTableViewer = new TableViewer(table);
		contextTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// A failure while updating the header or notifying is printed here rather than
				// propagating into the viewer's selection dispatch.
				try {
					activeContext = fetchContext(event.getSelection());
					// An empty selection leaves the header and the global selection as they were
					// and notifies nobody.
					if (activeContext != null) {
						setSelectedContext(activeContext);
						notifyListeners(activeContext);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		
		contextTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			public void doubleClick(DoubleClickEvent event) {
				editContext();
				
			}
		});
		
		hr = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		hr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Composite buttonContainer = new Composite(this, SWT.NONE);
		buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		buttonContainer.setLayout(new GridLayout());
		
		showInactiveContextsButton = new Button(buttonContainer,SWT.CHECK);
		showInactiveContextsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		showInactiveContextsButton.setText(Messages.getString("ContextListViewer.3")); //$NON-NLS-1$
		
		contextTableViewer.setLabelProvider(new ContextLabelProvider());
		contextTableViewer.setContentProvider(new ContextContentProvider());
		// Any input that is not a List makes the content provider query the handler instead of
		// using the input.
		contextTableViewer.setInput(""); //$NON-NLS-1$
		
		// Its new and edit actions call back into createContext and editContext.
		ContextMenuManager manager = new ContextMenuManager(this);
		
		Menu menu = manager.createContextMenu(table);
		table.setMenu(menu);
		
		// Registered here and removed in widgetDisposed, also when a closed view disposes this
		// composite; without the removal the handler would keep refreshing a disposed table.
		DH_ContextHandler.getInstance().addObjectTypeListener(myContextListener);
		addListener(SWT.Dispose, event -> widgetDisposed());
		
	}

	/**
	 * The new context is only passed to the dialog; it reaches the table through the handler's
	 * created event, if the dialog stores it.
	 */
	public void createContext() {
		DO_Context context = new DO_Context();
		context.setName(Messages.getString("ContextListViewer.8")); //$NON-NLS-1$
		
		ContextDialog dialog = new ContextDialog(getShell(), context);
		dialog.open();
	}
	
	/**
	 * Does nothing when no context is selected; reached by double-click, the menu and ContextView.
	 */
	public void editContext() {
		DO_Context context = fetchContext(contextTableViewer.getSelection());
		if (context != null) {
			ContextDialog dialog = new ContextDialog(getShell(), context);
			dialog.open();
		}
	}
	
	
	/**
	 * Returns the first element only when the selection is a non-empty StructuredSelection whose
	 * first element is a DO_Context, and null in every other case.
	 */
	private DO_Context fetchContext(ISelection selection) {
		if (!selection.isEmpty() && (selection instanceof StructuredSelection)) {
			StructuredSelection sSelection = (StructuredSelection) selection;
			Object object = sSelection.getFirstElement();
			if (object instanceof DO_Context) {
				return (DO_Context) object;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * Caller must pass a non-null context; after the header is updated the context becomes the
	 * application-wide selection under Id.CONTEXT.
	 */
	private void setSelectedContext(DO_Context context){
		
		Color color = context.getColor();		
		Image icon = getLargeColorIcon(color);
		contextColorLabel.setImage(icon);
		
		String name = context.getNameForMenu();
		contextNameLabel.setText(name);
		
		SelectionService.getInstance().setSelection(Id.CONTEXT, new StructuredSelection(context));
	}
	
	/**
	 * Called after a checkbox toggle and after store events, so the list reflects the filter and
	 * any changed names or colours.
	 */
	private void refresh () {
		contextTableViewer.refresh();

		// If the old selection is no longer in the list, the first row (first by name) is
		// selected, which goes through the selection listener and notifies listeners.
		if (contextTableViewer.getSelection().isEmpty()) {
			// Returns null for an empty table, which then stays without a selection.
			Object element = contextTableViewer.getElementAt(0);
			if (element != null) {
				contextTableViewer.setSelection(new StructuredSelection(element));
			}
		}else{
			// The selection survived, so only the header is redrawn in case the context's name or
			// colour changed; listeners are not notified.
			if (getContext() != null) {
				setSelectedContext(getContext()); 						
			}
		}
	}	
	
	
	
	private Image getSmallColorIcon(Color color) {
		return ImageUtils.getContextColorIcon(color);
	}
	
	/**
	 * One image per colour, reused for every later context with an equal Color.
	 */
	HashMap <Color,Image> largeIconMap = new HashMap<Color,Image>();
	
	
	/**
	 * Icons are cached per colour and disposed in widgetDisposed; the small icons come from ImageUtils
	 * and are not disposed here.
	 */
	private Image getLargeColorIcon (Color color) {
		if (largeIconMap.containsKey(color)) {
			return largeIconMap.get(color);
		}
		
		// 16-pixel image with a 14-pixel circle on this composite's background.
		Image icon = getContextCircleColorIcon(color, getBackground(), 16, 14);
		largeIconMap.put(color, icon);
		return icon;
		
	}
		
	
	/**
	 * Caller owns the returned image. With imageHeight 16 and iconHeight 14 the offset is 1, so
	 * the grey ring fills 0..15 and the coloured circle 1..14.
	 */
	private Image getContextCircleColorIcon (Color foregroundColor, Color backgroundColor, int imageHeight, int iconHeight) {
		
		int offset = (imageHeight - iconHeight ) / 2;

		Image contextImage = new Image(Display.getDefault(), imageHeight, imageHeight); 
		
		// Filled first so the corners outside the ovals match the background.
		clearImage(contextImage, backgroundColor);
		
		GC gc = new GC(contextImage);
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
				
		// grey ring drawn one pixel larger behind the coloured circle
		Color grey = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		gc.setBackground(grey);		
		gc.fillOval(offset - 1, offset - 1, iconHeight + 2, iconHeight + 2);
		
		gc.setBackground(foregroundColor);
		gc.fillOval(offset, offset, iconHeight, iconHeight);
		
		gc.dispose();
		return contextImage;
		
	}
	


	/**
	 * Fills a fixed 16x16 area, which covers the whole image only when imageHeight is 16, as
	 * getLargeColorIcon uses.
	 */
	private void clearImage(Image image, Color backgroundColor) {

		GC gc = new GC(image);				
		
		gc.setBackground(backgroundColor);
		gc.fillRectangle(0, 0, 16, 16);
		
		gc.dispose();
	}

	
	
	
	
	@Override
	protected void checkSubclass() {

	}
	
	
	/**
	 * Text is the context name, the icon comes from ImageUtils and is omitted when the context has
	 * no colour, and inactive contexts are greyed; the listener methods do nothing, so label
	 * changes appear only through refresh.
	 */
	class ContextLabelProvider implements ILabelProvider, IColorProvider {

		public Image getImage(Object element) {
			if (element instanceof DO_Context) {
				DO_Context context = (DO_Context)element;
								
			
				Color color = context.getColor();
				if (color != null) {
					
					return getSmallColorIcon(color);
				}
			}
			return null;
		}

		public String getText(Object element) {
			if (element instanceof DO_Context) {
				DO_Context context = (DO_Context)element;
				return context.getName();
			}
			return null;
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public Color getForeground(Object element) {
			if (element instanceof DO_Context) {
				DO_Context context = (DO_Context)element;				
				if ( !context.isActive()) {
					// Returning null elsewhere keeps the table's default colours.
					return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
				}
			}
			return null;
		}
		
		public Color getBackground(Object element) {
			return null;
		}

		public void removeListener(ILabelProviderListener listener) {
			
		}
	}
	
	/**
	 * Sorts contexts by name ascending and, when inactive contexts are hidden, filters on the
	 * ACTIVE attribute being true.
	 */
	class ContextContentProvider implements IStructuredContentProvider {

		private final DO_ContextType type = DO_ContextType.getInstance();
		private final DH_ContextHandler handler = DH_ContextHandler.getInstance();
		private final DA_DaishoAttrType activeType = type.getAttrType(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID()); 
		private final ConcreteOrder order = new ConcreteOrder();
		private final FilterExpr activeFilter;
		
		public ContextContentProvider () {
			order.add(type.getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);
			activeFilter = new BLeafFilter(activeType, E_FilterOp.EQ, true);
		}
		
		
		/**
		 * A List input is returned as is; any other input triggers a handler query, and on a
		 * database error the error is logged and null is returned.
		 */
		public Object[] getElements(Object inputElement) {
			
			
			if (inputElement instanceof List<?>) {				
				List<?> list = (List<?>)inputElement;
				return list.toArray();
			}
			
			
			List<DO_DaishoObject> objects = null;
			try {
				// The checkbox is read on every call, which is why a toggle only needs a refresh.
				if (showInactiveContextsButton.getSelection()) {					
					objects = handler.getAll(type, null, order);
				} else {
					objects = handler.getAll(type, activeFilter, order);
				}
			} catch (DaishoDB_Exception e) {
				log.error(e.getMessage(), e);	
				e.printStackTrace();
			}

			
			if (objects != null) {
				return objects.toArray();
			}
						
			return null;
			
		}

		
		public void dispose() {
			
		}

		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
	}
	
	
	/**
	 * Only create, update and bulk-modify events trigger a refresh; the other events keep the
	 * adapter's behaviour.
	 */
	private class MyContextListener extends DO_ObjectTypeListener_Adapter {

		@Override
		public void postStore_bulkModified(Long id) {
			refresh();
		}

		@Override
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectList) {			
			refresh();
		}
		
		@Override
		public void postStore_created(Long id,
				List<? extends DO_DaishoObject> createdObjectslist) {
			refresh();
		}		
	}
	
	
	
	
	/**
	 * A set, so adding the same listener twice notifies it once, in no fixed order.
	 */
	private final HashSet<IContextChangedListener> listeners = new HashSet<IContextChangedListener>();
	
	
	public void addContextChangedListener (IContextChangedListener listener) {
		listeners.add(listener);
	}
	
	
	public void removeContextChangedListener (IContextChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own asyncExec runnable, so it runs after the current selection
	 * handling finishes and an exception in one is logged without stopping the others.
	 */
	private void notifyListeners (final DO_Context context) {
		
		
		
		for (final IContextChangedListener listener : listeners) {			
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					try {
						listener.contextChanged(context);
					}catch (RuntimeException e){
						log.error(e.getMessage(), e);		
						e.printStackTrace();
					}
				}				
			});			
		}
	}
	
	
	/**
	 * Read from the table's current selection rather than from activeContext.
	 */
	public DO_Context getContext () {
		ISelection selection = contextTableViewer.getSelection();
		return fetchContext(selection);
	}
	
	
	/**
	 * Runs on the SWT Dispose event registered in the constructor.
	 */
	private void widgetDisposed() {
		
		DH_ContextHandler.getInstance().removeObjectTypeListener(myContextListener);
		
		for (Image image : largeIconMap.values()) {		
			image.dispose();
		}
		largeIconMap.clear();
	}


	/**
	 * ContextView registers this viewer with the view site and with SelectionService under
	 * Id.CONTEXT.
	 */
	public ISelectionProvider getSelectionProvider() {
		return contextTableViewer;
	}
	
	
}
