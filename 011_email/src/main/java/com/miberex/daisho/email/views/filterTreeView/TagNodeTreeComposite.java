/*
 * Builds a panel with an email type combo, a separator and a tree of the main tag nodes that are
 * not IMAP nodes, sorted by name. The constructor wires a context menu, drag and drop, delete key
 * handling and listeners on the tag node, tag and tag/mail relationship handlers, which call
 * refresh when data changes and are removed when the tree is disposed. Dropping a tag node on
 * another node re-parents it, while dropping mails tags them with the target node and its
 * ancestors. Selection provider calls are passed straight to the tree viewer.
 */
package com.miberex.daisho.email.views.filterTreeView;

import com.miberex.daisho.core.business.obj.DH_TagMail_RelationshipHandler;
import com.miberex.daisho.core.business.obj.DH_TagNode_Handler;
import com.miberex.daisho.core.business.obj.DH_Tag_Handler;
import com.miberex.daisho.core.business.obj.DO_DaishoObject;
import com.miberex.daisho.core.business.obj.DO_Mail;
import com.miberex.daisho.core.business.obj.DO_ObjectTypeListener_Adapter;
import com.miberex.daisho.core.business.obj.DO_Tag;
import com.miberex.daisho.core.business.obj.DO_TagNode;
import com.miberex.daisho.core.interfaces.E_PredefinedTag;
import com.miberex.daisho.core.interfaces.I_Tag;
import com.miberex.daisho.email.pref.EmailPreferenceStore;
import com.miberex.daisho.email.views.PreDefinedTagSelectionCombo;
import com.miberex.daisho.email.views.filterTreeView.actions.DeleteFilterAction;
import com.miberex.daisho.email.imap.treeView.FolderDragListener;
import com.miberex.daisho.email.views.filterTreeView.dnd.TagNodeTreeDropAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TagNodeTreeComposite extends Composite implements ISelectionProvider{
	private static final Logger log = Logger.getLogger(TagNodeTreeComposite.class);
	
	/**
	 * Shared singleton handlers, held statically by every instance of this composite.
	 */
	private static final DH_TagNode_Handler tagNodeHandler = DH_TagNode_Handler.getInstance();
	private static final DH_Tag_Handler tagHandler = DH_Tag_Handler.getInstance();
	private static final DH_TagMail_RelationshipHandler relationHandler = DH_TagMail_RelationshipHandler.getInstance();
	
	/**
	 * Kept as fields so the very same listener objects can be removed again in the dispose
	 * listener.
	 */
	private final MyTagNodeListener myTagNodeListener = new MyTagNodeListener();	
	private final MyTagListener myTagListener = new MyTagListener();
	private final MyTagMailRelationshipListener myTagMailRelationshipListener = new MyTagMailRelationshipListener();

	private final TagNodeTreeContentProvider contentProvider = new TagNodeTreeContentProvider();
	private final TagNodeTreeLabelProvider labelProvider = new TagNodeTreeLabelProvider();
	private final DeleteListener deleteListener = new DeleteListener();
	
	private final TreeViewer treeViewer;
	private final Tree tree;
	/**
	 * Exposed only through getEmailTypeSelectionProvider; this class never reads the combo's
	 * selection itself.
	 */
	private final PreDefinedTagSelectionCombo emailTypeFilter;
	
	public TagNodeTreeComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth=0;
		gridLayout.marginHeight=0;
		gridLayout.verticalSpacing=0;
		setLayout(gridLayout);
		
		// The default GridLayout has one column, so the combo, separator and tree stack vertically
		// in creation order.
		emailTypeFilter = new PreDefinedTagSelectionCombo(this,SWT.NONE);
		emailTypeFilter.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
		
		// one line between combo and tree view
		Label separator = new Label(this,SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));

		// tree next
		tree = new Tree(this, SWT.FULL_SELECTION);
		// Only the tree grabs extra space, so it fills whatever height remains below the combo.
		tree.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		tree.addKeyListener(deleteListener);
		
		this.treeViewer = new TreeViewer(tree);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		
		// Content and label providers are already set here, which refresh needs, since its
		// setInput call goes through the content provider.
		addMenuManager();
		addDragAndDropSupport();
		addObjectTypeListeners();
		addDisposeListener();
		refresh();
	}

	private void addDisposeListener() {
		
		tree.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				// Without these removals the singleton handlers would keep calling refresh on this
				// composite after its tree is gone.
				tagNodeHandler.removeObjectTypeListener(myTagNodeListener);
				tagHandler.removeObjectTypeListener(myTagListener);
				DH_TagMail_RelationshipHandler.getInstance().removeObjectTypeListener(myTagMailRelationshipListener);
			}
			
		});
	}

	private void addObjectTypeListeners(){
		// register as listener
		tagNodeHandler.addObjectTypeListener(myTagNodeListener);
		// set as treeViewer to allow refreshing
		tagNodeHandler.setTreeViewer(treeViewer);
		// refresh on tag and tag/mail relationship changes
		tagHandler.addObjectTypeListener(myTagListener);
		relationHandler.addObjectTypeListener(myTagMailRelationshipListener);
	}
	
	
	private void addDragAndDropSupport() {
		// Only LocalSelectionTransfer is registered, so drags carry the in-process JFace selection
		// rather than serialized data.
		int operations = DND.DROP_MOVE | DND.DROP_COPY;
		Transfer[] transfers =  new Transfer[] { LocalSelectionTransfer.getTransfer()};
				
		// DragSupport
		treeViewer.addDragSupport(operations, transfers,new FolderDragListener(treeViewer));
		
		// drop support
		TagNodeTreeDropAdapter dropAdapter = new TagNodeTreeDropAdapter(treeViewer,this);
		treeViewer.addDropSupport(operations, transfers, dropAdapter);
		// New input is shown fully expanded to every depth.
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
	}

	private void addMenuManager(){
		MenuManager manager = new FilterMenuManager(this.treeViewer);
		Menu menu = manager.createContextMenu(this.tree);
		tree.setMenu(menu);
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	public ISelectionProvider getEmailTypeSelectionProvider(){
		return emailTypeFilter.getSelectionProvider();
	}

	/**
	 * Reloads the root nodes, sorts them case-sensitively by name (for example "Zeta" sorts before
	 * "alpha"), and swaps the input while keeping the user's expansion and selection.
	 */
	public void refresh() {
		// get all tag nodes
		List<DO_TagNode> objects = tagNodeHandler.getAllMainTagNodesNotIMAP();
		Collections.sort(objects, new Comparator<DO_TagNode>(){
			public int compare(DO_TagNode o1, DO_TagNode o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return name1.compareTo(name2);
			}});
		
		// save current state of tree before building
		Object[] expandedElements = treeViewer.getExpandedElements();
		ISelection currentSelection = treeViewer.getSelection();
		
		treeViewer.setInput(objects);
		
		// restore tree state
		treeViewer.setExpandedElements(expandedElements);
		treeViewer.setSelection(currentSelection);
	}


	/**
	 * Moves the first selected tag node under the target; any further selected elements are
	 * ignored. Returns true only when the move happened.
	 */
	private boolean performTagNodeDrag(final int location, DO_TagNode targetTagNode, StructuredSelection data) {
			try {
				// Only the first selected element is used
				// IMPORTANT only for TagNodes
				final DO_TagNode sourceTagNode = (DO_TagNode) data.getFirstElement();

				// Nothing to do if not both are given
				if( targetTagNode == null || sourceTagNode == null ) {
					return false;
				}
				
				// only dropping onto a node is allowed
				if( location != ViewerDropAdapter.LOCATION_ON ) {
					return false;
				}

				// a node cannot be moved into one of its own sub nodes
				for( DO_TagNode node = targetTagNode.getSuperTagNode(); node != null; node = node.getSuperTagNode() ) {
					if( node.equals(sourceTagNode) ) {
						return false;
					}
				}

				targetTagNode.addSubTagNode(sourceTagNode);
				treeViewer.refresh();
				return true;
			} catch (RuntimeException e) {
				log.error(e.getMessage(),e);
				e.printStackTrace();
			}
			return false;
	}

	/**
	 * Tags every dragged mail with the target node's tag chain, after an optional confirmation.
	 * Returns false if the user declines or a runtime error occurs.
	 */
	private boolean performEmailDrag(final int location, DO_TagNode targetTagNode, StructuredSelection data) {
		try {

			List<DO_Mail> emails = data.toList();
			
			// show a confirmation box if option is set
			if(EmailPreferenceStore.getInstance().getDragAndDropConfirmation()){
				List<DO_TagNode> nodesList = new ArrayList<DO_TagNode>();
				DO_TagNode node = targetTagNode;
				// Collects the target and its ancestors up to the root, skipping predefined tags.
				// For a chain Inbox (predefined) > Work > ProjectX with ProjectX as target, the
				// list is [ProjectX, Work].
				while(node != null ){
					   if(!node.getTag().isPredefined() ){
						   nodesList.add(node);
					   }
					   node = node.getSuperTagNode();
				}
				
				DialogDragDropConfirm dialog = new DialogDragDropConfirm(getShell(),nodesList.toArray());
				int result = dialog.open();
				// Any result other than 0 (for example cancelling or closing the dialog) aborts
				// before any mail is changed.
				if(result != 0){
					return false;
				}
			}

			// stop all listeners. Otherwise gui will receive zillions of change events. 
			DH_TagMail_RelationshipHandler.getInstance().stopTypeListenerNotifications();
			try {
				for(DO_Mail email : emails){
					setTag(targetTagNode, email);
					// remove potential child tags
					removeChildrenTags(targetTagNode,email);
				}
			} finally {
				// restart listeners and notify once for the bulk update
				DH_TagMail_RelationshipHandler.getInstance().startTypeListener_andNotifyForBulkUpdate(null);
			}
			
			return true;
		} catch (RuntimeException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes from the mail the tags of the target's direct sub nodes only; deeper descendants are
	 * untouched. Sub nodes whose tag is not a DO_Tag are skipped.
	 */
	private void removeChildrenTags(final DO_TagNode targetTagNode,
			DO_Mail mail) {
		List<DO_TagNode> subList = targetTagNode.getSubTagNodes();
		for ( DO_TagNode node : subList ) {
			I_Tag iTag = node.getTag();
			if(iTag instanceof DO_Tag){
				DO_Tag tag = (DO_Tag) iTag;
				if(mail.hasTag(tag)){
					mail.removeTag(tag);
				}
			}
		}
	}
	
	/**
	 * Recursively tags the mail with the node's tag and then each ancestor's tag, stopping at a
	 * main tag node, a null parent or a tag that is not a DO_Tag. For Work (main) > ProjectX,
	 * dropping on ProjectX adds ProjectX, then Work.
	 */
	private void setTag(DO_TagNode targetTagNode, DO_Mail mail) {
		if(targetTagNode != null ){
			I_Tag iTag = targetTagNode.getTag();
			if(iTag instanceof DO_Tag){
				DO_Tag tag = (DO_Tag) iTag;
				if(targetTagNode.isMainTagNode()){
					if(!mail.hasTag(tag)){
						mail.setTag(tag,false);
						// main tag node reached, no further recursion
						return;
					}
				}else{
					if(!mail.hasTag(tag)){
						mail.setTag(tag,false);
					}
					setTag(targetTagNode.getSuperTagNode(),mail);
				}
			}
		}
	}

	
	/**
	 * Dispatches a drop by the type of the first selected element: tag nodes are moved and mails
	 * are tagged. Any other target, data or element type yields false.
	 */
	public boolean performDrag(final int location, Object targetObject, Object data) {
		
		if(targetObject instanceof DO_TagNode){
			DO_TagNode target = (DO_TagNode)targetObject;
			if(data instanceof StructuredSelection){
				StructuredSelection selection = (StructuredSelection) data;
				Object object = selection.getFirstElement();
				if(object instanceof DO_TagNode){
					return performTagNodeDrag(location, target, selection);
				}else if(object instanceof DO_Mail){
					return performEmailDrag(location, target, selection);
				}
			}
		}
		return false;
	}

	
	// inner class for listener
	protected class MyTagNodeListener extends DO_ObjectTypeListener_Adapter {
		
		public void preStore_deleted(Long id, List<? extends DO_DaishoObject> objList) {
			
			if(doRefresh(objList)){
				refresh();
			}
		}
		
		public void preStore_updated(Long id,
				List<? extends DO_DaishoObject> updatedObjectList) {
			
			if(doRefresh(updatedObjectList)){
				refresh();
			}
		}
		
		public void postStore_created(Long id, List<? extends DO_DaishoObject> createdObjectslist) {
			
			if(doRefresh(createdObjectslist)){
				refresh();
			}
		}


		/**
		 * A bulk event carries no object list, so it always refreshes.
		 */
		public void postStore_bulkModified(Long id) {
			refresh();
		}
		
		/**
		 * Returns true at the first non-IMAP DO_TagNode. An empty list, or a list of only IMAP
		 * nodes or other types, gives false.
		 */
		private boolean doRefresh(List<? extends DO_DaishoObject> objList){
			boolean doRefresh = false;
			for(DO_DaishoObject obj : objList){
				if(obj instanceof DO_TagNode){
					DO_TagNode node = (DO_TagNode) obj;
					if(!node.isImap()){
						doRefresh = true;
						break;
					}
				}
			}
			return doRefresh;
		}
	};
	
	/**
	 * Every tag delete, update or bulk change funnels into a full refresh.
	 */
	protected class MyTagListener extends DO_ObjectTypeListener_Adapter {
		
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			postStore_bulkModified(null);
		}
		
		public void postStore_updated(Long id, List<? extends DO_DaishoObject> updatedObjectsList) {
			postStore_bulkModified(null);
		}

		public void postStore_bulkModified(Long id) {
				refresh();
		}
	};

	protected class MyTagMailRelationshipListener extends DO_ObjectTypeListener_Adapter {
		
		/**
		 * Overridden as empty so that only the post-delete callback triggers a refresh.
		 */
		public void preStore_deleted(Long id, List<? extends DO_DaishoObject> obj) {
			// ignore. post delete is called and will do what is necessary
		}
	
		public void postStore_deleted(Long id, List<? extends DO_DaishoObject> deletedObjectsList) {
			postStore_bulkModified(null);
		}

		public void postStore_bulkModified(Long id) {
			refresh();
		}
	};
	
	/**
	 * Runs the delete filter action when the Delete key is released and the tree selection is not
	 * empty. The key press itself is ignored.
	 */
	private class DeleteListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent event) {
			if(event.character == SWT.DEL){
				if(!getSelection().isEmpty()){
					new DeleteFilterAction(treeViewer).run();
				}
			};
		}

	}

	/**
	 * The selection provider methods below delegate to the tree viewer, so listeners see the
	 * tree's own selection events.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return treeViewer.getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		treeViewer.removeSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		treeViewer.setSelection(selection);
	}

	/**
	 * Checks only the top-level items and compares their displayed text with the INBOX name. Any
	 * root whose label equals that name also counts.
	 */
	public boolean hasInbox(){
		Tree tree = this.treeViewer.getTree();
		for(TreeItem treeItem : tree.getItems()){
			if(treeItem.getText().equals(E_PredefinedTag.INBOX.getName())){
				return true;
			}
		}
		return false;
	}

}
