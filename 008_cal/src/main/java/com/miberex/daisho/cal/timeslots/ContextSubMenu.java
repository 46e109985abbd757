/*
 * Keeps the active contexts sorted by name, with their menu labels and colour icons, and builds
 * JFace submenus whose actions pass the chosen context to an IContextSubMenu. The constructor
 * loads the lists from the context handler and then registers for object events. The pre-store
 * create, update and delete events edit the lists in place and then rebuild the submenu in every
 * registered listener's menu, which is found by CONTEXT_SUBMENU_ID. contextNames, contexts and
 * contextImages must stay in the same index order. The images map, keyed by primary key, also
 * records which contexts are currently listed.
 */
package com.miberex.daisho.cal.timeslots;

import com.miberex.daisho.core.attributes.filter.BLeafFilter;
import com.miberex.daisho.core.attributes.filter.E_FilterOp;
import com.miberex.daisho.core.attributes.order.ConcreteOrder;
import com.miberex.daisho.core.attributes.order.E_OrderModifier;
import com.miberex.daisho.core.business.obj.DH_ContextHandler;
import com.miberex.daisho.core.business.obj.DO_Context;
import com.miberex.daisho.core.business.obj.DO_ContextType;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.IObjectTypeListener;
import com.miberex.daisho.core.utils.PrimaryKey;
import com.miberex.daisho.gui_core.utils.ImageUtils;
import com.miberex.tools.DB.DaishoDB_Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;

public class ContextSubMenu implements IObjectTypeListener {
	
	/**
	 * Lets a selection adapter act as a menu action; the adapter is handed null in place of a
	 * SelectionEvent.
	 */
	public class ContextAction extends Action {
		private SelectionListener adapter;
		
		@Override
		public void run() {
			adapter.widgetSelected(null);
		}
		
		public ContextAction(SelectionAdapter adapter) {
			this.adapter = adapter;
		}
		
		@Override
		protected void finalize() throws Throwable {
			this.adapter = null;
			super.finalize();
		}
	}
	private static final DH_ContextHandler contextHandler = DH_ContextHandler.getInstance();
	
	public static final String CONTEXT_SUBMENU_ID = "ContextSubMenuHandler.submenuID";
	
	private final DO_ContextType contextType = DO_ContextType.getInstance();
	private ConcreteOrder order;
	private BLeafFilter filter;
	
	private ArrayList<DO_DaishoObject> contexts = null;
	/**
	 * Icons by context primary key; a key being present means that context is currently in the
	 * three parallel lists.
	 */
	private final Map<PrimaryKey, Image> images = new HashMap<PrimaryKey,Image>();
	
	private ArrayList<String> contextNames;
	private ArrayList<Image> contextImages;
	
	private ArrayList<IContextSubMenu> subMenuListeners = new ArrayList<IContextSubMenu>();
	
	private ArrayList<String> namesArray;
	/**
	 * Array copy of contexts taken by loadData; it is not updated by later edits until loadData
	 * runs again.
	 */
	private DO_Context[] contextsArray;
	private ArrayList<Image> imagesArray;
	private MenuManager subMenu;
	
	/**
	 * Asks the handler for all contexts whose ACTIVE attribute equals true, sorted by name
	 * ascending, then builds the name and icon lists in the same order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadContexts(){
		try {
			order = new ConcreteOrder();
			order.add(DO_ContextType.getInstance().getOrderable(DO_ContextType.E_ContextOrderables.NAME.def), E_OrderModifier.ASC);
			filter = new BLeafFilter(contextType.getAttrType(DO_ContextType.E_DaishoContextAttr.ACTIVE.def.getAttrID()), E_FilterOp.EQ, true);

			contexts = (ArrayList) contextHandler.getAll(contextType,filter,order);
		} catch (DaishoDB_Exception e) {
			e.printStackTrace();
		}
		
		contextNames = new ArrayList<String>(contexts.size());
		contextImages = new ArrayList<Image>(contexts.size());
		
		for(DO_DaishoObject obj: contexts){
			DO_Context context = (DO_Context)obj;
			
			// One icon per context colour, stored both by key and at the context's list position.
			Image image = ImageUtils.getContextColorIcon(context.getColor());
			images.put(context.getPrimaryKey(), image);
			
			contextNames.add(context.getNameForMenu());
			contextImages.add(image);
		}
	}

	/**
	 * Unregisters from the handler so no more events reach this object, and disposes the submenu
	 * that was last built.
	 */
	@Override
	protected void finalize() throws Throwable {
		contextHandler.removeObjectTypeListener(this);
		if(contextImages != null)contextImages.clear();
		images.clear();
		contextNames.clear();
		contexts.clear();
		if(subMenu != null)subMenu.dispose();
		super.finalize();
	}
	
	/**
	 * The lists are loaded before registering, so object events never reach unloaded lists.
	 */
	public ContextSubMenu(){
		loadContexts();
		contextHandler.addObjectTypeListener(this);
	}
	
	/**
	 * Builds a new array on each call, so later list edits do not show up in an array already
	 * returned.
	 */
	public DO_Context[] getContexts(){
		return contexts.toArray(new DO_Context[contexts.size()]);
	}
	

	/**
	 * Returns the live list rather than a copy, so callers see later inserts and removals.
	 */
	public ArrayList<String> getContextNames() {
		return contextNames;
	}

	public ArrayList<Image> getContextImages() {
		return contextImages;
	}

	public void addContextSubMenuListener(IContextSubMenu listener){
		subMenuListeners.add(listener);
	}
	
	public void removeContextSubMenuListener(IContextSubMenu listener){
		if(subMenuListeners.contains(listener)){
			subMenuListeners.remove(listener);
		}
	}

	/**
	 * For each listener, finds the item in its context menu whose id is CONTEXT_SUBMENU_ID, then
	 * disposes and removes its actions and refills it from the current data. A menu without such
	 * an item is left as it is.
	 */
	private void refreshMenus(){
		loadData();
		
		for(IContextSubMenu menu: subMenuListeners){
			MenuManager subMenu = null;
			MenuManager manager = menu.getContextMenu();
			for(IContributionItem item: manager.getItems()){
				// Items without an id are skipped so that equals is never called on null.
				if(item.getId() == null)continue;
				if(item.getId().equals(ContextSubMenu.CONTEXT_SUBMENU_ID)){
					subMenu = (MenuManager)item;
				}
				if(subMenu == null)continue;
				
				for(IContributionItem it: subMenu.getItems()){
					it.dispose();
				}
				subMenu.removeAll();
				
				addItems(subMenu, menu);
				// Only the first matching submenu in each menu is rebuilt.
				break;
			}
		}
	}
	
	/**
	 * Names and images are the live lists, but contexts are copied, so this must run after every
	 * edit; addItems reads all three by the same index.
	 */
	public void loadData(){
		namesArray = this.getContextNames();
		contextsArray = this.getContexts();
		imagesArray = this.getContextImages();
	}
	
	@Override
	public void preStore_created(Long threadID, List<? extends DO_DaishoObject> createdObjectslist) {
		for(DO_DaishoObject obj: createdObjectslist){
			DO_Context context = (DO_Context)obj;
			
			// Inactive contexts are not listed.
			if(!context.isActive())continue;
			
			String name = context.getName();
			int index=0;
			
			Image image = ImageUtils.getContextColorIcon(context.getColor());
			images.put(context.getPrimaryKey(), image);
			
			// Finds the first name that sorts after the new one, ignoring case, and shifts the
			// entries from there one place on. Example: with [Alpha, Gamma] and Beta, Gamma is
			// duplicated to give [Alpha, Gamma, Gamma], no shift is needed, and index becomes 1.
			for(int i=0; i<contextNames.size(); i++){
				if(name.compareToIgnoreCase(contextNames.get(i)) < 0){
					// make room at position i by shifting the following entries one place on
					contextNames.add(contextNames.get(contextNames.size()-1));
					contexts.add(contexts.get(contexts.size()-1));
					contextImages.add(contextImages.get(contextImages.size()-1));
					for(int j=contextNames.size()-2;j>i; j--){
						contextNames.set(j, contextNames.get(j-1));
						contextImages.set(j, contextImages.get(j-1));
						contexts.set(j, contexts.get(j-1));
					}
					index = i;
					break;
				}
				index = i;
			}
			
			// index ends on the last position only when no later name was found or the list is
			// empty, and then the context is appended. Otherwise the opened slot is filled, which
			// turns the example into [Alpha, Beta, Gamma].
			if(index != contextNames.size()-1 && !contextNames.isEmpty()){
				contextNames.set(index, name);
				contexts.set(index, context);
				contextImages.set(index, image);
			}else{
				contextNames.add(name);
				contexts.add(context);
				contextImages.add(image);
			}
			
			refreshMenus();
		}
	}

	@Override
	public void postStore_created(Long threadID, List<? extends DO_DaishoObject> createdObjectslist) {
	}

	@Override
	public void preStore_deleted(Long threadID, List<? extends DO_DaishoObject> obj) {
		// Only contexts whose key is in images are removed. Their position is found by equals and
		// removed from all three lists, so the lists stay aligned.
		for(DO_DaishoObject ob: obj){
			DO_Context context = (DO_Context) ob;
			
			if(images.get(context.getPrimaryKey()) != null){
				images.remove(context.getPrimaryKey());
				
				int index = 0;
				for(int i=0; i<contexts.size(); i++){
					index = i;
					if(contexts.get(i).equals(context)){ 
						break;
					}
				}
				contexts.remove(index);
				contextNames.remove(index);
				contextImages.remove(index);
				
				refreshMenus();
			}
		}
	}

	@Override
	public void postStore_deleted(Long threadID, List<? extends DO_DaishoObject> obj) {
	}


	@Override
	public void postStore_bulkModified(Long threadID) {
	}

	/**
	 * Each active, already listed context is removed and inserted again, so a new name or colour
	 * takes effect. A context that is not listed yet is inserted.
	 */
	@Override
	public void preStore_updated(Long threadID,	List<? extends DO_DaishoObject> updatedObjectList) {
		for(DO_DaishoObject obj: updatedObjectList){
			DO_Context context = (DO_Context)obj;
						
			// Each branch passes only this object, so each listed context is handled once.
			if(!context.isActive()){
				preStore_deleted(threadID, Collections.singletonList(context));
				continue;
			}
			
			if(images.get(context.getPrimaryKey()) != null){
				preStore_deleted(threadID, Collections.singletonList(context));
				// The context is removed here and re-added at its sorted position.
				preStore_created(threadID, Collections.singletonList(context));
			}else{
				preStore_created(threadID, Collections.singletonList(context));
			}
		}
	}

	@Override
	public void postStore_updated(Long threadID, List<? extends DO_DaishoObject> updatedObjectsList) {
	}

	/**
	 * Loads the data on the first call and disposes any submenu built earlier. The new submenu
	 * carries CONTEXT_SUBMENU_ID, so refreshMenus can find it once the caller adds it to its menu.
	 */
	public MenuManager getNewContextMenu(MenuManager contextMenu, IContextSubMenu mainMenu){
		if(namesArray==null)loadData();
		if(subMenu!=null)subMenu.dispose();
		subMenu = new MenuManager(Messages.getString("ContextSubMenu.1"), ContextSubMenu.CONTEXT_SUBMENU_ID); //$NON-NLS-1$
		
		addItems(subMenu, mainMenu);
		return subMenu;
	}

	/**
	 * Each action gets the adapter built by the main menu for position i and that context, plus
	 * the text and icon from the same position.
	 */
	private void addItems(MenuManager subMenu, IContextSubMenu mainMenu) {
		for(int i=0; i<namesArray.size(); i++){
			SelectionAdapter adapter = mainMenu.getNewSelectionAdapter(i,contextsArray[i]);
			Action item = new ContextAction(adapter);
			item.setText(namesArray.get(i));
			item.setImageDescriptor(ImageDescriptor.createFromImage(imagesArray.get(i)));
			subMenu.add(item);
		}
	}

}
